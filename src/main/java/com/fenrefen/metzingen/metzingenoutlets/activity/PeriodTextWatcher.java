/*
 * Text watcher that parses the field's whole text as an int after every edit. The result goes into
 * a static field, so it outlives the activity and is shared by every tracker screen.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Writes the period typed in editTextPeriod into LocationTrackerActivity.periodMillis.
 */
class PeriodTextWatcher implements TextWatcher {
	final LocationTrackerActivity trackerActivity;

	PeriodTextWatcher(final LocationTrackerActivity trackerActivity) {
		this.trackerActivity = trackerActivity;
	}

	@Override
	public void afterTextChanged(final Editable s) {
		try {
			// Typing "6" and then "60000" stores 6 and then 60000. Input such as "6x", an empty
			// field or a number beyond int range throws and is caught. The value has no range
			// check, so 0 or a negative number is stored as typed.
			LocationTrackerActivity.periodMillis = Integer.parseInt(s.toString());
		} catch (NumberFormatException e) {
			// not a number (yet): keep the last period
		}
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}
}
