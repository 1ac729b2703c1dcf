/*
 * Stand-in for the Play services app, which these machines lack: it keeps the PendingIntents the app asks
 * fused location updates with, and deliver() fires them with a fix, as the fused location provider does.
 */
package com.mivitra.stubs.host;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = FusedLocationProviderClient.class, isInAndroidSdk = false)
public class ShadowFusedLocationProviderClient {

    private static final Set<PendingIntent> requests = new LinkedHashSet<>();

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent callback) {
        requests.add(callback);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(PendingIntent callback) {
        requests.remove(callback);
        return Tasks.forResult(null);
    }

    /** A new fix: each app's request gets it. */
    public static void deliver(Location location) throws PendingIntent.CanceledException {
        for (PendingIntent request : requests) {
            request.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(
                    "com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location))));
        }
    }

    @Resetter
    public static void reset() {
        requests.clear();
    }
}
