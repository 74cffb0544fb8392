/*
 * Shows the menu screen over the host activity's blurred background bitmap and keeps the activity
 * title in sync. onCreateView resolves the title, inflates the layout and caches the AppActivity.
 * onResume reuses both, so it relies on onCreateView having run for the current view.
 * onDestroyView drops the activity reference.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;

/**
 * Menu screen. Its background is the bitmap held in the host AppActivity's blurredBackground, and
 * the activity title is set both on creation and on every resume.
 */
public class MenueFragment extends Fragment {

	private AppActivity activity;
	private String title;

	private String tag = "Menue Fragment";
	private View rootView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared before the base call, which leaves no options menu items on this
		// screen.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		title = getResources().getString(R.string.title_activity_Menue);

		rootView = inflater.inflate(R.layout.menue, null);
		// Without this call, onCreateOptionsMenu above is not invoked for this fragment.
		setHasOptionsMenu(true);

		activity = (AppActivity) getActivity();

		activity.setTitle(title);

		BitmapDrawable bd = new BitmapDrawable(activity.getResources(),
				activity.blurredBackground);
		rootView.setBackground(bd);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.v(tag, "ondestroyview");
		activity = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set again on every resume, so it comes back when the fragment returns to
		// the front after another screen changed it.
		activity.setTitle(title);
		Log.v(tag, "set actionbartitle to: " + title);
	}
}
