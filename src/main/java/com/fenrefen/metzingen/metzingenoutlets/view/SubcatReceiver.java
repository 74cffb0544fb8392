/*
 * Broadcast receiver tied to a CategoryFragment; it only logs each received intent under the
 * fragment's categoryTag and changes no state.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class SubcatReceiver extends BroadcastReceiver {
    final CategoryFragment owner;

    SubcatReceiver(CategoryFragment categoryFragment) {
        this.owner = categoryFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(this.owner.categoryTag, "Subcat Reciever :" + intent);
    }
}
