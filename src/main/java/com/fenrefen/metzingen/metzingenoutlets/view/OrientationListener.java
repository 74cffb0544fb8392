package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.OrientationEventListener;

/**
 * Sorts the device angle into four 90 degree sectors and stores the sector in orientationSector: 1
 * and 3 sideways, 2 upside down, 4 upright.
 */
class OrientationListener extends OrientationEventListener {
    final OfferFragment owner;

    OrientationListener(OfferFragment fragment, Context context, int rate) {
		super(context, rate);
		this.owner = fragment;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// without a video (none, or the offer not loaded yet) there is nothing to turn
		if (owner.videoView == null) return;

		// The exact angles 45, 135, 225 and 315 match no branch and keep the old state.
		// ORIENTATION_UNKNOWN (-1) is below 45, so it falls into the upright branch.
		if (orientation > 45 && orientation < 135
				&& owner.orientationSector != 1 && owner.videoPosition == owner.imagePager.getCurrentItem()) {
			Log.i(owner.logTag, "Orientation changed: 1 right");
			owner.orientationSector = 1;
			// evaluate if its visible!!!
			Rect r = new Rect();
			owner.scrollView.getHitRect(r);
			// r starts as the scroll view's hit rect. The rotation is applied only if some part of
			// the video is on screen.
			if (owner.videoView.getLocalVisibleRect(r)) {
				owner.applyOrientation(90f);
			}

		} else if (orientation > 135 && orientation < 225
				&& owner.orientationSector != 2) {
			// no video
			owner.orientationSector = 2;
		} else if (orientation > 225 && orientation < 315
				&& owner.orientationSector != 3 && owner.videoPosition == owner.imagePager.getCurrentItem()) {
			Log.i(owner.logTag, "Orientation changed: 3 left");
			owner.orientationSector = 3;
			Rect r = new Rect();
			owner.scrollView.getHitRect(r);
			if (owner.videoView.getLocalVisibleRect(r)) {
				owner.applyOrientation(270f);
			}
		} else if ((orientation > 315 || orientation < 45)
				&& owner.orientationSector != 4) {
			Log.i(owner.logTag, "Orientation changed: 4 normal");
			owner.orientationSector = 4;
			owner.setPortraitLayout();
		}

	}
};
