/*
 * Shows one coupon: its description and expiry text, plus an image that CouponImageTask fetches
 * for the offer id. onCreateView reads the id and texts from saved state or, on first creation,
 * from the host activity's intent. It starts the image task only when a network is up and
 * otherwise inflates the connection_failed layout. The task hands the decoded image back through
 * setImage and the bitmap field, which onStart checks so a finished image is not fetched again.
 * onStop cancels any running task and clears loadTask, so the next onStart begins a fresh
 * download.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.util.ButtonClickCallback;

public class CouponFragment extends Fragment implements ButtonClickCallback {
    private AppActivity activity;
    /**
     * Set by CouponImageTask once an image arrives; while it is non-null, neither onStart nor the
     * task downloads again.
     */
    Bitmap bitmap;
    private ImageView imageView;
    private CouponImageTask loadTask;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView validView;
    String tag = "CouponFragment";
    private int offerId;

    /**
     * Called by the task on the main thread to swap the spinner for the image; it needs imageView
     * and progressBar from the connected branch of onCreateView.
     */
    final void setImage(Bitmap image) {
        this.imageView.setImageBitmap(image);
        this.imageView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override // com.fenrefen.metzingen.metzingenoutlets.util.ButtonClickCallback
    public void onRetry() {
        // Offline, the tap does nothing and the error layout stays in place.
        if (isConnected()) {
            this.activity.reattachFragment();
        }
    }

    @Override // com.fenrefen.metzingen.metzingenoutlets.util.ButtonClickCallback
    public void onRecommend() {
    }

    @Override // com.fenrefen.metzingen.metzingenoutlets.util.ButtonClickCallback
    public void onShowOnMap() {
    }

    @Override // com.fenrefen.metzingen.metzingenoutlets.util.ButtonClickCallback
    public void onGoToAddress() {
    }

    public void showConnectionError() {
        this.activity.inflateLayoutInto(R.layout.connection_failed, (ViewGroup) getView());
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo myNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; no active network gives false.
        if (myNetwork == null || !myNetwork.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle sInstance) {
        super.onActivityCreated(sInstance);
        Log.v(this.tag, "onactivity created");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String description = "";
        String expire = "";
        this.activity = (AppActivity) getActivity();
        // Restored state already holds the prefixed expiry text, because onSaveInstanceState
        // copies what is shown, so only the intent path adds expire_at: an "exp" extra D becomes
        // the expire_at string, a space, then D.
        if (savedInstanceState != null) {
            this.offerId = savedInstanceState.getInt("offerId", -1);
            description = savedInstanceState.getString("desc");
            expire = savedInstanceState.getString("exp");
        } else {
            this.offerId = this.activity.getIntent().getIntExtra("offerId", -1);
            description = this.activity.getIntent().getStringExtra("desc");
            Log.v(this.tag, "Description Intent: " + description);
            String date = this.activity.getIntent().getStringExtra("exp");
            expire = getResources().getString(R.string.expire_at) + " " + date;
        }
        // The title always comes from the intent, also after a restore; without an addressName
        // extra the bar shows "Coupon".
        String title = this.activity.getIntent().getStringExtra("addressName");
        if (title == null) {
            title = "Coupon";
        }
        this.activity.setTitle(title);
        View view = null;
        if (isConnected()) {
            view = inflater.inflate(R.layout.coupon, null);
            this.progressBar = (ProgressBar) view.findViewById(R.id.couponProgressbar);
            this.imageView = (ImageView) view.findViewById(R.id.couponImage);
            // Storing the task here keeps onStart, which runs right after creation, from starting
            // a second download.
            this.loadTask = new CouponImageTask(this);
            this.loadTask.execute(this.offerId);
            this.titleView = (TextView) view.findViewById(R.id.textTitle);
            this.titleView.setText(description);
            this.validView = (TextView) view.findViewById(R.id.textValid);
            this.validView.setText(expire);
        } else {
            view = inflater.inflate(R.layout.connection_failed, null);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("offerId", this.offerId);
        // the texts shown, for a screen made anew from this state
        if (this.titleView != null) {
            // titleView stays null when the offline layout was inflated, so then only the offer id
            // is kept.
            outState.putString("desc", this.titleView.getText().toString());
            outState.putString("exp", this.validView.getText().toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs again after every onStop. A cached bitmap or a task still in flight means
        // nothing new is started; offline, the error layout is put into the fragment's view.
        if (this.bitmap == null && this.loadTask == null) {
            if (isConnected()) {
                this.loadTask = new CouponImageTask(this);
                this.loadTask.execute(this.offerId);
                return;
            }
            showConnectionError();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.loadTask != null) {
            // cancel(true) may interrupt the running download; clearing the field lets onStart
            // restart it when the fragment returns.
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }
}
