/*
 * Holds a start and end time in epoch milliseconds and renders them as localized validity text
 * with both dates.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

import android.content.Context;

import com.fenrefen.metzingen.metzingenoutlets.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ValidityPeriod {
	private long timeStart; // in milliseconds
	private long timeEnd;

	public ValidityPeriod(long timeStart, long timeEnd) {
		this.timeStart = timeStart;
		this.timeEnd = timeEnd;
	}

	/**
	 * Formats as day.month.four-digit year in the default time zone. A new formatter on every call
	 * means none is shared between threads, which matters because SimpleDateFormat is not
	 * thread-safe.
	 */
	private static String formatDate(long time) {
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		Date d = new Date(time);
		return format.format(d);
	}

	public String describeValidity(Context context) {
		String text = "";

		// The result is valid_from, start date, valid_until and end date, joined by single spaces.
		text = context.getResources().getString(R.string.valid_from) + " ";

		text += formatDate(timeStart);

		text += " " + context.getResources().getString(R.string.valid_until) + " ";
		text += formatDate(timeEnd);

		return text;
	}

 
	public long getTimeEnd() {
		return timeEnd;
	}
	
	public String getTimeEndString() {
		return formatDate(timeEnd);
	}

	public long getTimeStart() {
		return timeStart;
	}

	public void setTimeEnd(long timeEnd) {
		this.timeEnd = timeEnd;
	}

	public void setTimeStart(long timeStart) {
		this.timeStart = timeStart;
	}


}
