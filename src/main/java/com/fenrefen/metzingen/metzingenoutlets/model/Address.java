/*
 * Holds a place with an id, name and coordinate, plus optional postal info, description, opening
 * times, categories, logo and a provider flag, and builds small HTML snippets from them. The full
 * constructor fills every field. The id/name/coordinate constructor and the Parcel constructor
 * leave the rest null or false. So the opening-time and description helpers only work once the
 * full constructor or the setters have filled their fields.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.geo.Coordinate;

import java.util.List;

public class Address implements Parcelable {
	
	protected String name;
	protected int addressId;
	protected Coordinate coord;
	protected AddressInfo addressInfo;
	protected String description;
	protected boolean provider;
	protected String logo;
	protected OpeningTime[] openingTimes;
	/**
	 * Raw list; this class never reads its elements, it only stores and returns it.
	 */
	protected List categories;
	
	
	public Address(int addressId, String name, String description, Coordinate coord, AddressInfo addressInfo, String logo, OpeningTime[] openingtimes,List categories,boolean provider) {
		this.addressId = addressId;
		this.name = name;
		this.description = description;
		this.coord = coord;
		this.addressInfo = addressInfo;
		this.openingTimes = openingtimes;
		this.provider = provider;
		this.logo = logo;
		this.categories = categories;
	}
	
	
	public Address(int addressId, String name, Coordinate coord) {
		this.addressId = addressId;
		this.name = name;
		this.coord = coord;
	}

	/*
	 * only id, name and coordinate are transferred through a parcel
	 */
	public Address(Parcel p) {
		// Reads in exactly the order writeToParcel writes: int id, string name, then the latitude
		// and longitude floats. Changing either side alone shifts every later value.
		addressId = p.readInt();
		name = p.readString();
		// A new Coordinate starting at 0,0 is needed because the two setters below fill it in
		// place.
		coord = new Coordinate(0.0F, 0.0F);
		coord.setLat(p.readFloat());
		coord.setLon(p.readFloat());
		
	}
	
	
	/**
	 * Joins each entry's localized day range with "<br>" between entries and none after the last,
	 * so an empty array gives "". openingTimes must be set, because the loop reads its length.
	 */
	public String describeOpeningTimes(AppActivity appActivity) {
		String text = "";
		for(int i=0;i<openingTimes.length;i++) {
			text += openingTimes[i].describeDays(appActivity);
			if(i<(openingTimes.length-1))
				text += "<br>";
		}
		return text;
	}
	
	
	public boolean isProvider() {
		return provider;
	}

	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * create a (small) html description of an address
	 */
	public String getAddressDescText() {
		// Example: name N with street S, postcode P and town T gives "<b>N</b><br>S<br/>P T".
		// addressInfo must be set.
		String text = "<b>" + name + "</b><br>";
		text += addressInfo.toString();
		
		return text;
	}

	public int getAddressId() {
		return addressId;
	}

	public AddressInfo getAddressInfo() {
		return addressInfo;
	}

	public List getCategories() {
		return categories;
	}

	public Coordinate getCoord() {
		return coord;
	}

	public String getDescription() {
		return description;
	}

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}
	/**
	 * Short day ranges from getOpeningDays, joined like describeOpeningTimes. It walks the same
	 * array in the same order as getOpeningTimesHours, so the i-th line of both strings describes
	 * the same entry.
	 */
	public String getOpeningTimesDays() {
		String days = "";
		for(int i=0;i<openingTimes.length;i++) {
			days += openingTimes[i].getOpeningDays();
			if(i<(openingTimes.length-1))
				days += "<br>";
		}
		return days;
	}

	public String getOpeningTimesHours() {

		String hours = "";
		for(int i=0;i<openingTimes.length;i++) {
			hours += openingTimes[i].getOpeningHours();
			if(i<(openingTimes.length-1))
				hours += "<br>";
		}
		return hours;
	}
	
	public String getOpeningTimesText() {
		// Fixed heading text, the same for every address.
		return "<b>√ñffnungszeiten</b>";
	}

	public OpeningTime[] getOpeningtimes() {
		return openingTimes;
	}
	
	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public void setAddressInfo(AddressInfo addressInfo) {
		this.addressInfo = addressInfo;
	}

	public void setCoord(Coordinate coord) {
		this.coord = coord;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}


	public void setName(String name) {
		this.name = name;
	}

	public void setOpeningtimes(OpeningTime[] openingtimes) {
		this.openingTimes = openingtimes;
	}

	
	public void setProvider(boolean provider) {
		this.provider = provider;
	}
	
	//Parcelable
	public static final Parcelable.Creator CREATOR = new AddressCreator();
	
	@Override
	public String toString() {
		return name;
	}

	
	/**
	 * Creator behind CREATOR: createFromParcel builds each Address through the Parcel constructor,
	 * and newArray sizes a typed Address array.
	 */
	static class AddressCreator implements Creator {
		@Override
		public Object createFromParcel(Parcel source) {
			return new Address(source);
		}
		@Override
		public Object[] newArray(int size) {
			return new Address[size];
 		}
	}

	/**
	 * Writes only id, name, latitude and longitude, so coord must be non-null here.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.addressId);
		parcel.writeString(this.name);
		parcel.writeFloat(this.coord.getLat());
		parcel.writeFloat(this.coord.getLon());
	}

	
	
}
