/*
 * Dialog button handler that opens the app's store page through a market URI. It shows a toast
 * when the package lookup or the launch fails. It then records the installed version code as the
 * one whose update prompt was shown, and cancels the dialog.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

class RateAppClickListener implements DialogInterface.OnClickListener {
    final AppActivity activity;

    RateAppClickListener(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.failed_launching_market, Toast.LENGTH_LONG).show();
        }

        // The installed package name becomes the id query parameter of the market details URI.
        Uri uri = Uri.parse("market://details?id=" + packageInfo.packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(activity, R.string.failed_launching_market, Toast.LENGTH_LONG).show();
        }

        // The current version code is recorded whether or not the store page opened.
        ApplicationData.setUpdateShown(activity, ApplicationData.getVersionCode(activity));

        dialog.cancel();
    }
}
