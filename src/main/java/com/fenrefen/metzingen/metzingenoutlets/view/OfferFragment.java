/*
 * A screen that shows one offer: its texts, its image pager, an offer button whose role depends on
 * the offer type, and video that switches between a portrait frame and fullscreen landscape. With
 * a network, onCreateView builds a signed URL and starts loader 1, and the result flows through
 * onLoadFinished and handleLoadResult into setupView; without one, it inflates the
 * connection-failed layout and starts no loader. For offer type 5, a button click starts a beacon
 * scan, and loader 3 (started by loadLoyalty) returns the server's count, which is persisted in
 * the "MyLoyalty" preferences under the offer id. setupView then reads that stored count back to
 * choose between the loyalty text and the coupon button. The offerButton, loyaltyOffer and
 * imageHeight fields carry state between these steps.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.loader.BaseLoader;
import com.fenrefen.metzingen.metzingenoutlets.loader.LoyaltyCount;
import com.fenrefen.metzingen.metzingenoutlets.loader.LoyaltyCountLoader;
import com.fenrefen.metzingen.metzingenoutlets.loader.OfferDetailLoader;
import com.fenrefen.metzingen.metzingenoutlets.loader.OfferImagesLoaderResult;
import com.fenrefen.metzingen.metzingenoutlets.loader.Releasable;
import com.fenrefen.metzingen.metzingenoutlets.model.BeaconOffer;
import com.fenrefen.metzingen.metzingenoutlets.model.Offer;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.ButtonClickCallback;
import com.fenrefen.metzingen.metzingenoutlets.util.UrlUtil;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Handles two loader ids: 1 loads the offer detail and 3 loads the loyalty count. Both are created
 * in onCreateLoader and dispatched by id in handleLoadResult.
 */
public class OfferFragment extends Fragment implements LoaderManager.LoaderCallbacks, OnClickListener, ButtonClickCallback {

	String logTag = "OfferActivity";
	/**
	 * Assigned from getActivity() in onCreateView; almost every method dereferences it, so they
	 * must run after onCreateView.
	 */
	AppActivity activity;
	private RelativeLayout offerLayout;
	/**
	 * Looked up lazily by showOfferButton and hideOfferButton, and set back to null by
	 * showConnectionFailed, which replaces the layout that held it. showCouponButton and
	 * showLoyaltyButton use it directly, so one of the lazy lookups must have run first.
	 */
	private Button offerButton;
	Typeface typeface;
	String videoUrl;
	BeaconManager beaconManager;
	DisplayImageOptions displayOptions;

	Region beaconRegion;
	/**
	 * Comes from saved state or the intent extra "offerId", defaulting to -1; it goes into both
	 * loader URLs and is saved again in onSaveInstanceState.
	 */
	int offerId;

	// views
	ViewPager imagePager;
	private CirclePageIndicator imageIndicator;
	ScrollView scrollView;
	View videoLayout;
	CustomVideoView videoView;
	ImageView previewImage;
	ImageView playImage;
	private TextView loadingText;
	private ProgressBar loadingProgress;
	
	TextView statusText;
	ProgressBar videoProgress;

	private MediaController mediaController;

	private ShareActionProvider shareProvider;
	private OrientationEventListener orientationListener;

	OfferMediaPagerAdapter imagePagerAdapter;

	/**
	 * Set by setupImages and used as the scroll target of the go-down button; it stays 0 if
	 * setupImages never ran, and the button then scrolls to the top.
	 */
	private int imageHeight = 0;
	int orientationSector = 4;

	/**
	 * Filled from the first type 5 offer that setupView handles; handleLoadResult case 3
	 * dereferences it, so a loyalty result must arrive after that setupView call.
	 */
	private BeaconOffer loyaltyOffer;

	/**
	 * Codes passed to showErrorDialog, each mapped there to one message string.
	 */
	public static int BLUETOOTH_ERROR = 0;
	public static int LOCATION_ERROR = 1;
	public static int LOCATION_FOUND = 2;
	public static int WAIT_STATE = 3;

	Offer offer;

	int videoPosition = -1;
	/**
	 * Overwritten in onCreateView with the display size; setupView's portrait video height derives
	 * from screenWidth.
	 */
	int screenWidth = 1;
	int screenHeight = 1;

	long timestamp = 0;
	/**
	 * Set to true only in setupView, when the stored count is "max"; onClick then shows the coupon
	 * instead of scanning.
	 */
	private boolean loyaltyMaxed = false;
	/**
	 * startBeaconScan loops while rangingInProgress is true, then returns beaconFound and clears
	 * it so the next scan starts from false.
	 */
	boolean rangingInProgress = false;
	private boolean beaconFound = false;
	
	/**
	 * Returns the stored loyalty count of the offer, or "max".
	 */
	public static String getStoredLoyalty(Context context, int offerId) {
		// Same key form as saveLoyalty's offerId + "", so both address one entry; with no entry
		// the default "0" is returned, which setupView parses as a count of zero.
		String key = "" + offerId;
		SharedPreferences sharedPrefs = context.getSharedPreferences("MyLoyalty", Context.MODE_PRIVATE);
		String score = sharedPrefs.getString(key, "0");

		return score;
	}

	/**
	 * Applies orientation changes when video is played in landscape/fullscreen
	 * mode.
	 */
	void applyOrientation(float new_orient) {
		// The id is looked up only to be logged.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		Log.v(logTag, "Landscape: " + titleId);

		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 270 degrees selects LANDSCAPE; any other value, such as 90, selects REVERSE_LANDSCAPE.
		if (new_orient == 270) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}

		activity.getActionBar().hide();

		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// The video and its surface get the full current display size, so the video fills the
		// screen.
		videoView.setVideoDimensions(size.x, size.y);
		videoView.getHolder().setFixedSize(size.x, size.y);

		// A new controller is made on each call so that landscape playback has on-screen controls;
		// setPortraitLayout detaches it again.
		mediaController = new MediaController(activity);

		videoView.setMediaController(mediaController);
		videoView.setOnTouchListener(null);
		// In fullscreen, touches on the preview image go to the pager adapter, and the play icon
		// is hidden and stops taking touches.
		previewImage.setOnTouchListener(imagePagerAdapter);
		playImage.setVisibility(View.GONE);
		playImage.setOnTouchListener(null);
	}

	/**
	 * Stores either a positive count or "max" under the offer id. handleLoadResult calls setupView
	 * right after this, and setupView reads the value back through getStoredLoyalty.
	 */
	private void saveLoyalty(int offerId, String content) {
		SharedPreferences preferences = activity.getSharedPreferences("MyLoyalty", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = preferences.edit();

		prefsEditor.putString(offerId + "", content);
		prefsEditor.commit();
	}

	/**
	 * Returns to the portrait layout after fullscreen video playback
	 */
	final void setPortraitLayout() {
		// no fullscreen mode
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// return to potrait mode
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The action bar comes back after applyOrientation hid it.
		activity.getActionBar().show();

		// Integer division runs before the rounding, so a width of 1080 gives 1080 / 16 = 67,
		// times 9 = 603, not 607.5; the default width of 1 gives height 0.
		videoView.setVideoDimensions(screenWidth, (int) Math.round(screenWidth / 16 * 9));
		videoView.getHolder().setFixedSize(screenWidth, (int) Math.round(screenWidth / 16 * 9));

		// Scrolls back to the top so the video frame at the top of the content is in view.
		scrollView.setScrollY(0);

		// The controller is removed and touches on the video go to the pager adapter, as in the
		// portrait layout.
		videoView.setMediaController(null);
		videoView.setOnTouchListener(imagePagerAdapter);

		// If the video is still playing, it stays visible in the portrait frame. Otherwise it is
		// hidden, and the preview image and the play icon take its place.
		if (!videoView.isPlaying()) {
			videoView.setVisibility(View.INVISIBLE);
			videoView.setOnTouchListener(null);
			playImage.setVisibility(View.VISIBLE);
			playImage.setOnTouchListener(imagePagerAdapter);
			previewImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sizes the image pager and the text block to one screen height, attaches the adapter for the
	 * offer's images, and wires the indicator only when there are several images.
	 */
	private void setupImages() {
		// Get Dimensions of actual Mobile Phone Display
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// 25 dp converted to pixels, for example density 3.0 gives 75. imageHeight is then the
		// display height minus the action bar and that margin: 1920 - (168 + 75) = 1677.
		int scale = Math.round((metrics.density * 25));
		imageHeight = metrics.heightPixels - (activity.getActionBar().getHeight() + scale);

		Log.v(logTag, "DISPLAY: Height=" + metrics.heightPixels + " Width=" + metrics.widthPixels);

		imagePager = (ViewPager) activity.findViewById(R.id.imagePager);
		
		// Calculate the Image Height dynamically
		ViewGroup.LayoutParams params = imagePager.getLayoutParams();
		params.height = imageHeight;

		// Adjustment of Text Content
		RelativeLayout text_content = (RelativeLayout) activity.findViewById(R.id.text_content);
		params = text_content.getLayoutParams();
		// The text block gets the same height as the pager.
		params.height = imageHeight;

		ScrollView scrollView = (ScrollView) activity.findViewById(R.id.scrollView);

		imagePagerAdapter = new OfferMediaPagerAdapter(this, offer.getImages());
		imagePager.setAdapter(imagePagerAdapter);
		Log.v(logTag, "Number of Images: " + offer.getImages().size());

		imageIndicator = (CirclePageIndicator) activity.findViewById(R.id.imageIndicator);

		// With a single image there is nothing to page, so the indicator is hidden and the pager
		// keeps its default touch handling.
		if (offer.getImages() != null && offer.getImages().size() > 1) {
			imageIndicator.setViewPager(imagePager);
			imageIndicator.setVisibility(View.VISIBLE);
			imageIndicator.setOnPageChangeListener(imagePagerAdapter);
			// ScrollTouchListener gets the local scroll view found just above, not the field.
			imagePager.setOnTouchListener(new ScrollTouchListener(this, scrollView));
		} else {
			imageIndicator.setVisibility(View.GONE); // no displaying of
														// indicator at all if
														// only one image for
														// view
		}
	}

	/**
	 * Shows the rating prompt only once ApplicationData reports that the startup count has been
	 * reached. It then resets the count, so the prompt returns only after the count is reached
	 * again.
	 */
	private void showRateDialog() {
		Log.v(logTag, "app start counter: " + ApplicationData.getStartupCount(activity));
		if (ApplicationData.isStartupCountReached(activity)) {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
			Typeface lightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
			Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
			TextView customTitle = new TextView(activity);
			customTitle.setText(R.string.rate_app_title);
			customTitle.setTypeface(lightTypeface);
			customTitle.setTextSize(25);
			customTitle.setPaddingRelative(20, 10, 10, 10);
			builder.setMessage(R.string.rate_app_text).setCustomTitle(customTitle).setPositiveButton(R.string.rate_now, new MarketClickListener(this))
					.setNeutralButton(R.string.rate_app_later, new DismissClickListener(this)).setNegativeButton(R.string.rate_app_no_thx, new RateClickListener(this));

			AlertDialog dialog = builder.create();
			// The listener is attached before show() so that the buttons are styled as the dialog
			// appears.
			dialog.setOnShowListener(new ButtonsTypefaceListener(this, dialog, lightTypeface));
			dialog.show();

			// The message view exists only after show(), which is why this lookup follows it.
			TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
			messageText.setTypeface(lightTypeface);

			// titleDivider is looked up by name among the platform's ids and may be absent, hence
			// the null check before recoloring it.
			View dividerView = (View) dialog.findViewById(getResources().getIdentifier("titleDivider", "id", "android"));
			if (dividerView != null) {
				dividerView.setBackgroundColor(getResources().getColor(R.color.fav_orange));
			}

			ApplicationData.resetStartupCount(activity);
		}
	}

	/**
	 * Requests the current loyalty count of the offer from the server.
	 */
	final void loadLoyalty() {
		String udid = ApplicationData.getUdid();
		String signature = UrlUtil.md5Hex(offerId + "." + udid + "." + "YOUR_SIGNATURE_SALT");

		String offerUrl = "http://api.example/app/phone/loyalty/" + offerId + "/" + udid + "/" + signature + "/";
		Log.v(logTag, "offer url: " + offerUrl);
		
		final Bundle offerBundle = new Bundle();
		offerBundle.putString("url", offerUrl);
		// restartLoader, unlike initLoader, drops any existing loader 3 and always fetches again;
		// the result comes back through handleLoadResult case 3.
		getLoaderManager().restartLoader(3, offerBundle, this);
	}

	/**
	 * shareProvider exists only after onCreateOptionsMenu has run; if the offer loads before the
	 * menu is created, the intent is not set here.
	 */
	private void setShareIntent(Intent shareIntent) {
		Log.v(logTag, "setshareintent: " + shareProvider);

		if (shareProvider != null) {
			shareProvider.setShareIntent(shareIntent);
		}
	}

	/**
	 * A null offer does nothing. Otherwise the method hides the loading indicators, shows the
	 * scroll view, fills the texts, sets the share intent, configures the offer button by offer
	 * type, and may show the rating prompt.
	 */
	private void setupView(Offer loadedOffer) {
		if (loadedOffer != null) {
			loadingProgress.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			getView().findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
			
			Log.v(logTag, "offer" + loadedOffer);
					
			activity.setTitle(loadedOffer.getAddressName());
			
			TextView imageText = (TextView) activity.findViewById(R.id.offerImage_shortDescription);
			imageText.setText(loadedOffer.getShortDescr());
			
			TextView shortDescrText = (TextView) activity.findViewById(R.id.offer_shortDescription);
			shortDescrText.setText(loadedOffer.getShortDescr());

			TextView longDescrText = (TextView) activity.findViewById(R.id.offer_longDescription);
			longDescrText.setText(loadedOffer.getLongDescr());

			TextView periodText = (TextView) activity.findViewById(R.id.offer_expirationPeriod);

			// setup offer period string (i.e. show 'permanent' if permanent)
			periodText.setText(loadedOffer.getExpirationPeriod().describeValidity(activity));

			// no expiration period shown for this address
			if (loadedOffer.getAddressId() == 870) {
				periodText.setVisibility(View.GONE);
			}

			// The legal title and text are made visible only for non-empty legal text; nothing
			// here hides them when the text is missing.
			if (loadedOffer.getLegally() != null && !loadedOffer.getLegally().equals("")) {
				TextView legallyTitle = (TextView) activity.findViewById(R.id.offer_legallyTitle);
				legallyTitle.setVisibility(View.VISIBLE);

				TextView legallyText = (TextView) activity.findViewById(R.id.offer_legallyText);
				legallyText.setVisibility(View.VISIBLE);
				legallyText.setText(loadedOffer.getLegally());
			}

			// setup scroll down button
			ImageButton imageGoDown = (ImageButton) activity.findViewById(R.id.imageGoDown);
			imageGoDown.setOnClickListener(this);

			// share intent
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);

			String recommendation = getResources().getString(R.string.recommendation);
			// The recommendation text takes the address name from the offer field set by loader 1,
			// even when loadedOffer is loyaltyOffer.
			shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(recommendation, offer.getAddressName()));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getText(R.string.subject));

			shareIntent.setType("text/plain");
			setShareIntent(shareIntent);

			// show/hide offer button
			showOfferButton();
			// showOfferButton has just run, so the button is looked up and visible. Types 1, 2 and
			// unknown types hide it, type 3 turns it into a coupon button, and type 5 shows either
			// the coupon or the loyalty control.
			switch (loadedOffer.getOfferType()) {
			case 1:
				hideOfferButton();
				break;
			case 2:
				hideOfferButton();
				break;
			case 3:
				showCouponButton();
				showOfferButton();
				break;
			case 5:
				// The first type 5 offer is kept; the cast requires type 5 offers to be
				// BeaconOffer instances.
				if (loyaltyOffer == null) {
					loyaltyOffer = (BeaconOffer) loadedOffer;
				}
				String scores = getStoredLoyalty(activity, loyaltyOffer.getOfferId());
				// A stored "max" shows the coupon; any other stored value must parse as an int.
				// For example, stored "2" with loyaltyMax 5 reads "… 2 / 5 …" and "… 3 …"
				// remaining.
				if (scores.equals("max")) {
					showCouponButton();
					loyaltyMaxed = true;
				} else {
					int scoreint = Integer.parseInt(scores);
					RelativeLayout loyaltyContent = (RelativeLayout) activity.findViewById(R.id.loyaltyContent);
					loyaltyContent.setVisibility(View.VISIBLE);

					TextView textLocation = (TextView) activity.findViewById(R.id.textLocation);
					String text = getResources().getString(R.string.viewLoyaltyText1) + " " + scoreint + " / "
							+ loyaltyOffer.getLoyaltyMax() + " " + getResources().getString(R.string.viewLoyaltyText2)
									+ "\n\n" + getResources().getString(R.string.viewLoyaltyText3) + " " + (loyaltyOffer.getLoyaltyMax() - scoreint) + " " + getResources().getString(R.string.viewLoyaltyText4);
					Log.v(logTag, "Loyalty Text: " + text);
					textLocation.setText(text);
					showLoyaltyButton();
					showOfferButton();
				}
				break;
			default:
				hideOfferButton();
			}

			// These two address ids hide the go-to-address link; every other address shows it.
			if (loadedOffer.getAddressId() == 828 || loadedOffer.getAddressId() == 870) {
				activity.findViewById(R.id.offer_goToAddress).setVisibility(View.GONE);
			} else {
				activity.findViewById(R.id.offer_goToAddress).setVisibility(View.VISIBLE);
			}

			// Runs after every successful setupView, including the calls made after loyalty
			// results.
			showRateDialog();
		}
	}

	@Override
	public void onRetry() {
		if (hasNetwork()) {
			if (!ApplicationData.getInstance().isBrandsUpdated()) {
				activity.restartApp();
			} else {
				activity.reattachFragment();
			}
		}
	}

	/**
	 * Re-enables the offer button and hides the loyalty progress that startBeaconScan set up, then
	 * shows the message for the given state. A state outside the four codes leaves the message id
	 * at 0.
	 */
	public void showErrorDialog(int state) {
		Button button = (Button) activity.findViewById(R.id.buttonOffer);
		button.setClickable(true);
		button.setAlpha(Float.parseFloat("1.0"));
		ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progressBarLoyalty);
		progress.setVisibility(View.INVISIBLE);
		int message = 0;
		if (state == BLUETOOTH_ERROR) {
			message = R.string.loyaltyBluetoothError;
		} else if (state == LOCATION_ERROR) {
			message = R.string.loyaltyLocationError;
		} else if (state == LOCATION_FOUND) {
			message = R.string.loyaltyFoundLocation;
		} else if (state == WAIT_STATE) {
			message = R.string.loyaltyWait;
		}
		Typeface lightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
		TextView customTitle = new TextView(activity);

		customTitle.setTypeface(lightTypeface);

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
		Typeface regularTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");

		customTitle.setText(R.string.loyaltyAction);
		customTitle.setTypeface(lightTypeface);
		customTitle.setTextSize(25);
		customTitle.setPaddingRelative(20, 10, 10, 10);

		builder.setCustomTitle(customTitle).setPositiveButton(R.string.ok, new CancelClickListener(this)).setMessage(message);

		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new TypefaceShowListener(this, dialog, lightTypeface));
		dialog.show();

		TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
		messageText.setTypeface(lightTypeface);

		View dividerView = (View) dialog.findViewById(getResources().getIdentifier("titleDivider", "id", "android"));
		if (dividerView != null) {
			dividerView.setBackgroundColor(getResources().getColor(R.color.fav_orange));
		}
	}

	public void handleLoadResult(Loader<?> loader, Releasable result) {
		// handle failed load:
		if (((BaseLoader) loader).getException() != null) {
			Log.v(logTag, "error in loader");
			showConnectionFailed();
			// the failed load is dropped, so that Retry loads again
			getLoaderManager().destroyLoader(loader.getId());
			return;
		}
		Log.v(logTag, "Result: " + result);

		switch (loader.getId()) {

		case 1:
			// Offer.
			offer = ((OfferImagesLoaderResult) result).getOffer();
			// The server gave no offer: the loading text becomes the offline message and the
			// spinner is removed, but the view stays otherwise unfilled.
			if (offer == null) {
				TextView loadingText = (TextView) activity.findViewById(R.id.loadingText);
				loadingText.setText(R.string.offer_offline);
				loadingText.setTextSize(20);
				loadingText.setPadding(40, 50, 40, 50);

				ProgressBar progress = (ProgressBar) activity.findViewById(R.id.loadingProgress);
				progress.setVisibility(View.GONE);
			} else {
				Log.v(logTag, "Offer Loaded: Setup View");
				setupView(offer);

				// With no images, the adapter is built without a list and is given the empty or
				// null list through setImageString; otherwise setupImages sizes and wires the
				// pager.
				if (offer.getImages() == null || offer.getImages().isEmpty()) {
					ViewPager imagePager = (ViewPager) activity.findViewById(R.id.imagePager);
					OfferMediaPagerAdapter imagePagerAdapter = new OfferMediaPagerAdapter(this);
					imagePagerAdapter.setImageString(offer.getImages());

					imagePager.setAdapter(imagePagerAdapter);
				} else {
					Log.v(logTag, "before fetching image");
					if (offer.getImages().size() == 1 && offer.getImages().get(0).equals("0.jpg")) {
						setupImages();
					} else {
						setupImages();
					}
				}

			}
			break;
		case 3:
			// The count is "max", a positive count, or a value of zero or below whose negation is
			// a wait in seconds.
			String count = ((LoyaltyCount) result).getCount();
			if (count.equals("max")) {
				saveLoyalty(loyaltyOffer.getOfferId(), "max");
				showErrorDialog(LOCATION_FOUND);
				setupView(loyaltyOffer);
			} else {
				int loyaltyCount = Integer.parseInt(count);
				// A positive count is stored on the offer and in preferences before setupView
				// reads it back.
				if (loyaltyCount > 0) {
					loyaltyOffer.setLoyaltyCount(loyaltyCount);
					saveLoyalty(loyaltyOffer.getOfferId(), loyaltyCount + "");
					showErrorDialog(LOCATION_FOUND);
					setupView(loyaltyOffer);
				} else {
					// For example, "-7200" gives 7200 seconds, which is 2 hours; the value is only
					// logged. Zero also lands in this branch, with 0 hours.
					int secondsToWait = loyaltyCount * -1; // Makes number positive again
					int hoursToWait = secondsToWait / 60 / 60; 
					Log.v(logTag, "Wait for next push" + hoursToWait);
					showErrorDialog(WAIT_STATE);
					setupView(loyaltyOffer);
				}
			}
			// the answer is shown once, not again when the view is made anew
			getLoaderManager().destroyLoader(3);
			break;
		}
	}

	/**
	 * Starts scanning for Beacon Signals and returns whether the method was successful (i.e. found) or not
	 * @param major The major value of the beacon to be located
	 * @param minor The minor value of the beacon to be located
	 * @return <b>true</b> if the beacon was found, <b>false</b> otherwise
	 */
	public boolean startBeaconScan(int major, int minor) {
		Button button = (Button) activity.findViewById(R.id.buttonOffer);
		button.setClickable(false);
		button.setAlpha(Float.parseFloat("0.5"));
		ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progressBarLoyalty);
		progress.setVisibility(View.VISIBLE);
		beaconManager = new BeaconManager(activity);

		beaconRegion = new Region("regionId",
				"0F37F27C-949E-4E6D-8733-4A4F380906EF", major,
				minor);

		beaconManager.setRangingListener(new BeaconRangingListener(this));
		beaconManager.connect(new RangingStartListener(this));
		// The loop spins on the calling thread while rangingInProgress is true; if it is already
		// false here, the method returns the current beaconFound at once.
		while (rangingInProgress) {
			//Necessary to actually wait.
		}
		boolean isBeaconFound = beaconFound;
		beaconFound = false;
		return isBeaconFound;
	}

	@Override
	public void onRecommend() {
		// share intent
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);

		String recommendation = getResources().getString(R.string.recommendation);
		shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(recommendation, offer.getAddressName()));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getText(R.string.subject));

		shareIntent.setType("text/plain");

		startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.recommend_via)));
	}

	@Override
	public void onShowOnMap() {

	}

	@Override
	public void onGoToAddress() {
		activity.getIntent().putExtra("addressId", offer.getAddressId());
		activity.loadFragment(AddressFragment.class.getName(), "Address");
	}

	/**
	 * Displays the custom coupon button
	 */
	public void showCouponButton() {
		Typeface mediumTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
		offerButton.setBackgroundResource(R.drawable.coupon_button_background);
		offerButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		offerButton.setText(R.string.offer_show_coupon);
		offerButton.setTypeface(mediumTypeface);
		ImageView qrImage = (ImageView) activity.findViewById(R.id.imageQr);
		qrImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Displays the loyalty control button
	 */
	public void showLoyaltyButton() {
		// Same precondition as showCouponButton: offerButton must already be set.
		Typeface mediumTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
		offerButton.setBackgroundResource(R.drawable.loyalty_button_background);
		offerButton.setText(R.string.offer_check_loyalty);
		offerButton.setTextColor(activity.getResources().getColor(R.color.fav_orange));
		offerButton.setTypeface(mediumTypeface);
	}

	/**
	 * If the button is not cached yet, it is looked up, and the click listener is attached only at
	 * that first lookup; a cached button just becomes visible.
	 */
	public void showOfferButton() {
		Typeface mediumTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");

		if (offerButton != null) {
			offerButton.setVisibility(View.VISIBLE);
		} else {
			offerButton = (Button) activity.findViewById(R.id.buttonOffer);
			// the connection-failed layout has none
			if (offerButton == null) return;
			offerButton.setVisibility(View.VISIBLE);
			offerButton.setOnClickListener(this);
		}
		offerButton.setTypeface(mediumTypeface);

	}

	/**
	 * INVISIBLE keeps the button's layout space, unlike GONE.
	 */
	public void hideOfferButton() {
		if (offerButton != null) {
			offerButton.setVisibility(View.INVISIBLE);
		} else {
			offerButton = (Button) activity.findViewById(R.id.buttonOffer);
			// the connection-failed layout has none
			if (offerButton == null) return;
			offerButton.setVisibility(View.INVISIBLE);
			offerButton.setOnClickListener(this);
		}
	}

	/**
	 * Displays connection failed message
	 */
	public void showConnectionFailed() {
		// The old button belongs to the replaced layout, so the cache is cleared and the next show
		// or hide looks it up again.
		offerButton = null;
		activity.inflateLayoutInto(R.layout.connection_failed, (ViewGroup) getView());
	}

	/**
	 * A connection that is still being set up also counts as available.
	 */
	public boolean hasNetwork() {
		ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	public void showCouponDialog() {
		DatabaseHandler dbHandler = DatabaseHandler.getInstance();
		// A daily coupon that was already viewed and has not expired gets the viewed dialog;
		// otherwise the coupon dialog is shown and the address name is put on the activity's
		// intent.
		if ("daily".equals(offer.getCouponuses()) && !dbHandler.isCouponViewExpired(offerId)) {
			CouponViewedDialogFragment dial = new CouponViewedDialogFragment(this);
			dial.show(getFragmentManager(), "coupon");
		} else {
			// Creates the coupon popup
			CouponDialogFragment dial = new CouponDialogFragment(this);
			dial.show(activity.getFragmentManager(), "coupon");
			activity.getIntent().putExtra("addressName", offer.getAddressName());
			
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.v(logTag, "onactivitycreated");

		// Needed for onCreateOptionsMenu to run, which is where shareProvider is obtained.
		setHasOptionsMenu(true);
	}

	@Override
	public void onClick(View button) {
		// For the offer button, type 3 shows the coupon. Type 5 shows the coupon when loyalty is
		// maxed; otherwise it scans for the offer's beacon if Bluetooth is enabled, or shows the
		// Bluetooth error. Other types do nothing.
		switch (button.getId()) {
		case R.id.buttonOffer:
			switch (offer.getOfferType()) {
			case 3:
				Log.v(logTag, "Button clicked Coupon");
				showCouponDialog();
				break;
			case 5:
				if (loyaltyMaxed) {
					Log.v(logTag, "Button clicked Coupon");
					showCouponDialog();

				} else {
					Log.v(logTag, "Button clicked loyalty");
					BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
					if (bluetoothManager.getAdapter().isEnabled()) {
						BeaconOffer offer = (BeaconOffer) this.offer;
						Log.v(logTag, "CheckLoyalty " + offer.getMajor());
						startBeaconScan(offer.getMajor(), offer.getMinor());
					} else {
						showErrorDialog(BLUETOOTH_ERROR);
					}
				}
				break;
			}
			break;
		case R.id.imageGoDown:
			// scroll to image height
			Log.v(logTag, "goDown");

			ScrollView scrollView = (ScrollView) activity.findViewById(R.id.scrollView);
			// Scrolls past the image block, whose height setupImages computed.
			scrollView.scrollTo(0, imageHeight);
			break;
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle bundle) {

		BaseLoader loader = null;
		switch (id) {
		case 1:

			OfferDetailLoader offerDetailLoader = new OfferDetailLoader(activity);
			loader = offerDetailLoader;
			offerDetailLoader.setRequestUrl(bundle.getString("url"));
			offerDetailLoader.setOfferId(offerId);

			break;
		case 3:
			LoyaltyCountLoader loyaltyCountLoader = new LoyaltyCountLoader(activity);
			loader = loyaltyCountLoader;
			loyaltyCountLoader.setRequestUrl(bundle.getString("url"));
			loyaltyCountLoader.setOfferId(offerId);
			break;
		}

		return loader;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
		// clears the current menu
		menu.clear();

		menuInflater.inflate(R.menu.offer_menu, menu);

		final MenuItem shareItem = menu.findItem(R.id.menu_item_share);
		shareProvider = (ShareActionProvider) shareItem.getActionProvider();
		shareProvider.setOnShareTargetSelectedListener(new ShareTargetListener(this));

		super.onCreateOptionsMenu(menu, menuInflater);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		displayOptions = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.considerExifParams(true)
							.showImageForEmptyUri(R.drawable.no_image_liste)
							.showImageOnFail(R.drawable.no_image_liste).build();

		Log.v(logTag, "oncreateview");

		activity = (AppActivity) getActivity();

		// Saved state takes precedence, so a recreated fragment keeps its offer even if the intent
		// has changed.
		if (savedInstanceState != null) {
			offerId = savedInstanceState.getInt("offerId", -1);
		} else {
			offerId = activity.getIntent().getIntExtra("offerId", -1);
		}

		View view;

		if (hasNetwork()) {
			view = inflater.inflate(R.layout.offer, null);

			offerLayout = (RelativeLayout) view.findViewById(R.id.relativeOffer);

			scrollView = (ScrollView) view.findViewById(R.id.scrollView);
			scrollView.getViewTreeObserver().addOnScrollChangedListener(new VideoScrollListener(this));

			loadingText = (TextView) view.findViewById(R.id.loadingText);
			loadingProgress = (ProgressBar) view.findViewById(R.id.loadingProgress);
			loadingText.setText(activity.getResources().getString(R.string.loading_offer));
			offerButton = (Button) activity.findViewById(R.id.buttonOffer);
			typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");

			videoLayout = inflater.inflate(R.layout.video, null);
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			screenWidth = size.x;
			screenHeight = size.y;

			// load offer image json
			String udid = ApplicationData.getUdid();

			String signature = UrlUtil.md5Hex(offerId + "." + udid + "." + "YOUR_SIGNATURE_SALT");

			String lang = ApplicationData.getLanguage();

			String offerUrl = "http://api.example/app/offer/json/" + offerId + "/" + udid + "/" + signature + "/" + lang + "/android";
			Log.v(logTag, "offer url: " + offerUrl);
			final Bundle offerBundle = new Bundle();
			offerBundle.putString("url", offerUrl);
			// initLoader reuses an existing loader 1 and its result when the view is recreated,
			// instead of fetching again.
			getLoaderManager().initLoader(1, offerBundle, this);

			// Enabled here and again in onStart, and disabled in onStop.
			orientationListener = new OrientationListener(this, activity, SensorManager.SENSOR_DELAY_UI);
			orientationListener.enable();
		} else {
			// Offline, no loader or orientation listener is created and the view fields stay null.
			view = inflater.inflate(R.layout.connection_failed, null);
		}
		return view;
	}

	@Override
	public void onLoadFinished(Loader aLoader, Object aResult) {
		// Every loader result is treated as Releasable and routed by id in handleLoadResult.
		handleLoadResult(aLoader, (Releasable) aResult);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		switch (loader.getId()) {
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// videoView may never have been assigned, hence the null check.
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}

	@Override
	public void onResume() {
		Log.v(logTag, "onresume");
		super.onResume();
		// Makes the offer button visible again after onStop hid it.
		showOfferButton();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreateView ahead of the intent extra.
		outState.putInt("offerId", offerId);
	}

	@Override
	public void onStart() {
		Log.v(logTag, "onstart");

		super.onStart();
		// offline, no offer is shown and no orientation listener made
		if (orientationListener != null) orientationListener.enable();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hides the offer button and stops orientation events while the fragment is not visible.
		hideOfferButton();
		if (orientationListener != null) orientationListener.disable();
		// With FULLSCREEN as the mask, only that bit is written, and FORCE_NOT_FULLSCREEN has no
		// bit in common with it, so this call clears fullscreen.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

}
