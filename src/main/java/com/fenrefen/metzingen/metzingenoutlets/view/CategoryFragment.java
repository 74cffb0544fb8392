/*
 * Lists the subcategories of the category tapped on the shop screen, reading the title and the
 * names from the "category" and "subCategories" extras that AddressFragment left on the activity
 * intent. onCreateView inflates the layout and caches the activity, onActivityCreated fills the
 * title and list, and onDestroyView drops the activity reference again.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {

    String categoryTag = "Category Fragment";
    private AppActivity activity;
    private String category;
    private View rootView;

    BroadcastReceiver subcatReceiver = new SubcatReceiver(this);
    private String[] subcategories;

    public CategoryFragment() {

    }

    /**
     * Hides the progress bar, then shows one sortlist_entry row per name; a missing extra yields
     * an empty list rather than a null array.
     */
    private void populateList() {
        ((ProgressBar) activity.findViewById(R.id.loadingProgressCat))
                .setVisibility(View.GONE);

        subcategories = getActivity().getIntent().getStringArrayExtra(
                "subCategories");
        if (subcategories == null) {
            subcategories = new String[0];
        }

        ListView subcatListView = (ListView) activity
                .findViewById(R.id.listSubcat);
        ArrayList<String> subList = new ArrayList<String>();
        for (int i = 0; i < subcategories.length; i++) {
            subList.add(subcategories[i]);
        }

        subcatListView.setAdapter(new ArrayAdapter(activity,
                R.layout.sortlist_entry, subList));
        subcatListView.setDividerHeight(0);
        subcatListView.setDivider(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        // Retained across configuration changes; onCreateView fetches the activity again each time
        // because onDestroyView nulls it.
        setRetainInstance(true);
        category = activity.getIntent().getStringExtra("category");
        // Fallback title when the intent carries no category extra.
        if (category == null) {
            category = "Not Category";
        }

        ((TextView) activity.findViewById(R.id.textCat)).setText(category);

        populateList();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes all menu items, so the previous screen's actions such as map and share do not
        // show here.
        menu.clear();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.address_category, null);
        activity = (AppActivity) this.getActivity();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(categoryTag, "ondestroyview");
        activity = null;
    }


}
