/*
 * Shared caching logic for loaders whose results implement Releasable. The current result is held
 * in result and redelivered on restart. It is released when replaced, when the loader resets, or
 * when a cancelled load still produces one. Subclasses implement loadInBackground, read requestUrl
 * and store failures in exception.
 */
package com.fenrefen.metzingen.metzingenoutlets.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

public abstract class BaseLoader extends AsyncTaskLoader<Releasable> {

	protected Releasable result;
	protected String requestUrl;
	protected Exception exception;

	public BaseLoader(Context context) {
		super(context);
	}
	
	public void handleCanceled(Releasable result) {
        super.onCanceled(result);
        // a load cancelled before it ran hands over no result
        if (result != null) {
            this.releaseResult(result);
        }
	}
	
	/**
	 * Swaps in the new result and delivers it only when started and not null. It then releases the
	 * previous result unless it is the same object. onStartLoading passes the cached result
	 * itself, so a redelivery releases nothing.
	 */
	public void setResult(Releasable data) {
		if (this.isReset() && this.result != null) {
			this.releaseResult(this.result);
		}
		Releasable oldResult = this.result;
		this.result = data;
		if (this.isStarted() && data != null) {
			super.deliverResult(data);
		} 
		if (oldResult != null && oldResult != data) {
			this.releaseResult(oldResult);
		}
	}

    protected void releaseResult(Releasable result) {
		result.release();
		Log.v("MyAsyncTaskLoader", "released resources"+result);
	}
    
    @Override
    public void deliverResult(Releasable result) {
		this.setResult(result);
	}
    
    public Exception getException() {
		return exception;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

    @Override
    public void onCanceled(Releasable result) {
            this.handleCanceled(result);
    }

    @Override
    protected void onReset() {
            // Cancels first, so a load still running ends in onCanceled, which releases its
            // result, instead of refilling the cache.
            onStopLoading();

            if (this.result != null) {
                    this.releaseResult(result);
                    this.result = null;
            }
    }

    @Override
    protected void onStartLoading() {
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
