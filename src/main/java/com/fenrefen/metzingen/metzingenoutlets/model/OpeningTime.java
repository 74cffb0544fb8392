package com.fenrefen.metzingen.metzingenoutlets.model;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;

/**
 * This class refers to a single OpeningTime entry: a range of days and a
 * range of hours.
 */
public class OpeningTime {
	private int dayFrom;
	private int dayTo;
	private String hoursFrom;
	private String hoursTo;

	/**
	 * 
	 * @param dayFrom
	 *            1 corresponds to monday, 7 corresponds to sunday
	 * @param dayTo
	 *            when < 1, OpeningTime should not be a range
	 * @param hoursFrom
	 *            opening hour
	 * @param hoursTo
	 *            closing hour
	 */
	public OpeningTime(int dayFrom, int dayTo, String hoursFrom, String hoursTo) {
		super();
		this.dayFrom = dayFrom;
		this.dayTo = dayTo;
		this.hoursFrom = hoursFrom;
		this.hoursTo = hoursTo;
	}

	/**
	 * Short names for 1 to 7. Any other index yields "UNKNOWN" rather than throwing.
	 */
	public String shortDayName(int dayIndex) {
		String day;
		switch (dayIndex) {
		case 1:
			day = "Mo";
			break;
		case 2:
			day = "Di";
			break;
		case 3:
			day = "Mi";
			break;
		case 4:
			day = "Do";
			break;
		case 5:
			day = "Fr";
			break;
		case 6:
			day = "Sa";
			break;
		case 7:
			day = "So";
			break;
		default:
			day = "UNKNOWN";
			break;
		}
		return day;
	}
	
	
	
	/**
	 * An index outside 1 to 7 returns "".
	 */
	public String localizedDayName(AppActivity appActivity, int dayIndex) {
		String day = "";
		switch (dayIndex) {
		case 1:
			day = appActivity.getResources().getString(R.string.day_1);
			break;
		case 2:
			day = appActivity.getResources().getString(R.string.day_2);
			break;
		case 3:
			day = appActivity.getResources().getString(R.string.day_3);
			break;
		case 4:
			day = appActivity.getResources().getString(R.string.day_4);
			break;
		case 5:
			day = appActivity.getResources().getString(R.string.day_5);
			break;
		case 6:
			day = appActivity.getResources().getString(R.string.day_6);
			break;
		case 7:
			day = appActivity.getResources().getString(R.string.day_7);
			break;
			
		}
		return day;
	}

	/**
	 * A dayTo outside 1 to 7 means a single day: (1,0) gives only day_1's text, while (1,5) gives
	 * day_1 + " - " + day_5.
	 */
	public String describeDays(AppActivity c) {
		String days = localizedDayName(c,dayFrom); // "[x..x]"
		if (dayTo >= 1 && dayTo <= 7) {
			days += " - "+localizedDayName(c,dayTo);
		}
		return days;
	}

	/**
	 * Same rule with short names: (1,5) gives "Mo - Fr" and (6,0) gives "Sa".
	 */
	public String getOpeningDays() {
		String days = shortDayName(dayFrom); // "[x..x]"
		if (dayTo >= 1 && dayTo <= 7)
			days += " - " + shortDayName(dayTo); // "[x..y]"
		return days;
	}

	public String getOpeningHours() {
		return hoursFrom + " - " + hoursTo;
	}

	/**
	 * returns a textual description of this OpeningTime entry
	 */
	@Override
	public String toString() {

		String desc = shortDayName(dayFrom); // "[x..x]"
		if (dayTo >= 1 && dayTo <= 7)
			desc += "-" + shortDayName(dayTo); // "[x..y]"
		// "&nbsp;" keeps days and hours together in HTML. For example, (1,5,"10:00","20:00") gives
		// "Mo-Fr&nbsp;10:00 - 20:00", with no spaces around the day dash.
		desc += "&nbsp;" + hoursFrom + " - " + hoursTo;
		return desc;
	}
}
