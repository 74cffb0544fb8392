/*
 * A list row that loads its own image through a Loader and shows a progress bar until the image
 * arrives. The row acts only on the loader whose ID equals the position given to setPosition.
 * onCreateLoader builds an image loader for that ID from the bundle's "url". When that loader
 * finishes, the bitmap is written to the cache and shown. Resetting the loader clears the image
 * and shows the progress bar again.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.loader.OfferImageLoader;
import com.fenrefen.metzingen.metzingenoutlets.loader.OfferListLoaderResult;
import com.fenrefen.metzingen.metzingenoutlets.loader.Releasable;
import com.fenrefen.metzingen.metzingenoutlets.util.CacheFileManager;

public class OfferListEntry extends FrameLayout implements LoaderManager.LoaderCallbacks {

    ImageView image;
    int position;


    ProgressBar progressBar;
    String imageUrl;

    public void handleLoadResult(Loader loader, Releasable data) {
        image = (ImageView) findViewById(R.id.offerEntry_image);
        progressBar = (ProgressBar) findViewById(R.id.offerProgressBar);

        // Results from any loader whose ID differs from this row's position are ignored.
        if (loader.getId() == position) {
            if (((OfferImageLoader) loader).getException() != null) {
                Toast.makeText(getContext(), "Failed loading image at position: " + position, Toast.LENGTH_SHORT).show();
            } else {
                Bitmap bitmap = ((OfferListLoaderResult) data).getImage();
                // A null bitmap with no exception leaves the image and the progress bar as they
                // were.
                if (bitmap != null) {
                    // The bitmap is cached under imageUrl before it is shown; a failed write is
                    // only logged, and the image is still displayed.
                    boolean result = CacheFileManager.saveBitmap(getContext(), bitmap, this.imageUrl);
                    Log.v("OfferListEntry", "write to cache successful=? " + result);
                    image.setImageBitmap(bitmap);
                    image.setVisibility(VISIBLE);
                    progressBar.setVisibility(INVISIBLE);
                }
            }
        }
    }

    public OfferListEntry(Context context) {
        super(context);
    }

    public OfferListEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        Loader loader = null;
        // Returns null for any other ID; for this row's own ID the bundle must hold the image
        // address under "url".
        if (i == position) {
            loader = new OfferImageLoader(getContext());
            ((OfferImageLoader) loader).setRequestUrl(bundle.getString("url"));
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (Releasable) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Log.v("OfferListEntry", "onloaderreset: " + loader.getId());
        if (loader.getId() == position) {
            image.setImageBitmap(null);
            image.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Needs image, which is set in onFinishInflate, so call this only on an inflated row.
     */
    public void setDummyImage(Context context) {
        image.setImageDrawable(context.getResources().getDrawable(R.drawable.no_image_liste));
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.image = (ImageView) findViewById(R.id.offerEntry_image);
        this.progressBar = (ProgressBar) findViewById(R.id.offerProgressBar);
        // The progress bar starts hidden, and onLoaderReset makes it visible.
        this.progressBar.setVisibility(INVISIBLE);
    }
}
