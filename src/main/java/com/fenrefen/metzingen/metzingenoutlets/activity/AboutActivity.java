package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Typeface robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		// Looks up the platform action bar title by resource name. The styling below is applied
		// only where that view is found.
		int actionBarTitleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView actionBarTitle = (TextView) findViewById(actionBarTitleId);
		if (actionBarTitle != null) {
			actionBarTitle.setTextColor(getResources().getColor(R.color.black));
			actionBarTitle.setTypeface(robotoMedium);
		}
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// R.id.textVersion lives in this layout, so it can only be looked up after this call.
		setContentView(R.layout.about);
		TextView versionText = (TextView) findViewById(R.id.textVersion);
		versionText.setText(ApplicationData.getVersionName(this));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		        // Respond to the action bar's Up/Home button
		        case android.R.id.home:
		            // Home/Up closes this screen instead of starting a parent activity.
		            finish();
		            break;
		 }
		 return super.onOptionsItemSelected(item);
	}
}
