/*
 * Runs the main screen: a ViewPager of top-level pages that can be swapped for a single sub-screen
 * fragment and restored again. loadFragment replaces the whole content view with the subcontent
 * layout and pushes a tagged back-stack entry. navigateBack pops that stack, and once it is empty
 * it re-inflates the pager layout through setupPager on the remembered currentPage. Receivers
 * registered in onResume, and launch-intent extras read in onCreate, lead to styled welcome,
 * goodbye and message dialogs. Bluetooth helpers start BeaconNotificationService and may switch
 * the adapter on. renderScript (used for blurring) and actionBarView (used by setTitle) are
 * created in onCreate before anything else uses them.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.beacon.BeaconNotificationService;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.ButtonClickCallback;
import com.fenrefen.metzingen.metzingenoutlets.view.CarFinderFragment;
import com.fenrefen.metzingen.metzingenoutlets.view.FavoriteListingFragment;
import com.fenrefen.metzingen.metzingenoutlets.view.FilteredOfferListingFragment;
import com.fenrefen.metzingen.metzingenoutlets.view.ServiceCategoryFragment;

import java.util.Locale;

public class AppActivity extends Activity {
	/**
	 * Holds this activity instance, assigned in onCreate; getContext returns null until the first
	 * onCreate has run.
	 */
	private static Context appContext;
	/**
	 * Obtained in onCreate; the welcome and goodbye dialogs read its adapter, so they can only run
	 * after that.
	 */
	BluetoothManager bluetoothManager;
	/**
	 * Set only by loadFragment for the "Menue" tag: a blurred snapshot of the screen below the
	 * action bar, left public for other code to read.
	 */
	public Bitmap blurredBackground;

    /**
     * Pager index to restore when returning from sub-screens: recorded by loadFragment when
     * leaving the pager, or set to 0, 1 or 2 by the menu buttons before navigateBack.
     */
    private int currentPage;
    TabsPagerAdapter pagerAdapter;
    /**
     * True while the pager layout is shown; loadFragment clears it only once, so nested
     * sub-screens do not overwrite the page recorded by the first one.
     */
    private boolean rootPageVisible = true;
    private RenderScript renderScript;
    private String currentTag;
    /**
     * Each of these three receivers is built with this activity and registered in onResume for its
     * own action filter.
     */
    BroadcastReceiver googlePushReceiver = new TextBroadcastReceiver(this);


    BroadcastReceiver inCityReceiver = new CityWelcomeReceiver(this);
    BroadcastReceiver outCityReceiver = new CityGoodbyeReceiver(this);
    private boolean resumed = false;
    ViewPager viewPager;
    private View actionBarView;
    private boolean inCity = false;
    /**
     * Set when enableBluetooth switches the adapter on by itself; showCityGoodbyeDialog then
     * switches it off again, and leaves an adapter the user enabled alone.
     */
    private boolean bluetoothAutoActivated = false;
    private boolean receiverFlag = false;


	/**
	 * Snapshots the decor view through its drawing cache and crops away the top status bar and
	 * action bar strip.
	 */
	private static Bitmap captureActivityBitmap(final Activity context) {
	    final DisplayMetrics dm = new DisplayMetrics();
	    context.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    final View rootView = context.getWindow().getDecorView();
	    rootView.setDrawingCacheEnabled(true);
	    rootView.buildDrawingCache();
	    final Bitmap cacheBitmap = rootView.getDrawingCache();
	    final Rect rect = new Rect();
	    context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
	    // Fixed 25 dp status bar converted to pixels, e.g. density 2.0 gives 50 px; with a 112 px
	    // action bar softHeight is 162, so a 1080x1920 display yields a 1080x1758 crop starting at
	    // y = 162.
	    final int statusBarHeight = Math.round(25.0f * dm.density);
	    // Height = Statusbar height + Actionbar Heigth
	    final int softHeight = context.getActionBar().getHeight()
	            + statusBarHeight;
	    // The crop is taken from the cache bitmap before destroyDrawingCache releases that cache.
	    final Bitmap bmp = Bitmap.createBitmap(cacheBitmap, 0, softHeight,
	            dm.widthPixels, dm.heightPixels - softHeight);
	    rootView.destroyDrawingCache();
	    return bmp;
	}
	public static Context getContext() {
	    return appContext;
	}

	/**
	 * Seconds since the epoch as a decimal string: integer division drops the milliseconds, so
	 * 5,999 ms gives "5". Returns null only if an exception is caught.
	 */
	public static String getCurrentTimeStamp() {
		try {
			Long tsLong = System.currentTimeMillis() / 1000;
			String ts = tsLong.toString();
			Log.v("AppActivity", "Timestamp: " + ts);
			return ts;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Pops one back-stack entry. When that empties the stack it rebuilds the pager screen, and
	 * when the stack is already empty it finishes the activity.
	 */
	private void navigateBack() {
		FragmentManager fm = getFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStackImmediate();
			Log.v("AppActivity", "<-- Back Navigation: " + fm.getBackStackEntryCount());
			if (fm.getBackStackEntryCount() == 0) {
				getActionBar().setDisplayHomeAsUpEnabled(false);
				getActionBar().setHomeButtonEnabled(false);
				// loadFragment replaced the view tree with subcontent, so the pager layout must be
				// inflated again and a new pager and adapter wired to it.
				setContentView(R.layout.activity_app);
				setupPager();
			}

		} else {
			finish();
		}
		getFragmentManager().executePendingTransactions();
	}

	/**
	 * Wires a fresh adapter to the freshly inflated pager. The adapter also serves as the
	 * page-change listener. The pager is moved to currentPage and the title matches it, so
	 * returning from a sub-screen lands on the page that was left or that a menu button chose.
	 */
	private void setupPager() {
		pagerAdapter = new TabsPagerAdapter(this,
				getFragmentManager(), this);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pagerAdapter);
		viewPager.getAdapter().startUpdate(viewPager);
		viewPager.setCurrentItem(currentPage);
		setPageTitle(currentPage);
		rootPageVisible = true;
        viewPager.setPageTransformer(true, new PagerTransformer(this));

	}

	/**
	 * Shows the update prompt only when ApplicationData allows it, then records the current time
	 * as the last update-dialog time.
	 */
	private void showUpdateDialog() {

		if (ApplicationData.shouldShowUpdateDialog(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			Typeface font = Typeface.createFromAsset(getAssets(),
					"fonts/Roboto-Light.ttf");
			TextView title = new TextView(this);
			title.setText(R.string.app_name);
			title.setTypeface(font);
			title.setTextSize(25.0f);
			title.setPaddingRelative(20, 10, 10, 10);
			builder.setMessage(R.string.update_app_text)
					.setCustomTitle(title)
					.setPositiveButton(R.string.update_app_now,
							new RateAppClickListener(this))
					.setNeutralButton(R.string.rate_app_later,
							new CancelClickListener(this))
					.setNegativeButton(R.string.rate_app_no_thx,
							new UpdateClickListener(this));

			AlertDialog dialog = builder.create();
			dialog.setOnShowListener(new DialogThreeButtonsTypefaceListener(
					this, dialog, font));

			dialog.show();
			// The message view exists only after show(), because AlertDialog builds its content
			// views when shown, so the typeface is applied afterwards.
			TextView textView = (TextView) dialog
					.findViewById(android.R.id.message);
			textView.setTypeface(font);

			// The platform "titleDivider" id is looked up at runtime; if it is absent the lookup
			// yields 0, findViewById returns null, and the check skips the coloring.
			final int alertTitleId = getResources().getIdentifier(
					"titleDivider", "id", "android");
			final View titleDivider = dialog.findViewById(alertTitleId);
			if (titleDivider != null)
				titleDivider.setBackgroundColor(getResources().getColor(
						R.color.fav_orange));

			ApplicationData.setUpdateLastTime(this, System.currentTimeMillis());

		}
	}

	/**
	 * Stores the seconds string from getCurrentTimeStamp under "timestamp" in the private
	 * "WelcomeCityTimestamp" preferences; commit writes synchronously.
	 */
	private void saveWelcomeTimestamp() {
		SharedPreferences prefs = getSharedPreferences("WelcomeCityTimestamp",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("timestamp", getCurrentTimeStamp());
		editor.commit();
	}

	/**
	 * Inflates without a parent, so the root's layout_ attributes are not applied, and then makes
	 * the new view the container's only child.
	 */
	public void inflateLayoutInto(int layout, ViewGroup container) {
		View currentView = getLayoutInflater().inflate(layout, null);
		Log.v("AppActivity", "currentview: " + container);
		container.removeAllViews();
		container.addView(currentView);

	}

	/**
	 * Same styled dialog as the other dialogs, with the caller's text and a single OK button
	 * handled by CancelClickListener.
	 */
	public void showMessageDialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		TextView title = new TextView(this);
		title.setText(R.string.app_name);
		title.setTypeface(font);
		title.setTextSize(25.0f);
		title.setPaddingRelative(20, 10, 10, 10);
		builder.setMessage(text)
				.setCustomTitle(title)
				.setPositiveButton(R.string.ok, new CancelClickListener(this));

		// Create the AlertDialog object
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogPositiveTypefaceListener(this,
				dialog, font));

		dialog.show();
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setTypeface(font);
		final int alertTitleId = getResources().getIdentifier("titleDivider",
				"id", "android");
		final View titleDivider = dialog.findViewById(alertTitleId);
		if (titleDivider != null)
			titleDivider.setBackgroundColor(getResources().getColor(
					R.color.fav_orange));
	}

	/**
	 * Enters a sub-screen. It enables Up, records the pager page on the first step away from the
	 * root, and puts the fragment named by class into realcontent. A back-stack entry carries the
	 * given tag so navigateBack can unwind it.
	 */
	public void loadFragment(String fragmentName, String tag) {

		Log.v("AppActivity", "loadFragment: " + fragmentName + "," + tag);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		if (rootPageVisible) {
			rootPageVisible = false;
			currentPage = viewPager.getCurrentItem();
		}
		if (tag.equals("Menue")) {

			// Must run before setContentView below; afterwards the snapshot would show the empty
			// subcontent layout instead of the screen being left.
			blurredBackground = createBlurredBackground();
		}
		setContentView(R.layout.subcontent);
		Log.v("AppActivity", "--> Navigation between subviews");
		FragmentManager fm = getFragmentManager();
		// Fragment.instantiate creates the class by its name through reflection, so the class
		// needs a public no-argument constructor.
		Fragment newFragment = Fragment.instantiate(this, fragmentName);

		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.realcontent, newFragment, tag);
		ft.addToBackStack(tag);
		ft.commit();
		// Running the transaction now means findFragmentById(R.id.realcontent) finds the new
		// fragment as soon as this method returns.
		fm.executePendingTransactions();

	}

	public boolean isRootPage() {
		return rootPageVisible;
	}

	/**
	 * Blurs a fresh screen capture with a RenderScript intrinsic at radius 20 (the intrinsic
	 * accepts up to 25). The renderScript created in onCreate is needed, and it is destroyed in
	 * onDestroy.
	 */
	public Bitmap createBlurredBackground() {
		Bitmap bmp = captureActivityBitmap(this);
		Allocation inputAllocation = Allocation.createFromBitmap(renderScript,
				bmp);
		Allocation outputAllocation = Allocation.createTyped(renderScript,
				inputAllocation.getType());
		ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(
				renderScript, Element.U8_4(renderScript));
		blurScript.setRadius(20f);
		blurScript.setInput(inputAllocation);
		blurScript.forEach(outputAllocation);
		// The blurred output overwrites the captured bitmap, which is what gets returned. The
		// allocations and the script are then released.
		outputAllocation.copyTo(bmp);
		inputAllocation.destroy();
		outputAllocation.destroy();
		blurScript.destroy();
		return bmp;
	}

	/**
	 * Styled dialog with a caller-supplied title and message; its OK button is handled by
	 * CancelAndRetryListener.
	 */
	public void showTitledDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");

		TextView titleTextView = new TextView(this);
		titleTextView.setText(title);
		titleTextView.setTypeface(font);
		titleTextView.setTextSize(25.0f);
		titleTextView.setPaddingRelative(20, 10, 10, 10);
		builder.setMessage(message)
				.setCustomTitle(titleTextView)
				.setPositiveButton(R.string.ok,
						new CancelAndRetryListener(this, this));

		// Create the AlertDialog object
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogPositiveTypefaceListener(this,
				dialog, font));

		dialog.show();
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setTypeface(font);
		final int alertTitleId = getResources().getIdentifier("titleDivider",
				"id", "android");
		final View titleDivider = dialog.findViewById(alertTitleId);
		if (titleDivider != null)
			titleDivider.setBackgroundColor(getResources().getColor(
					R.color.fav_orange));

	}

	// The fragment in front: a sub-screen in realcontent, else the pager's current page (the
	// offers page's retry reloads it too).
	private Fragment currentFragment() {
		// A sub-screen in realcontent takes precedence; the pager page is used only when
		// realcontent holds no fragment.
		Fragment f = getFragmentManager().findFragmentById(R.id.realcontent);
		if (f == null) {
			// instantiateItem is paired with finishUpdate, as the PagerAdapter contract requires
			// around item access.
			f = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
			pagerAdapter.finishUpdate(viewPager);
		}
		return f;
	}

	public void reattachFragment() {
		// Works on whichever fragment is in front, so either a sub-screen or the current pager
		// page is rebuilt.
		Fragment currentFragment = currentFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.detach(currentFragment);
		ft.commit();
		// one transaction of detach and attach keeps the old view: attach in a second one
		getFragmentManager().executePendingTransactions();
		ft = getFragmentManager().beginTransaction();
		ft.attach(currentFragment);
		ft.commit();
		getFragmentManager().executePendingTransactions();
	}

	// Puts the list and its empty view (the progress bar of the listings layout) back in place of
	// the failed page; the list shows again once the reloaded items arrive.
	public void showProgress() {
		// Precondition: realcontent must hold a ListFragment whose view is a ViewGroup. With no
		// sub-screen, f is null and the next line throws.
		ListFragment f = (ListFragment) getFragmentManager().findFragmentById(R.id.realcontent);
		ViewGroup content = (ViewGroup) f.getView();
		// Clears the error content first; addView rejects a view that still has a parent, so the
		// list and its empty view must be detached before they are re-added in this order.
		content.removeAllViews();
		content.addView(f.getListView());
		content.addView(f.getListView().getEmptyView());
	}

	/**
	 * Shows a toast and launches this package's launch intent with CLEAR_TOP and NEW_TASK. This
	 * activity is not finished here.
	 */
	public void restartApp() {
		Toast t = Toast.makeText(this,
				getResources().getString(R.string.restart_notification),
				Toast.LENGTH_SHORT);
		t.show();
		Intent restartIntent = getApplicationContext().getPackageManager()
				.getLaunchIntentForPackage(getApplicationContext().getPackageName());
		setResult(9999);
		restartIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(restartIntent);
	}

	/**
	 * Must run before any setTitle call, because both setTitle overloads read the customTitle view
	 * from actionBarView; onCreate calls it first.
	 */
	public void setupCustomActionBar() {
		Log.i("AppActivity", "custom Action Bar");

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		actionBarView = LayoutInflater.from(this).inflate(
				R.layout.action_bar, null);
		Typeface font = Typeface.createFromAsset(this.getAssets(),
				"fonts/Roboto-Medium.ttf");
		TextView tv = (TextView) actionBarView.findViewById(R.id.customTitle);
		tv.setTypeface(font);
		getActionBar().setCustomView(actionBarView);

	}

	/**
	 * With Bluetooth on, shows a plain OK dialog. Otherwise it offers three choices: decline,
	 * automatic activation, or activation now. It then stores the welcome timestamp.
	 */
	@SuppressLint("NewApi")
	public void showCityWelcomeDialog() {
		//inCity set to false at first

		inCity = true;
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		TextView title = new TextView(this);
		title.setText(R.string.app_name);
		title.setTypeface(font);
		title.setTextSize(25.0f);
		title.setPaddingRelative(20, 10, 10, 10);
        Log.v("AppActivity", "City state: " + inCity);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (bluetoothManager.getAdapter().isEnabled()) {

			builder.setMessage(R.string.city_welcome_text)
					.setCustomTitle(title)
					.setPositiveButton(R.string.ok,
							new CancelAndRetryListener(this, this));

		} else {

			builder.setMessage(R.string.city_welcome_text_bluetooth)
					.setCustomTitle(title)

					.setNegativeButton(R.string.rate_app_no_thx,
							new CancelClickListener(this))
					.setPositiveButton(R.string.activate_auto,
							new AutoBluetoothClickListener(this, this))

					.setNeutralButton(R.string.activate,
							new BluetoothAdapterEnableListener(this, this));
		}

		// Create the AlertDialog object
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogAllButtonsTypefaceListener(this,
				dialog, font));
		dialog.show();
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setTypeface(font);
		final int alertTitleId = getResources().getIdentifier("titleDivider",
				"id", "android");
		final View titleDivider = dialog.findViewById(alertTitleId);
		if (titleDivider != null)
			titleDivider.setBackgroundColor(getResources().getColor(
					R.color.fav_orange));

		// writing timestamp for welcome time
		saveWelcomeTimestamp();

	}

	/**
	 * Shows the goodbye dialog and switches the adapter off only if enableBluetooth had switched
	 * it on automatically.
	 */
	@SuppressLint("NewApi")
	public void showCityGoodbyeDialog() {
		inCity = false;
		Log.v("AppActivity", "City state: " + inCity);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		TextView title = new TextView(this);
		title.setText(R.string.app_name);
		title.setTypeface(font);
		title.setTextSize(25.0f);
		title.setPaddingRelative(20, 10, 10, 10);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.city_goodby_text)
				.setCustomTitle(title)
				.setPositiveButton(R.string.ok,
						new CancelAndRetryListener(this, this));

		// Create the AlertDialog object
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogPositiveTypefaceListener(this,
				dialog, font));

		dialog.show();
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setTypeface(font);
		final int alertTitleId = getResources().getIdentifier("titleDivider",
				"id", "android");
		final View titleDivider = dialog.findViewById(alertTitleId);
		if (titleDivider != null)
			titleDivider.setBackgroundColor(getResources().getColor(
					R.color.fav_orange));
		// deactivate if auto activated
		if (bluetoothAutoActivated) {
			bluetoothManager.getAdapter().disable();
		}
	}

	/**
	 * Needs the Bluetooth LE feature. If the adapter is on, it starts the beacon service. If the
	 * adapter is off and the stored setting allows automatic activation, it switches the adapter
	 * on, marks bluetoothAutoActivated and starts the service. Otherwise it does nothing. Returns
	 * false on every path.
	 */
	@SuppressLint("NewApi")
	public boolean enableBluetooth() {
		// Use this check to determine whether BLE is supported on the device.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			{
				Log.v("AppActivity", "No Bluetooth LE");
			}

		} else {
			Log.v("AppActivity", "BeaconSystem: Bluetooth LE OK");
			BluetoothManager btManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			BluetoothAdapter bluetoothAdapter = btManager.getAdapter();

			boolean autoBluetooth = ApplicationData.isBluetoothEnabled(this);

			if (bluetoothAdapter.isEnabled()) {

				Log.v("AppActivity", "BeaconSystem: Bluetooth ON");
				try {
					Intent intent = new Intent(this,
							BeaconNotificationService.class);

					getApplicationContext()
							.startService(intent);

				} catch (Exception e) {
					Log.v("AppActivity", "BeaconSystem: Service cannot Start, " + e);
				}
			} else if (autoBluetooth) {

				Log.v("AppActivity", "BeaconSystem: Bluetooth AUTO -> Activate");
				bluetoothAutoActivated = true;
				// enable() returns at once while the adapter turns on in the background, so the
				// service may start before the adapter is ready.
				bluetoothAdapter.enable();
				Intent intent = new Intent(this,
						BeaconNotificationService.class);
				ComponentName result = getApplicationContext().startService(
						intent);
				// startService returns null when no matching service can be found.
				if (result == null) {
					Log.v("AppActivity", "BeaconSystem: Service cannot Start");

				}

			}
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("AppActivity", "result received");
		Log.v("AppActivity", "requestcode: " + requestCode);
		Log.v("AppActivity", "resultcode: " + resultCode);
	}

	@Override
	public void onBackPressed() {
		Log.v("AppActivity", "Backwards");
		navigateBack();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v("AppActivity", "config changed...");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bluetoothManager = (BluetoothManager) this
				.getSystemService(BLUETOOTH_SERVICE);

		setupCustomActionBar();

		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		ImageLoader.getInstance().init(config);

		renderScript = RenderScript.create(this);
		appContext = this;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SettingsActivity.setLocale(
				this,
				prefs.getString(
						getResources().getString(R.string.pref_key_language),
						Locale.getDefault().getLanguage()));
		setContentView(R.layout.activity_app);
		DatabaseHandler.getInstance().initialize(this);
		pagerAdapter = new TabsPagerAdapter(this,
				getFragmentManager(), this);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(2);
		// Page 2 maps to the offer listing title in setPageTitle.
		setPageTitle(2);
		viewPager.setOnPageChangeListener(pagerAdapter);
        viewPager.setPageTransformer(true, new PagerTransformer(this));

		// On recreation with restored back-stack entries, only the Up button is re-enabled; the
		// update dialog appears only on a fresh start.
		if (savedInstanceState != null) {
			Log.v("AppActivity", "saved backstack :" + getFragmentManager().getBackStackEntryCount());
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
		} else {
			showUpdateDialog();
		}
		// Precondition: the launch intent must carry extras, or getExtras() is null here. A
		// pushaddressId of 0 means no dialog. -1 opens the welcome dialog, -2 the goodbye dialog,
		// -3 a titled dialog built from "title" and "text", and -5 a message dialog built from
		// "text"; any other nonzero value only logs pushofferId.
		int pushAddressId = getIntent().getExtras().getInt("pushaddressId", 0);
		Log.v("AppActivity", "Start wit addressID: " + pushAddressId);
		if (pushAddressId != 0) {
			if (pushAddressId == -1) {
				Log.v("AppActivity", "start from Welcome Notification");
				showCityWelcomeDialog();
			} else if (pushAddressId == -2) {
				Log.v("AppActivity", "start from Goodby Notification");
				showCityGoodbyeDialog();

			} else if (pushAddressId == -3) {
                Log.v("AppActivity", "start from Welcome Notification Store");
                showTitledDialog(getIntent().getExtras().getString("title"),
                        getIntent().getExtras().getString("text"));

			} else if (pushAddressId == -5) {
                Log.v("AppActivity", "start from Google Push Notification");
                showMessageDialog(getIntent().getExtras()
                        .getString("text"));
			}
				int pushOfferId = getIntent().getExtras().getInt("pushofferId", 0);
				Log.v("AppActivity", "Start wit offerID: " + pushOfferId);

			}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(inCityReceiver);
		unregisterReceiver(outCityReceiver);
		unregisterReceiver(googlePushReceiver);
		renderScript.destroy();

	}

	/**
	 * Forwards the click to the sub-screen fragment when it implements ButtonClickCallback;
	 * otherwise the click is ignored.
	 */
	public void onGoToAddressClicked(View v) {
		Fragment f = getFragmentManager().findFragmentById(
				R.id.realcontent);
		if (f instanceof ButtonClickCallback) {
			((ButtonClickCallback) f)
					.onGoToAddress();
		}
	}

	/**
	 * Favorite, Service, Park and Fashion pop the current sub-screen before loading the target, so
	 * that entry does not stay on the back stack. Brand, Product and Offer set currentPage and pop
	 * instead. Example: with one entry on the stack, Product sets currentPage to 1 and
	 * navigateBack empties the stack, so the pager is rebuilt on page 1 with its title.
	 */
	public void onMenuButtonClicked(View v) {
		FragmentManager fm = getFragmentManager();
		switch (v.getId()) {

			case R.id.menueFav:
				fm.popBackStackImmediate();
				loadFragment(
						FavoriteListingFragment.class
								.getName(), "Favorite");
				break;
			case R.id.menueService:
				getFragmentManager().popBackStackImmediate();
				loadFragment(
						ServiceCategoryFragment.class
								.getName(), "Service");
				break;
			case R.id.menuePark:
				getFragmentManager().popBackStackImmediate();
				loadFragment(
						CarFinderFragment.class
								.getName(), "CarFinder");
				break;
			case R.id.menueBrand:
				currentPage = 0;
				navigateBack();
				break;
			case R.id.menueFashion:
				fm.popBackStackImmediate();
				// Passes the address through the activity's own intent extras for the loaded
				// fragment to read; addressName is stored as the int resource id, not as text.
				getIntent().putExtra("addressId", 870);
				getIntent().putExtra("addressName",
						R.string.title_activity_fashion_listing);
				loadFragment(
						FilteredOfferListingFragment.class
								.getName(), "FasionOfferListing");
				break;
			case R.id.menueProduct:
				currentPage = 1;
				navigateBack();
				break;
			case R.id.menueOffer:
				currentPage = 2;
				navigateBack();
				break;

			default:
                Log.v("AppActivity", "Button has no action.");
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				navigateBack();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	public void onRecommendClicked(View v) {
		Fragment f = getFragmentManager().findFragmentById(
				R.id.realcontent);
		if (f instanceof ButtonClickCallback) {
			((ButtonClickCallback) f).onRecommend();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		resumed = true;
		receiverFlag = false;

		try {

			registerReceiver(inCityReceiver, new IntentFilter(
					"com.fenrefen.metzingen.metzingenoutlets.action.IN_CITY"));
			registerReceiver(outCityReceiver, new IntentFilter(
					"com.fenrefen.metzingen.metzingenoutlets.action.OUT_CITY"));

            registerReceiver(googlePushReceiver, new IntentFilter(
                    "com.fenrefen.metzingen.metzingenoutlets.action.GOOGLE_PUSH"));

		} catch (IllegalArgumentException e) {

			Log.e("AppActivity", "Reciever ERROR: " + e);

		}
	}

	/**
	 * Uses currentFragment so that a retry also reaches the current pager page when no sub-screen
	 * is shown.
	 */
	public void onRetryClicked(View v) {
		Log.v("AppActivity", "on retry clicked");

		Fragment f = currentFragment();
		Log.v("AppActivity", "fragment instance of" + f.getClass());
		if (f instanceof ButtonClickCallback) {
			((ButtonClickCallback) f).onRetry();
		}
	}

	@Deprecated
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("currentTag", currentTag);
		outState.putBoolean("brandsUpdated", ApplicationData
				.getInstance().isBrandsUpdated());
		super.onSaveInstanceState(outState);
	}

	public void onShowOnMapClicked(View v) {
		Fragment f = getFragmentManager().findFragmentById(
				R.id.realcontent);
		if (f instanceof ButtonClickCallback) {
			((ButtonClickCallback) f).onShowOnMap();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Maps pager positions 0 to 3 to their titles; any other position only logs and leaves the
	 * title unchanged.
	 */
	public void setPageTitle(int position) {
		switch (position) {
			case 0:
				Log.v("AppActivity", "set ActionbarTitle setPageTitle ! ");
				setTitle(R.string.title_activity_brand_listing);
				break;
			case 1:
				Log.v("AppActivity", "set ActionbarTitle setPageTitle ! ");
				setTitle(R.string.title_activity_product_category_listing);
				break;
			case 2:
				Log.v("AppActivity", "set ActionbarTitle setPageTitle ! ");
				setTitle(R.string.title_activity_offer_listing);
				break;
			case 3:
				Log.v("AppActivity", "set ActionbarTitle setPageTitle ! ");
				setTitle(R.string.title_activity_fashion_listing);
				break;
			default:
				Log.v("AppActivity", "Unkown Page Selected");
		}

	}

	@Override
	public void setTitle(int titleId) {
		TextView tv = (TextView) actionBarView.findViewById(R.id.customTitle);
		tv.setText(titleId);
	}

	/**
	 * String form of the override above, with the same requirement on actionBarView.
	 */
	public void setTitle(String titleString) {
		TextView tv = (TextView) actionBarView.findViewById(R.id.customTitle);
		tv.setText(titleString);
	}
}
