package com.fenrefen.metzingen.metzingenoutlets.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		super(context);
		initPager();
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPager();
	}

	private void initPager() {
		// Drawing order is reversed, and VerticalPageTransformer places the pages.
		setPageTransformer(true, new VerticalPageTransformer(this));
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	// swap x and y so the horizontal pager logic handles vertical swipes
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// setLocation changes the event in place, so x and y are swapped back for the child views
		// and for onTouchEvent, which swaps them itself.
		event.setLocation(event.getY(), event.getX());
		boolean intercepted = super.onInterceptTouchEvent(event);
		event.setLocation(event.getY(), event.getX());
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.setLocation(event.getY(), event.getX());
		return super.onTouchEvent(event);
	}
}
