/*
 * Holds one title of a product in one language, keyed by product id and a language string.
 * toString returns the title alone.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

public class ProductTitle {
	
	private int productId;
	private String lang;
	private String title;
	
	
	public ProductTitle(int productId, String lang, String title) {
		this.productId = productId;
		this.lang = lang;
		this.title = title;
	}

	
	public String getLang() {
		return lang;
	}

	public int getProductId() {
		return productId;
	}

	public String getTitle() {
		return title;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	
	@Override
	public String toString(){
		return title;
	}
}
