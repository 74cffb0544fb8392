/*
 * Holds a brand's id, title, logo and deleted flag, and toString returns the title.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

public class Brand {
	private int brandId;
	private String title;
	private boolean deleted;
	private String logo;
	
	
	/**
	 * deleted stays false with this constructor.
	 */
	public Brand(int brandId, String title, String logo) {
		this.brandId = brandId;
		this.title = title;
		this.logo = logo;
	}
	public Brand(int brandId, String title,boolean deleted, String logo) {
		this.brandId = brandId;
		this.title = title;
		this.deleted = deleted;
		this.logo = logo;
	}
	
	public boolean isDeleted() {
		return deleted;
	}
	public int getBrandId() {
		return brandId;
	}

	
	public String getLogo() {
		return logo;
	}

	
	public String getTitle() {
		return title;
	}


	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}
	
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	
	public void setLogo(String logo) {
		this.logo = logo;
	}

	
	public void setTitle(String title) {
		this.title = title;
	}
	@Override
	public String toString() {
		return title;
	}
	
	
}
