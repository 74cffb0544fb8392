/*
 * Immutable product category with an id, a language, a title and an optional subtitle and image.
 * Every constructor chains to the five-argument one. lang is stored but has no getter.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

public class ProductCategory {

	private int catid;
	private String lang;
	private String title;
	private String subtitle;
	private String image;

	public ProductCategory(int catid, String lang, String title) {
		// Each shorter constructor passes null for what it omits, so getSubtitle and getImage may
		// return null.
		this(catid, lang, title, null, null);
	}

	public ProductCategory(int catid, String lang, String title, String subtitle) {
		this(catid, lang, title, subtitle, null);
	}

	public ProductCategory(int catid, String lang, String title, String subtitle, String image) {
		this.catid = catid;
		this.lang = lang;
		this.title = title;
		this.subtitle = subtitle;
		this.image = image;
	}

	public int getCatId() {
		return catid;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getImage() {
		return image;
	}

	@Override
	public String toString() {
		// Views that display an object through toString, such as ArrayAdapter's default row, show
		// the title. A null title gives null.
		return title;
	}
}
