/*
 * Downloads the coupon image for one offer id off the main thread and hands it to the owning
 * CouponFragment. doInBackground calls loadImage, which reuses the owner's cached bitmap or
 * requests the image using the offer id, the device id and an MD5 checksum. onPostExecute passes
 * the result to showImage, which either shows and caches it on the owner or shows the connection
 * error.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.UrlUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class CouponImageTask extends AsyncTask<Integer, Void, Bitmap> {
    final CouponFragment owner;

    CouponImageTask(CouponFragment couponFragment) {
        this.owner = couponFragment;
    }

    protected Bitmap loadImage(Integer... params) {
        // A cached bitmap is returned without any network call, and showImage then sets it again.
        if (this.owner.bitmap != null) {
            return this.owner.bitmap;
        }
        int couponId = params[0];
        Bitmap bitmap = null;
        try {
            String useridobf = ApplicationData.getUdid();
            // checksum over offer id, device id and the shared salt
            String checksum = UrlUtil.md5Hex(couponId + "." + useridobf + ".CHECKSUM_SALT");
            URL url = new URL("http://api.example/app/couponimg/" + couponId + "/" + useridobf + "/" + checksum + "/android");
            Log.v(this.owner.tag, "coupon address http://api.example/app/couponimg/" + couponId + "/" + useridobf + "/" + checksum + "/android");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // decodeStream gives null when the body is not a decodable image, and a caught
            // exception also leaves null, so both cases end in the connection error.
            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(con.getInputStream()));
            con.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return bitmap;
    }

    protected void showImage(Bitmap image) {
        if (image == null) {
            // on the main thread: a view may not be changed from the background
            this.owner.showConnectionError();
            return;
        }
        this.owner.setImage(image);
        this.owner.bitmap = image;
    }

    @Override
    protected Bitmap doInBackground(Integer... input) {
        return loadImage(input);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showImage(result);
    }
}
