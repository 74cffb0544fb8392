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
	public boolean onInterceptTouchEvent(MotionEvent MotionEvent) {
		// setLocation changes the event in place, so x and y are swapped back for the child views
		// and for onTouchEvent, which swaps them itself.
		MotionEvent.setLocation(MotionEvent.getY(), MotionEvent.getX());
		boolean intercepted = super.onInterceptTouchEvent(MotionEvent);
		MotionEvent.setLocation(MotionEvent.getY(), MotionEvent.getX());
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent MotionEvent) {
		MotionEvent.setLocation(MotionEvent.getY(), MotionEvent.getX());
		return super.onTouchEvent(MotionEvent);
	}
}
