/*
 * Wraps a list of product categories as a Releasable; release only drops the reference.
 */
package com.fenrefen.metzingen.metzingenoutlets.loader;

import com.fenrefen.metzingen.metzingenoutlets.model.ProductCategory;

import java.util.List;

public class Subcats implements Releasable {

	private List<ProductCategory> subcats;

	public Subcats() {
	}

	public Subcats(List<ProductCategory> subcats) {
		this.subcats = subcats;
	}

	@Override
	public void release() {
		if (subcats != null) {
			subcats = null;
		}
	}

	public List<ProductCategory> getSubcats() {
		return subcats;
	}

	/**
	 * Returns the titles in list order. It throws NullPointerException after release or when no
	 * list was ever set.
	 */
	public String[] getSubcatsArray() {
		String[] result = new String[subcats.size()];
		int index = 0;
		for (ProductCategory pc: subcats) {
			result[index] = pc.getTitle(); 
			index++;
		}
		return result;
	}
}
