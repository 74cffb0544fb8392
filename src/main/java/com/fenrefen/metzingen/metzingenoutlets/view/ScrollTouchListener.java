/*
 * Forwards touches to the offer's image pager while holding off the enclosing ScrollView. On a
 * move the ScrollView is told not to intercept, so a swipe stays with the pager, and a cancel
 * lifts that again. The pager's own result is returned as the handled flag.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

class ScrollTouchListener implements View.OnTouchListener {
    final OfferFragment owner;
	private final ScrollView sv;

	ScrollTouchListener(OfferFragment fragment, ScrollView scrollView) {
		this.owner = fragment;
		this.sv = scrollView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			sv.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			sv.requestDisallowInterceptTouchEvent(false);
			break;
		}
		return owner.imagePager.onTouchEvent(event);
	}
};
