/*
 * Reads product categories on a background thread from the local database through the
 * DatabaseHandler singleton. The list is cached and redelivered on restart without another query.
 * Results pass through setCategories, which stores them and delivers only while started. Stop and
 * reset cancel the running load, and reset also drops the cache; nothing is released as BaseLoader
 * does.
 */
package com.fenrefen.metzingen.metzingenoutlets.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.fenrefen.metzingen.metzingenoutlets.model.ProductCategory;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;

import java.util.List;

public class ProductCategoryLoader extends AsyncTaskLoader<List<ProductCategory>> {

	private List<ProductCategory> categories;

	public ProductCategoryLoader(Context context) {
		super(context);
	}

	public List<ProductCategory> loadCategories() {
		// The handler is initialised with the loader's context before each query.
		DatabaseHandler handler = DatabaseHandler.getInstance();
		handler.initialize(this.getContext());
		return handler.getProductCategorys();
	}

	public void handleCanceled(List<ProductCategory> categories) {
		super.onCanceled(categories);
	}

	public void setCategories(List<ProductCategory> categories) {
		if (this.isReset() && this.categories != null) {
			this.categories = null;
		}

		this.categories = categories;

		if (this.isStarted()) {
			super.deliverResult(categories);
		}
	}

	@Override
	public void deliverResult(List<ProductCategory> categories) {
		this.setCategories(categories);
	}
	
	@Override
	public List<ProductCategory> loadInBackground() {
		return loadCategories();
	}

	@Override
	public void onCanceled(List<ProductCategory> categories) {
		handleCanceled(categories);
	}

	@Override
	protected void onReset() {
		onStopLoading();

		if (categories != null) {
			categories = null;
		}
	}

	@Override
	protected void onStartLoading() {
		// A cached list is redelivered at once; only an empty cache starts a database read.
		if (categories != null) {
			setCategories(categories);
		} else {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
}
