package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer of the main pager: a page fades out as it scrolls away from the centre.
 */
class PagerTransformer implements ViewPager.PageTransformer {
    final AppActivity activity;

    PagerTransformer(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
