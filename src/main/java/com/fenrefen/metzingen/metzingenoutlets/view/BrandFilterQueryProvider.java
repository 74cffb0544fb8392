/*
 * Answers the brand grid's filter requests by running a brand search through the DatabaseHandler
 * singleton and storing the result in the fragment's brandsCursor. If the search throws, the error
 * is logged and the fragment's previous cursor is returned.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.database.Cursor;
import android.util.Log;
import android.widget.FilterQueryProvider;

import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;

class BrandFilterQueryProvider implements FilterQueryProvider{

	final BrandListingFragment fragment;

	BrandFilterQueryProvider(BrandListingFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public Cursor runQuery(CharSequence constraint) {

		try{
			DatabaseHandler dbHandler = DatabaseHandler.getInstance();
			fragment.brandsCursor = dbHandler.searchBrands(constraint + "");
			Log.v(fragment.TAG, "runQuery constraint:"+ constraint);
		} catch (Exception e) {
			Log.e(fragment.TAG,"BrandList: DB Connection Error: "+ e);		  
		}
		return fragment.brandsCursor;
	}

}
