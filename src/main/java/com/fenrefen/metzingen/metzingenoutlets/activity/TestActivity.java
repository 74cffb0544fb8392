/*
 * Title screen that opens AppActivity on a chosen tab: each click handler passes its own
 * defaultTab extra of brands, favorites, offers, products or service. onCreate initializes
 * DatabaseHandler and stores the device UUID in ApplicationData before any handler can run.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.DeviceUuidFactory;

@Deprecated
public class TestActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_screen);

        DatabaseHandler.getInstance().initialize(this);
        ApplicationData.setUdid(new DeviceUuidFactory(this).getDeviceUuid());
    }

    /**
     * The View parameter matches the signature a layout's android:onClick attribute requires, and
     * the same holds for the handlers below.
     */
    public void onBrandsClick(View v) {
        Intent intent = new Intent(this, AppActivity.class);
        intent.putExtra("defaultTab", "brands");
        startActivity(intent);
    }

    public void onFavoritesClick(View v) {
        Intent intent = new Intent(this, AppActivity.class);
        intent.putExtra("defaultTab", "favorites");
        startActivity(intent);
    }

    public void onOffersClick(View v) {
        Intent intent = new Intent(this, AppActivity.class);
        intent.putExtra("defaultTab", "offers");
        startActivity(intent);
    }

    public void onProductsClick(View v) {
        Intent intent = new Intent(this, AppActivity.class);
        intent.putExtra("defaultTab", "products");
        startActivity(intent);
    }

    public void onServiceClick(View v) {
        Intent intent = new Intent(this, AppActivity.class);
        intent.putExtra("defaultTab", "service");
        startActivity(intent);
    }
}
