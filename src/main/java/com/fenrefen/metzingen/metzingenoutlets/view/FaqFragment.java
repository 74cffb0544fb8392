/*
 * Shows the FAQ entries for the current language in a list. onCreateView sets the activity title,
 * reads the entries synchronously from the DatabaseHandler singleton and wraps them in a
 * FaqAdapter tied to this fragment. It shows the list at once and hides the progress bar, since
 * nothing loads later. onActivityCreated turns the options menu on only so onCreateOptionsMenu can
 * clear it, which leaves this screen with no menu items.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.Fragment;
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

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.model.Faq;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;

import java.util.ArrayList;

public class FaqFragment extends Fragment {
    AppActivity activity;
    String tag = "FaqFragment";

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
        // Must be set before the adapter is made, because FaqAdapter inflates its rows through
        // this field.
        this.activity = (AppActivity) getActivity();
        // Joins the two strings with a dash: faq A and faqtop B give "A - B".
        String title = getResources().getString(R.string.faq) + " - " + getResources().getString(R.string.faqtop);
        this.activity.setTitle(title);
        LayoutInflater localInflater = LayoutInflater.from(this.activity);
        View view = localInflater.inflate(R.layout.faq, null);
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance();
        ApplicationData.getInstance();
        ArrayList<Faq> faqs = databaseHandler.getFaqsByLang(ApplicationData.getLanguage());
        Log.v(this.tag, "FAQS: " + faqs.size());
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.loadingProgressFaq);
        ListView listView = (ListView) view.findViewById(R.id.listViewFaq);
        ArrayAdapter<Faq> adapter = new FaqAdapter(this, this.activity, R.layout.faq_entry, faqs);
        Log.v(this.tag, listView.toString());
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        // The list is already filled, so the spinner is hidden before the view is even returned.
        progress.setVisibility(View.GONE);
        return view;
    }
}
