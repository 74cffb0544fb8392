/*
 * Holds a loader result, either a shop address or a list of bitmaps. release frees it by recycling
 * every bitmap and dropping all references.
 */
package com.fenrefen.metzingen.metzingenoutlets.loader;

import android.graphics.Bitmap;

import com.fenrefen.metzingen.metzingenoutlets.model.ShopAddress;

import java.util.List;

public class LoadedData implements Releasable {

	private List<Bitmap> images;
	private Bitmap image;
	private ShopAddress address;

	public LoadedData(ShopAddress address) {
		this.address = address;
	}
	
	public LoadedData(List<Bitmap> images) {
		this.images = images;
	}

	@Override
	public void release() {
		if (image != null) {
			image.recycle();
			image = null;
		}
		if (images != null) {
			for (Bitmap b: images) {
				b.recycle();
			}
			images.clear();
			images = null;
		}
		address = null;
	}

	public ShopAddress getAddress() {
		return address;
	}

	public Bitmap getImage() {
		return image;
	}

	public List<Bitmap> getImages() {
		return images;
	}
}
