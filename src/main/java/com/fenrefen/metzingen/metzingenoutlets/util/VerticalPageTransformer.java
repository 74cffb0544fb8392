package com.fenrefen.metzingen.metzingenoutlets.util;

import android.support.v4.view.ViewPager;
import android.view.View;

class VerticalPageTransformer implements ViewPager.PageTransformer {

    final VerticalViewPager pager;

    VerticalPageTransformer(VerticalViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void transformPage(View view, float position) {

        final int w = view.getWidth();
        final int h = view.getHeight();
        if (position < -1) {
            // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 1) { // [-1,1]

            // Alpha goes back to 1 because pages outside [-1,1] were set to 0.
            view.setAlpha(1);

            // To scroll horizontally:
            view.setTranslationX(w * -position);

            // To scroll vertically:
            view.setTranslationY(h * position);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
