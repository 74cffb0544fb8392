package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/**
 * Choice of {show_route, start_navigation} for a target: item 0 shows the route to it, item 1
 * starts turn-by-turn navigation to it.
 */
public class NavigationChoiceListener implements DialogInterface.OnClickListener {
    final Context context;
    final LatLng target;

    public NavigationChoiceListener(Context context, LatLng target) {
        this.context = context;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String uri = which == 0 ? "http://maps.google.com/maps?daddr=" : "google.navigation:q=";
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(uri + target.latitude + "," + target.longitude)));
    }
}
