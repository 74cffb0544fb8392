/*
 * Downloads and parses an address list from requestUrl on a background thread. The last list is
 * cached, so a restarted loader redelivers it instead of fetching again. Results go through
 * setResult, which stores them and hands them on only while the loader is started. Stop and reset
 * cancel any running load, and reset also drops the cache. Call setRequestUrl before the first
 * load.
 */
package com.fenrefen.metzingen.metzingenoutlets.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.fenrefen.metzingen.metzingenoutlets.model.Address;
import com.fenrefen.metzingen.metzingenoutlets.util.OutletJsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class AddressListLoader extends AsyncTaskLoader<List<Address>>  {

	private List<Address> result;
	protected String requestUrl;
	protected Exception exception;

	public AddressListLoader(Context context) {
		super(context);
	}
	
	/**
	 * On any IOException, including a malformed URL, returns null and keeps the error in exception
	 * for callers to inspect.
	 */
	public List<Address> loadAddressList() {
        Log.v("AddressListLoader", "task do in background");
    	OutletJsonParser parser = new OutletJsonParser(getContext());
        List<Address> data = null;
        try {
        	URL url = new URL(this.requestUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        data = parser.parseAddresses(new BufferedInputStream(urlConnection.getInputStream()));
	        urlConnection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			this.exception = e;
		}
    	return data;
	}

	public void handleCanceled(List<Address> addresses) {
        super.onCanceled(addresses);
	}
	
	/**
	 * Every delivery, from the background load or a cached redelivery, passes through here, so the
	 * cache holds the latest list even while stopped.
	 */
	public void setResult(List<Address> data) {
		if (this.isReset() && this.result != null) this.result = null;
		this.result = data;
		if (this.isStarted()) super.deliverResult(data); 
	}

	@Override
	public void deliverResult(List<Address> result) {
	   this.setResult(result);
	}

    public Exception getException() {
		return exception;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

    @Override
    public List<Address> loadInBackground() {
            return this.loadAddressList();
    }

    @Override
    public void onCanceled(List<Address> addresses) {
            this.handleCanceled(addresses);
    }

    @Override
    protected void onReset() {
            onStopLoading();

            if (this.result != null) {
                    this.result = null;
            }
    }

    @Override
    protected void onStartLoading() {
            // A cached list is redelivered without network access; only an empty cache starts a
            // fetch.
            if (this.result != null) {
                    setResult(result);
            } else {
                    forceLoad();
            }
    }

    @Override
    protected void onStopLoading() {
            cancelLoad();
    }

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
}
