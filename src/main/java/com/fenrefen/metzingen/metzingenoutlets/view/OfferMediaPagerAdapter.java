/*
 * Pages through an offer's media in a ViewPager. A name ending in m3u8 becomes a video page built
 * on the fragment's single shared videoLayout, and any other name becomes a cropped ImageView
 * loaded from the big image path. Video state lives in fields of the OfferFragment, which
 * instantiateItem fills in and the touch, scroll and MediaPlayer callbacks then read and toggle.
 * Playback switches between the video view and the play and preview images, and the buffering and
 * info callbacks are wired only once onPrepared runs.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrefen.metzingen.metzingenoutlets.R;

import java.util.ArrayList;
import java.util.List;

public class OfferMediaPagerAdapter extends PagerAdapter implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnErrorListener, View.OnTouchListener, ViewPager.OnPageChangeListener {
	
	private List dummyImages;
	/**
	 * Image or video names for the pages. They are set by the two-argument constructor for a
	 * non-empty list or by setImageString, and are needed before getCount or instantiateItem run.
	 */
	private List imageUrls;
	private ArrayList cachedImages = new ArrayList();
	final OfferFragment fragment;

	/**
	 * Uses the fragment's own resources for the dummy bitmap and leaves imageUrls to
	 * setImageString.
	 */
	public OfferMediaPagerAdapter(OfferFragment offerFragment) {
		fragment = offerFragment;
		BitmapDrawable bg = (BitmapDrawable) offerFragment.getResources().getDrawable(R.drawable.angebote_dummy);
		Bitmap bitmap = bg.getBitmap();
		dummyImages = new ArrayList();
		dummyImages.add(bitmap);
		Log.v(fragment.logTag, "created dummy image");
	}

	public OfferMediaPagerAdapter(OfferFragment offerFragment, List imageUrls) {
		fragment = offerFragment;
		if(imageUrls == null || imageUrls.isEmpty()) {
			BitmapDrawable bg = (BitmapDrawable) offerFragment.activity.getResources().getDrawable(R.drawable.angebote_dummy);
			Bitmap bitmap = bg.getBitmap();
			dummyImages = new ArrayList();
			dummyImages.add(bitmap);
			Log.v(fragment.logTag, "created dummy image");
		} else{
			this.imageUrls = imageUrls;
		}
		
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	/** Create the page for the given position. The adapter is responsible
     * for adding the view to the container given here, although it only
     * must ensure this is done by the time it returns from
     * {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View in which the page will be shown.
     * @param position The page position to be instantiated.
     * @return Returns an Object representing the new page.  This does not
     * need to be a View, but can be some other container of the page.
     */ 
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.v(fragment.logTag, "images site; " + getCount());
		        
			// The last four characters decide the page type. For example, clip.m3u8 ends in m3u8,
			// and dropping five characters gives clip, so the video is video/clip/clip.mp4 and its
			// thumbnail video/clip/clip.jpg.
			String imagename = (String) imageUrls.get(position);
			String substring = imagename.substring(imagename.length() - 4);
			if (substring.equalsIgnoreCase("m3u8")) {
				String name = imagename.substring(0, imagename.length() - 5);
				Log.v(fragment.logTag, "Image is Video");
				String large_video = "http://backend.example/app/global/video/"
						+ name + "/" + name + ".mp4";
				String thumb = "http://backend.example/app/global/video/"
						+ name + "/" + name + ".jpg";

				// The shared video views are looked up on each call and stored on the fragment,
				// where the touch and player callbacks find them.
				fragment.videoUrl = large_video;

				fragment.videoView = (CustomVideoView) fragment.videoLayout.findViewById(R.id.offerVideo);
				fragment.previewImage = (ImageView) fragment.videoLayout.findViewById(R.id.playVideo);
				fragment.playImage = (ImageView) fragment.videoLayout.findViewById(R.id.videoPicture);
				ImageLoader.getInstance().displayImage(thumb, fragment.playImage, fragment.displayOptions);
				fragment.videoProgress = (ProgressBar) fragment.videoLayout.findViewById(R.id.progressBarVideo);
				fragment.statusText = (TextView) (fragment.videoLayout.findViewById(R.id.textBuffer));
				fragment.statusText.setTypeface(fragment.typeface);
				
				// The video is sized to a 16:9 box as wide as the screen.
				fragment.videoView.setVideoDimensions(fragment.screenWidth, Math.round(fragment.screenWidth / 16 *9));
				Log.i(fragment.logTag, "Display size: " + fragment.screenWidth + "x" + fragment.screenHeight + ", "+ Math.round(fragment.screenWidth / 16 *9));
				fragment.videoView.setVideoURI(Uri.parse(large_video));
				fragment.videoView.setZOrderOnTop(true);
				fragment.videoView.setOnPreparedListener(this);
				fragment.videoView.setOnErrorListener(this);
				fragment.videoView.setOnCompletionListener(this);
				fragment.videoView.canPause();
				// videoPosition records which page holds the shared video layout; that same layout
				// object is added to the container and returned as the page key.
				fragment.videoPosition = position;
				container.addView(fragment.videoLayout);
				return fragment.videoLayout;

			} else {

				ImageView imageView = new ImageView(fragment.activity);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String url = "http://backend.example/app/global/img/offer-webp-big/" + imagename;
				ImageLoader.getInstance().displayImage(url, imageView, fragment.displayOptions);
				Log.v(fragment.logTag, "LOAD IMAGE: "+ url);
				container.addView(imageView);

				return imageView;
			}
		
	}

	/* 
	 * this function is called when the pager is scrolled
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
		Log.i(fragment.logTag, "PageScrollStateChanged");
		
		// Any change of scroll state pauses a playing video and brings back the play and preview
		// images, so a paged-away video stops. Nothing happens when no video is playing.
		if (fragment.videoView != null && fragment.videoView.isPlaying()) {
			fragment.videoView.pause();
			fragment.videoView.setVisibility(View.INVISIBLE);
			fragment.videoView.setOnTouchListener(null);
			fragment.playImage.setVisibility(View.VISIBLE);
			fragment.playImage.setOnTouchListener(this);

			fragment.previewImage.setVisibility(View.VISIBLE);
			
		}
	}
	
	public void setImageString(List imageStrings) {
		imageUrls = imageStrings;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page matches only the same object instance; anything that is not a View never matches.
		if (object instanceof ImageView) {
			return view == (ImageView) object;
		}else if(object instanceof CustomVideoView) {
			return view == (CustomVideoView) object;
		} else if (object instanceof View) {
			return view == (View) object;
		}
		else return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Touches are throttled by seconds: each touch sets timestamp to now plus one. After a
		// touch at second 100 (timestamp 101), touches at 100 or 101 are ignored and still push
		// timestamp on, while one at 102 acts.
		long now = System.currentTimeMillis() / 1000;
		Log.i(fragment.logTag, fragment.timestamp + " < " + now);

		// A playing video is paused and hidden; the play image comes back with its touch listener
		// only in portrait orientation.
		if (fragment.videoView.isPlaying() && fragment.timestamp < now) {
			Log.i(fragment.logTag, "OnClick: pause");
			fragment.videoView.pause();

			fragment.videoView.setOnTouchListener(null);
			fragment.videoView.setVisibility(View.GONE);

			if(fragment.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				fragment.playImage.setVisibility(View.VISIBLE);
				fragment.playImage.setOnTouchListener(this);
			}

			fragment.previewImage.setVisibility(View.VISIBLE);
		} else if(fragment.timestamp < now){
			Log.i(fragment.logTag, "OnClick: start");
			fragment.previewImage.setVisibility(View.GONE);
			fragment.previewImage.setOnTouchListener(null);

			
				fragment.videoView.setVisibility(View.VISIBLE);
				fragment.videoView.setOnTouchListener(this);
			
			fragment.playImage.setOnTouchListener(null);
			fragment.playImage.setVisibility(View.GONE);

			fragment.videoView.start();
		} 
		fragment.timestamp = now + 1;
		// Returning false leaves the event unconsumed.
		return false;	
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes whichever view instantiateItem added; objects that are not Views are left
			// alone.
			if (object instanceof ImageView) {
				container.removeView((ImageView) object);
			} else if (object instanceof CustomVideoView) {
				container.removeView((CustomVideoView) object);
			} else if (object instanceof View) {
				container.removeView((View) object);
			}
		
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
		Log.v(fragment.logTag, "Buffer: " +percent);
			
		// Percentages under 100 show as buffering text; 100 blanks it.
		if(percent < 100){
			fragment.statusText.setText("Buffering: "+percent+"%");
		} else fragment.statusText.setText(" ");
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Log.i(fragment.logTag, "repeat");
		// Either branch starts playback again, so a finished video always repeats.
		if (mediaPlayer.isLooping()) {
			Log.i(fragment.logTag, "AUTO Repeat");
			fragment.videoView.start();
		} else {
			mediaPlayer.start();
			Log.i(fragment.logTag, "Restart Video Repeat");
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		// Only logs and returns false, reporting the error as not handled here.
		Log.e(fragment.logTag, what + ":" + extra);
        return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
		 switch (what) {
	        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
	            Log.w(fragment.logTag, "Media is not properly interleaved.");
	            break;       
	        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
	            Log.w(fragment.logTag, "End of media bufferring.");
	            break;
	        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
	            Log.w(fragment.logTag, "Start of media bufferring.");
	            break;
	        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
	            Log.w(fragment.logTag, "New set of metadata is available.");
	            break;
	            
	        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
	            Log.w(fragment.logTag, "Stream is not seekable.");
	            break;            
	        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
	            Log.w(fragment.logTag, "Media is too complex to decode it fast enough.");
	            break;
	        default:
	            Log.w(fragment.logTag, "Unknown playback info" + " (" + what + ":" + extra + ").");
	            break;
	        }
	        // Every info code is only logged and reported as handled.
	        return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
        
        Log.d(getClass().getName(), "video prepared");
        // These listeners go on the prepared MediaPlayer passed in, so buffering and info reports
        // start with this call. Then the spinner hides and the play image accepts touches to start
        // playback.
        mp.setOnBufferingUpdateListener(this);
        mp.setOnInfoListener(this);
        fragment.videoProgress.setVisibility(View.GONE);
        fragment.playImage.setVisibility(View.VISIBLE);
        fragment.playImage.setOnTouchListener(this);
        fragment.previewImage.setVisibility(View.VISIBLE);
     
        
    }

	@Override
	public int getCount() {
		
			return imageUrls.size();
		
	}

}
