/*
 * Pauses the offer's video once the page is scrolled far while the device is upright, then puts
 * the preview image and the play button back in the video's place.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

class VideoScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final OfferFragment owner;

	VideoScrollListener(OfferFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public void onScrollChanged() {

		// Fires only when a video is playing, the device is in sector 4 and the scroll offset is
		// above 300 px: a scrollY of 301 pauses the video, 300 does not.
		if (owner.videoView != null && owner.orientationSector == 4
				&& owner.videoView.isPlaying() && owner.scrollView.getScrollY() > 300) {
			Log.i(owner.logTag, "Scrolling: stop Video!");
			owner.videoView.pause();

			// hide the video and show the preview again
			owner.videoView.setVisibility(View.INVISIBLE);
			owner.videoView.setOnTouchListener(null);
			owner.playImage.setVisibility(View.VISIBLE);
			owner.playImage.setOnTouchListener(owner.imagePagerAdapter);

			owner.previewImage.setVisibility(View.VISIBLE);
		}
	}
};
