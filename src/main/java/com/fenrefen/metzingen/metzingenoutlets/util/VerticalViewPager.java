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
		// setLocation changes the event in place, so any code handling it afterwards sees x and y
		// swapped.
		MotionEvent.setLocation(MotionEvent.getY(), MotionEvent.getX());
		return super.onInterceptTouchEvent(MotionEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent MotionEvent) {
		MotionEvent.setLocation(MotionEvent.getY(), MotionEvent.getX());
		return super.onTouchEvent(MotionEvent);
	}
}
