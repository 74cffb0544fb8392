/*
 * Abstract base for fragments that show the grids layout and leave filling it to a subclass's
 * loadItems. onCreateView stores the host as an AppActivity. onActivityCreated then calls
 * loadItems once the view exists. onDestroyView drops the activity reference again, so subclasses
 * can reach it only between those two callbacks.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;

public abstract class BaseListingFragment extends Fragment implements AdapterView.OnItemClickListener {
    protected AppActivity activity;
    protected String title;
    String tag = "DefaultListingFragment";

    protected abstract void loadItems();

    @Override
    public void onActivityCreated(Bundle sInstance) {
        super.onActivityCreated(sInstance);
        loadItems();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(this.tag, "ondestroyview");
        this.activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast runs before the container check, so activity is set even when no view is
        // returned.
        this.activity = (AppActivity) getActivity();
        if (container == null) {
            return null;
        }
        // Inflated without a parent; the framework adds the returned view to the container itself.
        return inflater.inflate(R.layout.grids, null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
