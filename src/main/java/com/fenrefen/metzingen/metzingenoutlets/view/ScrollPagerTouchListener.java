/*
 * Touch listener that passes every event to a ViewPager nested inside a ScrollView. While a drag
 * moves, it asks the scroll view not to intercept, and it lifts that request on release or cancel.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

class ScrollPagerTouchListener implements View.OnTouchListener
{
	private final ScrollView scrollView;
	private final ViewPager pager;
	final AddressFragment addressFragment;
	ScrollPagerTouchListener(AddressFragment fragment, ScrollView scrollView, ViewPager pager)
	{
		addressFragment = fragment;
		this.scrollView = scrollView;
		this.pager = pager;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// keep the scroll view from stealing horizontal swipes while the pager is dragged
		switch (event.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				scrollView.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				scrollView.requestDisallowInterceptTouchEvent(false);
				break;
		}
		// The pager's own result tells the caller whether the event was consumed.
		return pager.onTouchEvent(event);
	}
}
