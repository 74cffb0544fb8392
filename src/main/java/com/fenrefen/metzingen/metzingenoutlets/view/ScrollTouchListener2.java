/*
 * Passes each touch on to the target view and stops the enclosing scroll view from taking over
 * drags. A move asks the scroll view not to intercept, and lifting or cancelling lets it intercept
 * again. The result is whatever the target's own onTouchEvent returns.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

class ScrollTouchListener2 implements View.OnTouchListener {
	final CarFinderFragment fragment;
	private final ScrollView scrollView;
	private final View touchTarget;

	ScrollTouchListener2(CarFinderFragment fragment, ScrollView scrollView,
			View touchTarget) {
		this.fragment = fragment;
		this.scrollView = scrollView;
		this.touchTarget = touchTarget;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Keep the scroll view from taking over drags on the touch target.
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				scrollView.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
				scrollView.requestDisallowInterceptTouchEvent(true);
				break;
		}
		return touchTarget.onTouchEvent(event);
	}
}
