/*
 * Binds each Faq to a row of the given layout, putting its question and answer into the question
 * and answer text views. Rows are inflated through the owning FaqFragment's activity and reused
 * when the list passes in a recycled view.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.model.Faq;

import java.util.List;

public class FaqAdapter extends ArrayAdapter<Faq> {
    final FaqFragment faqFragment;
    int layoutId;
    List<Faq> items;

    public FaqAdapter(FaqFragment faqFragment, Context context, int resource, List<Faq> objects) {
        super(context, resource, objects);
        this.faqFragment = faqFragment;
        this.layoutId = resource;
        Log.v(faqFragment.tag, " initialize adapter :" + getCount());
        Log.v(faqFragment.tag, "and with data :" + objects);
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated against the parent without attaching, so the row's layout params apply;
            // this relies on the fragment's activity field already being set.
            view = this.faqFragment.activity.getLayoutInflater().inflate(this.layoutId, parent, false);
        }
        TextView title = (TextView) view.findViewById(R.id.question);
        TextView desc = (TextView) view.findViewById(R.id.answer);
        Faq current = this.items.get(position);
        title.setText(current.getQuestion());
        desc.setText(current.getAnswer());
        return view;
    }
}
