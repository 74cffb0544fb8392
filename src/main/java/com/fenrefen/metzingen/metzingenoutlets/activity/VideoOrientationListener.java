/*
 * Orientation sensor listener that ends video playback on the held activity when the device turns
 * back to upright portrait.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;

class VideoOrientationListener extends OrientationEventListener {
    final VideoActivity activity;

    VideoOrientationListener(VideoActivity videoActivity, Context context, int rate) {
        super(context, rate);
        this.activity = videoActivity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Angles are in degrees, and anything above 315 or from 0 to 44 counts as upright: 20 or
        // 330 finishes playback. The unknown value -1 is excluded by the lower bound of 0.
        if (orientation > 315 || (orientation >= 0 && orientation < 45)) {
            Log.i(VideoActivity.logTag, "Orientation changed: 4 normal");

            activity.finishPlayback();
        }
    }
}
