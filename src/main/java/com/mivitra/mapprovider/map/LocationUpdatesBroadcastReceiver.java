/*
 * Receives location-update broadcasts and relays them inside the process. When the intent's action
 * is location.update.action.PROCESS_UPDATES and it carries a LocationResult, the result's last
 * location is re-sent as a local broadcast with action com.qup.apps.broadcast under the extra
 * com.qup.apps.location. A null intent, any other action, or an intent without a result is
 * ignored.
 */
package com.mivitra.mapprovider.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationResult;

import kotlin.jvm.internal.Intrinsics;

public final class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        if (intent != null) {
            String action = intent.getAction();
            if (Intrinsics.areEqual("location.update.action.PROCESS_UPDATES", action)) {
                LocationResult result = com.google.android.gms.location.LocationResult.extractResult(intent);
                if (result != null) {
                    Intent broadcastIntent = new Intent("com.qup.apps.broadcast");
                    broadcastIntent.putExtra("com.qup.apps.location", (Parcelable) result.getLastLocation());
                    // LocalBroadcastManager delivers only to receivers registered with it in this
                    // app's process, so listeners must register there for this action.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                    return;
                }
                return;
            }
        }
    }
}
