package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.mivitra.stubs.host.ShadowFusedLocationProviderClient;

import java.security.Permission;

import org.junit.Test;

/** The location permission, the providers, mock locations and the fused fixes of a driver at work. */
public class LocationTest extends AppHostTest {

    @Test
    public void fixesPermissionProvidersAndMockLocationsLeadWhereTheCodeSends() throws Exception {
        Activity main = signedInWithCar();
        fix(50, false);
        assertTrue(host.runUntil(() -> host.visibleTexts().contains("GPS: Weak"), 5000));

        LocationManager manager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertTrue(host.runUntil(() -> shadowOf(main).getLastIntentSenderRequest() != null, 5000));
        assertEquals(1170, shadowOf(main).getLastIntentSenderRequest().requestCode);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The next time the screen comes back, the service's last fix is checked.
        fix(10, true);
        assertTrue(host.runUntil(() -> !host.visibleTexts().contains("GPS: Weak"), 5000));
        assertTrue(host.visibleTexts().contains("GPS: Strong"));
        host.front().pause().resume();
        host.run(300);
        assertTrue(shows(R.string.error_mock_location));

        // The driver took the permission away meanwhile, and refuses it again: the app ends.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            host.front().pause().resume();
            fail("the app goes on");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(1180, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(main.isFinishing());
    }

    /** The fused location provider reports a fix {@code accuracy} metres wide, from a mock app or not. */
    private void fix(float accuracy, boolean mock) throws Exception {
        Location location = new Location("fused");
        location.setLatitude(39.7991);
        location.setLongitude(-89.6441);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setMock(mock);
        ShadowFusedLocationProviderClient.deliver(location);
    }
}
