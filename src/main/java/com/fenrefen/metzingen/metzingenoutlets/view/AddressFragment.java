/*
 * Shows one outlet shop's detail screen and the actions reachable from it. onCreateView resolves
 * the shop id and shows a loading or connection-failed layout. When online, it starts loader 1 for
 * the shop data and checks the orientation sensors. onLoaderResult then fills the screen through
 * setupView and chains loader 2 (shop images) or 3 (static map), and both end in setImages.
 * Tapping a category starts loader 4; its subcategory names go onto the activity intent and are
 * announced by an ordered broadcast to the registered receiver. The loaded address, the id and the
 * share intent are shared across these callbacks, and ApplicationData carries a one-shop list to
 * the map and camera screens.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.activity.GoogleMapActivity;
import com.fenrefen.metzingen.metzingenoutlets.ar.CameraActivity;
import com.fenrefen.metzingen.metzingenoutlets.loader.AddressLoader;
import com.fenrefen.metzingen.metzingenoutlets.loader.BaseLoader;
import com.fenrefen.metzingen.metzingenoutlets.loader.ImageListLoader;
import com.fenrefen.metzingen.metzingenoutlets.loader.LoadedData;
import com.fenrefen.metzingen.metzingenoutlets.loader.Releasable;
import com.fenrefen.metzingen.metzingenoutlets.loader.SubcatLoader;
import com.fenrefen.metzingen.metzingenoutlets.loader.Subcats;
import com.fenrefen.metzingen.metzingenoutlets.model.OpeningTime;
import com.fenrefen.metzingen.metzingenoutlets.model.ProductCategory;
import com.fenrefen.metzingen.metzingenoutlets.model.ShopAddress;
import com.fenrefen.metzingen.metzingenoutlets.sensor.Orientation;
import com.fenrefen.metzingen.metzingenoutlets.sensor.OrientationListener;
import com.fenrefen.metzingen.metzingenoutlets.sensor.OrientationSensorListener2;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.CountShareTask;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.ButtonClickCallback;
import com.fenrefen.metzingen.metzingenoutlets.util.UrlUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * One instance serves as loader callback for ids 1 to 4, click listener for the like, rating and
 * offer views, item listener for the category grid, share-target listener and orientation
 * listener, so each callback dispatches on a view, loader or menu id.
 */
@SuppressLint("ValidFragment")
public class AddressFragment extends Fragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, AdapterView.OnItemClickListener, ShareActionProvider.OnShareTargetSelectedListener,
        OrientationListener, ButtonClickCallback {

    /**
     * Obtained in onCreateView; used to check which sensors exist and to register or unregister
     * the orientation listener.
     */
    private SensorManager sensorManager;

    String TAG = "AddressFragment";
    /**
     * Restored from saved state or read from the activity intent in onCreateView; 0 means not yet
     * set. The value goes into each server request URL and is the favorites key.
     */
    protected int addressId;
    /**
     * Null until loader 1 delivers, so callbacks that can fire earlier (orientation change, map
     * menu item) check it first.
     */
    protected ShopAddress address;
    protected OrientationSensorListener2 sensorListener;

    private GridView categoryGrid;
    /**
     * Same list handed to CategoryAdapter, so a grid position from onItemClick indexes it
     * directly.
     */
    protected List<ProductCategory> categories;
    private ShareActionProvider shareActionProvider;
    /**
     * Kept so the intent built in setupView still reaches a share provider that is only created
     * later in onCreateOptionsMenu.
     */
    private Intent shareIntent;
    private DisplayImageOptions imageOptions;
    protected AppActivity activity;

    private boolean catListingOpen = false;
    /**
     * True only after registerSensors found both an accelerometer and a magnetic-field sensor;
     * onPause and onResume touch the listener only while it is set.
     */
    private boolean sensorsActive = false;
    private boolean categoryClicked;

    /**
     * Registered for the subcategory action in onActivityCreated and unregistered in
     * onDestroyView.
     */
    BroadcastReceiver subcatReceiver = new OrderedReceiver(this);

    /**
     * Sends the rating as a blocking HTTP GET whose path holds the device id, the shop id and then
     * the scores in the order staff, price, service, which differs from the parameter order. On an
     * exception the connection-failed layout is shown and no dialog opens; otherwise a
     * confirmation dialog opens in Roboto Light. If called on the main thread it depends on the
     * policy set by allowNetworkOnMainThread.
     */
    final void submitRating(int service, int price, int staff) {
        HttpClient client = new DefaultHttpClient();
        String url = "http://outlet-app.example/app/phone/addrating/"
                + ApplicationData.getUdid() + "/" + addressId + "/" + staff + "/" + price
                + "/" + service;
        HttpGet getRequest = new HttpGet(url);
        try {
            client.execute(getRequest);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // not sent, online or not: not shown as submitted
            showConnectionFailed();
            Log.v(TAG, "connection lossed");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            showConnectionFailed();
            Log.v(TAG, "connection lossed");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.submitted_dialog_message)
                .setPositiveButton(R.string.dialog_close, new CancelClickListener2(
                        this));

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Light.ttf");

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new ButtonTypefaceListener(this, dialog, typeface));
        // The divider and message views are looked up only after show(), once the dialog has built
        // its content views.
        dialog.show();
        // The platform title divider is looked up by name in the android package and may not exist
        // on every platform build, hence the null check before tinting it.
        int dividerId = getResources().getIdentifier("titleDivider", "id",
                "android");
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(getResources().getColor(R.color.fav_orange));
        }

        ((TextView) dialog.findViewById(android.R.id.message))
                .setTypeface(typeface);

    }

    /**
     * Binds the loaded bitmaps (shop photos or the single map image) to the pager. With one image
     * or none the page indicator is hidden and no touch listener is added. With two or more the
     * indicator follows the pager, and ScrollPagerTouchListener gets both the pager and the
     * surrounding scroll view. Nothing happens if the pager view is not found in the activity.
     */
    private void setImages(List result) {
        ViewPager imagePager = (ViewPager) activity
                .findViewById(R.id.imagePager);
        if (imagePager != null) {
            imagePager
                    .setAdapter(new ImagePagerAdapter(this, result));
            View scrollContainerView = activity.findViewById(R.id.scrollView1);
            ScrollView scrollView = (ScrollView) scrollContainerView;
            View indicatorView = activity.findViewById(R.id.imageIndicator);
            CirclePageIndicator indicator = (CirclePageIndicator) indicatorView;
            if (result.size() <= 1) {
                indicator.setVisibility(View.INVISIBLE);
            } else {
                indicator.setViewPager(imagePager);
                imagePager.setOnTouchListener(new ScrollPagerTouchListener(
                        this, scrollView, imagePager));
            }
        }
    }

    /**
     * Stores the intent and applies it if the menu already exists; otherwise onCreateOptionsMenu
     * applies the stored one, so either call order ends with the provider holding the intent.
     */
    private void setShareIntent(Intent intent) {
        shareIntent = intent;
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(intent);
        }
    }

    /**
     * Inflates the address layout into the fragment's root view and fills it from the loaded shop:
     * HTML address and description, favorite icon, logo, category grid, opening times, offers,
     * rating and share intent. An empty description, logo, category list or opening-time list
     * hides its view. When isProvider() is false, the offer, like, category and rating views are
     * hidden. Needs addressId and imageOptions, which onCreateView sets.
     */
    private void setupView(ShopAddress address) {
        activity.inflateLayoutInto(R.layout.address, (ViewGroup) this.getView());
        activity.setTitle(address.getName());

        TextView addressText = (TextView) activity
                .findViewById(R.id.addressInfoText);
        Log.v(TAG, "address: " + address);
        addressText.setText(Html.fromHtml(address.getAddressDescText()),
                TextView.BufferType.SPANNABLE);

        TextView addressDescriptionText = (TextView) activity
                .findViewById(R.id.addressDescription);
        if (address.getDescription() == null
                || address.getDescription().equals("")) {
            addressDescriptionText.setVisibility(View.GONE);
        } else {
            addressDescriptionText.setText(
                    Html.fromHtml(address.getDescription()),
                    TextView.BufferType.SPANNABLE);
        }

        ImageView likeImage = (ImageView) activity.findViewById(R.id.imageLike);
        // Non-favorites keep the layout's default icon; onClick later swaps between like_black and
        // like_white.
        if (DatabaseHandler.getInstance().isFavorite(addressId)) {
            likeImage.setImageResource(R.drawable.like_black);
        }

        likeImage.setOnClickListener(this);

        ImageView logoImage = (ImageView) activity.findViewById(R.id.imageLogo);
        if (address.getLogo() == null || address.getLogo().equals("")) {
            logoImage.setVisibility(View.GONE);
        } else {
            String logoUrl = "http://outlet-app.example/app/global/img/ai/"
                    + address.getLogo();
            // Universal Image Loader fetches the logo asynchronously, caching it in memory and on
            // disk as imageOptions configures.
            ImageLoader.getInstance().displayImage(logoUrl, logoImage, imageOptions);
        }

        categoryGrid = (GridView) activity.findViewById(R.id.gridCat);
        if (address.getCategories() == null
                || address.getCategories().isEmpty()) {
            Log.v(TAG, "No Categories");
            categoryGrid.setVisibility(View.GONE);
        } else {
            categories = address.getCategories();
            categoryGrid.setAdapter(new CategoryAdapter(this, activity,
                    address.getCategories()));
            // Sized so every row shows at once with two columns; see fitGridHeight.
            fitGridHeight(categoryGrid, 2);
            categoryGrid.setOnItemClickListener(this);

        }

        OpeningTime[] otArray = address.getOpeningtimes();
        if (otArray.length == 0) {
            activity.findViewById(R.id.businessHoursText).setVisibility(
                    View.GONE);
        } else {
            ((TextView) activity.findViewById(R.id.openingTimesDays)).setText(
                    Html.fromHtml(address.describeOpeningTimes(activity)),
                    TextView.BufferType.SPANNABLE);

            ((TextView) activity.findViewById(R.id.openingTimesHours))
                    .setText(Html.fromHtml(address.getOpeningTimesHours()),
                            TextView.BufferType.SPANNABLE);
        }

        if (!address.isProvider()) {
            activity.findViewById(R.id.offerContainer).setVisibility(View.GONE);
            ((ImageView) activity.findViewById(R.id.imageLike))
                    .setVisibility(View.GONE);
            ((GridView) activity.findViewById(R.id.gridCat))
                    .setVisibility(View.GONE);
            ((TextView) activity.findViewById(R.id.catTitleText))
                    .setVisibility(View.GONE);
        } else {
            // With no offers the container gets no click listener, so onClick is not reached with
            // an empty offer list.
            if (address.getOffers().isEmpty()
                    || address.getOffers().size() == 0) {
                activity.findViewById(R.id.offerContainer).setClickable(false);
            } else {
                activity.findViewById(R.id.offerContainer)
                        .setOnClickListener(this);
            }
        }

        ((TextView) activity.findViewById(R.id.offerText)).setText(activity
                .getResources().getString(R.string.offers)
                + " ("
                + address.getOffers().size()
                + ")");

        View rContainer = activity.findViewById(R.id.ratingContainer);
        if (address.isProvider()) {
            Log.v(TAG, "avg: " + address.getRating().getAvg());
            Log.v(TAG, "num stars: " + address.getRating().getStarsCount());
            activity.findViewById(R.id.ratingContainer)
                    .setOnClickListener(this);
        } else {
            rContainer.setVisibility(View.GONE);
        }

        Log.v(TAG, "avg: " + address.getRating().getAvg());
        Log.v(TAG, "num stars: " + address.getRating().getStarsCount());

        // Share text is the recommendation string formatted with the shop name; onRecommend builds
        // the same text for its chooser.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String webUrlTemplate = getResources().getString(
                R.string.recommendation);
        String webUrl = String.format(webUrlTemplate,
                address.getName());
        intent.putExtra(Intent.EXTRA_TEXT,
                webUrl);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getText(R.string.subject));
        intent.setType("text/plain");
        setShareIntent(intent);

    }

    /**
     * When a connection is back, the whole app restarts if brand data has not been updated,
     * otherwise only this fragment is reattached; while offline the tap does nothing.
     */
    @Override
    public void onRetry() {

        if (isOnline()) {

            if (!ApplicationData.getInstance().isBrandsUpdated()) {
                activity.restartApp();
            } else {
                activity.reattachFragment();
            }
        }
    }

    /**
     * Handles every finished loader; an error from any of them shows the connection-failed layout
     * instead. Otherwise loader 1 stores the shop, builds the view and starts the image step,
     * loaders 2 and 3 feed setImages, and loader 4 hands the subcategories on.
     */
    public void onLoaderResult(Loader loader, Releasable result) {

        Exception error = ((BaseLoader) loader).getException();

        if (error != null) {
            Log.v(TAG, "error in loader");
            showConnectionFailed();
            // the failed load is dropped, so that Retry loads again
            getLoaderManager().destroyLoader(loader.getId());
            return;
        }

        switch (loader.getId()) {

            // address
            case 1:
                address = ((LoadedData) result).getAddress();
                Log.v(TAG, "Address: " + address.getAddressId());
                setupView(((LoadedData) result).getAddress());

                // Non-provider shops get a map image instead of photos; provider shops get their
                // own photos through loader 2, or an empty pager when they have none.
                if (!address.isProvider()) {
                    // static map of the address position, sized to the screen width
                    DisplayMetrics pixDensity = new DisplayMetrics();

                    WindowManager wm = (WindowManager) activity
                            .getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getMetrics(pixDensity);

                    Bundle args = new Bundle();
                    String url = UrlUtil.buildStaticMapUrl(address.getCoord(),
                            pixDensity.widthPixels);
                    args.putString("url", url);
                    getLoaderManager()
                            .initLoader(3, args, this);
                } else {
                    if (address.getImages() != null
                            && address.getImages().length > 0) {
                        // Preloading all the Images
                        getLoaderManager().initLoader(
                                2, null, this);
                    } else {
                        ((ViewPager) activity.findViewById(R.id.imagePager))
                                .setAdapter(new ImagePagerAdapter(this));
                    }
                }

                break;

            // address images
            case 2:
                setImages(((LoadedData) result).getImages());
                break;

            // map image
            case 3:
                setImages(((LoadedData) result).getImages());
                break;

            // subcategories
            case 4:
                Log.v(TAG, "LoaderFinishedCat:"
                        + ((Subcats) result).getSubcatsArray());
                Intent subcatIntent = new Intent(
                        "com.fenrefen.metzingen.metzingenoutlets.action.SUBCAT");
                String[] subcatsString = ((Subcats) result).getSubcatsArray();
                // The names travel on the activity intent, where CategoryFragment reads them as
                // "subCategories"; the broadcast itself carries no extras.
                activity.getIntent().putExtra("subCategories", subcatsString);

                // Ordered, so receivers of this action run one at a time by priority and each can
                // stop it.
                activity.sendOrderedBroadcast(subcatIntent, null);
                // Destroying loader 4 makes the next category click create a fresh loader with its
                // new URL instead of redelivering this result.
                getLoaderManager().destroyLoader(4);

                break;

        }

    }

    /**
     * Sets the grid's height so all rows fit without inner scrolling. It measures the first item
     * unconstrained, adds 60 px, and multiplies by ceil(count / numColumns) when there are more
     * items than columns. Example: a 100 px item with 5 items in 2 columns gives 160 * 3 = 480 px,
     * while 2 items give 160 px. The adapter must hold at least one item, since item 0 is
     * measured.
     */
    public void fitGridHeight(GridView grid, int numColumns) {
        ListAdapter adapter = grid.getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            View view = adapter.getView(0, null, grid);
            view.measure(0, 0);
            int height = view.getMeasuredHeight() + 60;

            if (count > numColumns) {
                height = (int) Math.ceil((float) count / (float) numColumns) * height;
            }
            ViewGroup.LayoutParams params = grid.getLayoutParams();
            params.height = height;
            grid.setLayoutParams(params);

        }
    }

    /**
     * Turning the device to landscape opens the camera view, but only once the shop has loaded.
     */
    @Override
    public void onOrientationChanged(Orientation orientation) {
        if (orientation == Orientation.LANDSCAPE) {
            if (address != null) {
                openCamera();
            }
        }

    }

    /**
     * Same text and subject as the share intent from setupView, offered through a system chooser.
     */
    @Override
    public void onRecommend() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        String webUrlTemplate = getResources().getString(
                R.string.recommendation);
        String webUrl = String.format(webUrlTemplate,
                address.getName());
        i.putExtra(Intent.EXTRA_TEXT,

                webUrl);
        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getText(R.string.subject));
        i.setType("text/plain");
        startActivity(Intent.createChooser(i,
                getResources().getText(R.string.recommend_via)));

    }

    /**
     * Hands the map a one-shop list through the ApplicationData singleton rather than the intent;
     * only the title travels as an extra.
     */
    @Override
    public void onShowOnMap() {
        Intent intent = new Intent(activity, GoogleMapActivity.class);

        List<ShopAddress> mapAddresses = new ArrayList<ShopAddress>();
        mapAddresses.add(address);
        ApplicationData.getInstance().setAddresses(mapAddresses);
        intent.putExtra("title", address.getName());
        startActivity(intent);

    }

    @Override
    public void onGoToAddress() {

    }

    /**
     * Replaces the current thread's StrictMode policy with one that permits everything, so network
     * calls are allowed on it; applied only above API level 9. Called from onCreateView, so it
     * covers the main thread.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void allowNetworkOnMainThread() {

        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();

            StrictMode.setThreadPolicy(policy);
        }

    }

    /**
     * Needs a loaded address, since the dialog is built from its rating.
     */
    public void showRatingDialog() {

        RatingDialogFragment ratingDialog = new RatingDialogFragment(this,
                address.getRating());

        ratingDialog.show(activity.getFragmentManager(), "rating");

    }

    /**
     * As in onShowOnMap, the single shop reaches CameraActivity through ApplicationData.
     */
    protected void openCamera() {
        Intent intent = new Intent(activity, CameraActivity.class);

        List<ShopAddress> cameraAddresses = new ArrayList<ShopAddress>();
        cameraAddresses.add(address);
        ApplicationData.getInstance().setAddresses(cameraAddresses);
        startActivity(intent);

    }

    /**
     * Enables sensors only when both an accelerometer and a magnetic-field sensor exist. It sets
     * the flag and creates the listener but does not register it; registration happens in
     * onResume, which checks the flag.
     */
    public void registerSensors() {

        List<Sensor> gsensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);

        if (list.isEmpty() || gsensors.isEmpty()) {
            return;
        }

        sensorsActive = true;
        sensorListener = new OrientationSensorListener2(this);

    }

    /**
     * Clearing the flag keeps onResume from registering again.
     */
    public void unregisterSensors() {
        sensorsActive = false;
        sensorManager.unregisterListener(sensorListener);
    }

    // shows the connection failed layout and stops the sensors
    public void showConnectionFailed() {
        activity.inflateLayoutInto(R.layout.connection_failed, (ViewGroup) this
                .getView());
        this.unregisterSensors();
    }

    // check internet connection
    public boolean isOnline() {

        ConnectivityManager cm = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online; no active network gives false.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Opens the subcategory list screen by class name through the activity.
     */
    public void openCategoryListing() {
        catListingOpen = false;

        activity.loadFragment(CategoryFragment.class.getName(),
                "CatListing");
    }

    /**
     * The framework recreates the fragment through this constructor; the shop id comes from saved
     * state or the intent, not from arguments.
     */
    public AddressFragment() {
    }

    /**
     * Registering here and unregistering in onDestroyView ties the receiver to each view's
     * lifetime; an IllegalArgumentException from registration is only logged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        try {
            activity.registerReceiver(subcatReceiver, new IntentFilter(
                    "com.fenrefen.metzingen.metzingenoutlets.action.SUBCAT"));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Reciever ERROR: " + e);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // registered again when the view is made anew (onActivityCreated)
        activity.unregisterReceiver(subcatReceiver);
    }

    /**
     * The like icon toggles the favorite stored by DatabaseHandler along with its icon. The rating
     * area opens the dialog. The offer area puts the shop id and name on the activity intent and
     * opens the filtered offer list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageLike:
                ImageView likeImage = (ImageView) activity
                        .findViewById(R.id.imageLike);
                if (!DatabaseHandler.getInstance().isFavorite(addressId)) {
                    DatabaseHandler.getInstance().addFavorite(addressId);
                    likeImage.setImageResource(R.drawable.like_black);
                } else {
                    DatabaseHandler.getInstance().removeFavorite(addressId);
                    likeImage.setImageResource(R.drawable.like_white);
                }

                break;
            case R.id.ratingContainer:
                this.showRatingDialog();
                break;

            case R.id.offerContainer:

                activity.getIntent().putExtra("addressId", addressId);
                activity.getIntent().putExtra("addressName", address.getName());

                activity.loadFragment(
                        FilteredOfferListingFragment.class.getName(),
                        "FilteredOfferListing");
                break;

            default:
                Log.v(TAG, "No action found for: " + v.getId());
        }

    }

    /**
     * Builds the loader for each id from the URL in args. Id 2 takes its URLs from address, so it
     * may start only after loader 1 has delivered, as onLoaderResult does. An unknown id returns
     * null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        BaseLoader loader = null;

        switch (id) {

            case 1:
                loader = new AddressLoader(activity);
                ((AddressLoader) loader).setRequestUrl(args.getString("url"));
                break;

            case 2:
                loader = new ImageListLoader(activity);
                ((ImageListLoader) loader)
                        .setRequestUrls(address.getImages());
                break;

            case 3:
                loader = new com.fenrefen.metzingen.metzingenoutlets.loader.ImageLoader(
                        activity);
                ((com.fenrefen.metzingen.metzingenoutlets.loader.ImageLoader) loader)
                        .setRequestUrl(args.getString("url"));
                break;

            case 4:

                loader = new SubcatLoader(activity);
                ((SubcatLoader) loader).setRequestUrl(args.getString("url"));

                break;

        }

        return loader;
    }

    /**
     * Clears whatever menu items are present, inflates the address menu and reconnects the share
     * provider, then reapplies the stored intent (still null if setupView has not run).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuInflater menuinflater = activity.getMenuInflater();
        menu.clear();
        menuinflater.inflate(R.menu.address_menu, menu);
        shareActionProvider = (ShareActionProvider) menu
                .findItem(R.id.menu_item_shareA).getActionProvider();
        shareActionProvider.setOnShareTargetSelectedListener(this);
        setShareIntent(shareIntent);

        super.onCreateOptionsMenu(menu, menuinflater);
    }

    /**
     * Resolves the shop id first: saved state, then the "addressId" extra, then "pushaddressId";
     * if none is found it throws, so the screen cannot open without an id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        activity = (AppActivity) getActivity();

        if (savedInstanceState != null) {
            addressId = savedInstanceState.getInt("addressId");
            Log.v(TAG, "Addressid: " + addressId);
        }

        // Example: with no saved state and only pushaddressId=42 on the intent, the first lookup
        // gives -1 and the second gives 42.
        if (addressId == 0) {
            addressId = getActivity().getIntent().getIntExtra("addressId", -1);
            if (addressId == -1) {
                addressId = getActivity().getIntent().getIntExtra(
                        "pushaddressId", -1);
            }

            if (addressId == -1) {
                throw new RuntimeException("invalid or no address id");
            }
        }
        sensorManager = (SensorManager) activity
                .getSystemService(Context.SENSOR_SERVICE);

        // The returned view is a placeholder; setupView and showConnectionFailed later inflate
        // their layouts into it via getView().
        View loadingView = null;

        if (isOnline()) {
            loadingView = inflater.inflate(R.layout.loading_address, null);
        } else {
            loadingView = inflater.inflate(R.layout.connection_failed, null);
        }

        allowNetworkOnMainThread();

        if (isOnline()) {
            Bundle args = new Bundle();

            String url = "http://outlet-app.example/app/phone/address/" + addressId + "/android/"
                    + ApplicationData.getLanguage() + "/" + ApplicationData.getUdid();
            args.putString("url", url);
            Log.i(TAG, "Load Address: "+url);
            // Loader 1 starts only while online; offline, the connection-failed layout stays until
            // onRetry.
            getLoaderManager().initLoader(1, args, this);

            this.registerSensors();
        }

        setHasOptionsMenu(true);

        return loadingView;

    }

    /**
     * Clears every extra on the activity intent, removing values from earlier screens such as
     * addressId, so a recreated AddressFragment then depends on its saved state for the id. It
     * then stores the category title and starts loader 4 for this shop and category in the current
     * language.
     */
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        switch (parent.getId()) {

            case R.id.gridCat:
                categoryClicked = true;
                Log.v(TAG, "Cat Clicked: " + position);
                activity.getIntent().replaceExtras((Bundle) null);
                // Adding category name for place holding
                activity.getIntent().putExtra("category",
                        categories.get(position).getTitle());
                Bundle args = new Bundle();
                String url = "http://outlet-app.example/app/phone/addresssubcat/" + addressId
                        + "/"
                        + categories.get(position).getCatId() + "/"
                        + ApplicationData.getLanguage();
                args.putString("url", url);
                Log.i(TAG, "Load Category: "+url);
                getLoaderManager().initLoader(4, args, this);

                break;

            default:
                Log.v(TAG, "No Action found for Button: " + parent.getId());
        }
    }

    /**
     * Every loader here delivers a Releasable, which onLoaderResult casts further for each id.
     */
    @Override
    public void onLoadFinished(Loader l, Object d) {
        onLoaderResult(l, (Releasable) d);

    }

    /**
     * A reset of any loader also stops the orientation sensors.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        unregisterSensors();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v(TAG, "Clicked Options Menu");
        switch (item.getItemId()) {
            case R.id.map:
                // the shop's position is known once it has loaded
                if (address != null) this.onShowOnMap();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters only while sensorsActive and leaves the flag set, so onResume registers again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (sensorsActive) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * A new listener is created each time and registered for the accelerometer only, at UI rate.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sensorsActive) {
            sensorListener = new OrientationSensorListener2(this);
            sensorManager.registerListener(sensorListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Saving addressId lets onCreateView restore it even after the intent extras have been
     * replaced.
     */
    @Override
    public void onSaveInstanceState(
            Bundle outState) {
        outState.putInt("addressId", addressId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Each chosen share target starts one CountShareTask for this shop's id.
     */
    @Override
    public boolean onShareTargetSelected(ShareActionProvider source,
                                         Intent intent) {
        Log.v(TAG, "share clicked, count up now?");
        new CountShareTask().execute(addressId);

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
