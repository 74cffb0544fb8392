/*
 * Plain record of a beacon's id, major and minor numbers plus an aid and welcome and delete flags.
 * Values are set at construction and read through getters only.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

public class Beacon2 {

	
	private int id=0;
	private int major=0;;
	private int minor=0;
	/**
	 * The same value for every instance, because no constructor or setter changes it.
	 */
	private String uuid="0F37F27C-949E-4E6D-8733-4A4F380906EF";
	private int aid=0;
	private boolean delete=false;
	private boolean welcome=false;
	
	

	

	/**
	 * Leaves aid at 0 and welcome false.
	 */
	public Beacon2(int id, int major, int minor) { 
		this.id = id;
		this.major = major;
		this.minor = minor;
		this.delete = false;
	}
	
	
	
	public Beacon2(int id, int major, int minor, int aid, boolean welcome, boolean delete) {
		this.id = id;
		this.major = major;
		this.minor = minor;
		this.delete = delete;
		this.welcome = welcome;
		this.aid = aid;
	}



	public int getAid() {
		return aid;
	}
	
	

	public boolean getDelete() {
		return delete;
	}

	public int getId() {
		return id;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	

	public String getUuid() {
		return uuid;
	}

	public boolean getWelcome() {
		return welcome;
	}

	
	/**
	 * Shows only id, major and minor, under the label MyBeacon.
	 */
	@Override
	public String toString() {
		return "MyBeacon [id=" + id + ", major=" + major + ", minor=" + minor + "]";
	}

}
