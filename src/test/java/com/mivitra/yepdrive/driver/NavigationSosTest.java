/*
 * Drives an accepted offer from the pickup page into navigation and then on to SOS. The fleet's
 * settings are seeded on the server store first. The Navigate chooser's row 1 is checked as an
 * external ACTION_VIEW intent and row 0 as the in-app NavigationActivity, whose map is polled for
 * a route line, an ETA marker and the passenger's marker. After arrival and pickup, the SOS
 * dialog's police button must start ACTION_CALL and the server must record one fleet alert. The
 * helpers all poll through the host, which pumps the main looper while waiting.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapMarkers;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.mivitra.stubs.server.BookingActions;
import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * From the pickup page to Google Maps, and to the in-app navigation, with the route, the ETA by the car type's
 * factor and the passenger's shared position; on board, SOS alerts the fleet and calls the police of the zone.
 */
public class NavigationSosTest extends AppHostTest {

    @Test
    public void navigationThenSos() throws Exception {
        // The call checked at the end ends in 5550112, not this phoneDefault, so the police number
        // dialled here is not taken from this default.
        Map<String, Object> sos = new LinkedHashMap<>();
        sos.put("driver", true);
        sos.put("phoneDefault", "5550911");
        server.getStore().getFleet("cityfleet").settings.put("SOS", sos);
        server.getStore().getFleet("cityfleet").settings.put("multipleOptions", 1);
        signedInWithCar();
        // The driver stands here, so the maps intent's saddr is this point with trailing zeros
        // dropped (39.7990 becomes 39.799); daddr is the booking's pickup.
        locate(39.7990, -89.6440);
        FleetStore.Booking booking = server.getStore().getBooking(offer());
        // Accepting is done once the Arrived button shows, which means the pickup page is in
        // front.
        tap(R.id.btnAcceptJob, false, () -> showsView(R.id.btnArrived));

        // Row 1 hands the route to another app, so it can only be seen as a started intent, not as
        // a screen.
        navigateWith(1);
        Intent maps = startedIntent();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertTrue(maps.getData().toString().contains("saddr=39.799,-89.644&daddr=39.805,-89.65"));
        navigateWith(0);
        // Row 0 stays inside the app and opens NavigationActivity.
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof NavigationActivity, 10000));
        GoogleMap map = map();
        // The ETA marker is checked only after a route line exists, because the 2 minutes come
        // from that route's duration.
        assertTrue(host.runUntil(() -> !MapMarkers.linesOf(map).isEmpty(), 10000));
        // The car's ETA: the 84 s route to the pickup times the city fleet's Sedan factor, 1.5 (at 1.0: 1 minute).
        assertTrue(host.runUntil(() -> titled(map, host.app.getString(R.string.format_mins, 2)), 5000));
        // The marker must sit within 1e-6 degrees of the shared point, so it is placed at the
        // passenger's exact position.
        assertTrue(BookingActions.passengerSharesLocation(server, booking.bookId, 39.8052, -89.6503));
        assertTrue(host.runUntil(() -> marksAt(map, 39.8052, -89.6503), 5000));
        host.frontActivity().onBackPressed();

        // Moving the driver onto the pickup point (39.805, -89.65) lets the pickup page offer
        // Arrived again after the back press.
        locate(39.8050, -89.6500);
        host.runUntil(() -> showsView(R.id.btnArrived), 10000);
        tap(R.id.btnArrived, false, () -> booking.arrived);
        tap(R.id.btnPickUp, true, () -> showsView(R.id.tvDrop));
        // ACTION_CALL needs CALL_PHONE, so the permission is granted before SOS is tapped.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        tap(R.id.btnSOS, false, () -> dialogShows() && ShadowDialog.getLatestDialog().findViewById(R.id.btnCallPolice) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCallPolice).performClick();
        Intent call = startedIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getData().toString().endsWith("5550112"));
        assertTrue(host.runUntil(() -> booking.sosAlerts.size() == 1, 10000));
    }

    /** Taps Navigate on the pickup page and picks the chooser's row {@code option}. */
    private void navigateWith(int option) throws Exception {
        // The dialog shown before the tap is kept so the wait ends only when a new chooser
        // appears.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        tap(R.id.btnNavigation, false, () -> ShadowDialog.getLatestDialog() != before);
        // The chooser is a support AlertDialog, so its rows are clicked through the shadow of its
        // ListView.
        shadowOf(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(option);
    }

    /** The next intent the app starts for another app (the host carries out only the app's own screens). */
    private Intent startedIntent() throws Exception {
        Intent intent = null;
        // Each 20 ms pass idles the main looper and then takes the next intent the app started;
        // this returns null if nothing starts within 10 s of wall time.
        for (long end = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(host.app).getNextStartedActivity();
        }
        return intent;
    }

    private GoogleMap map() throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        // getMapAsync is called again on every poll until a callback has filled the one-slot
        // array, which the lambda needs because it cannot assign a local; this returns null after
        // 10 s.
        host.runUntil(() -> {
            for (Fragment fragment : ((FragmentActivity) host.frontActivity()).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SupportMapFragment) {
                    ((SupportMapFragment) fragment).getMapAsync(ready -> map[0] = ready);
                }
            }
            return map[0] != null;
        }, 10000);
        return map[0];
    }

    /**
     * A marker matches only when its title equals the text exactly, such as the formatted "2 mins"
     * string.
     */
    private static boolean titled(GoogleMap map, String title) {
        for (Marker marker : MapMarkers.of(map)) {
            if (title.equals(marker.getTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both coordinates must lie within 1e-6 degrees, which is close enough to treat a marker
     * placed at the shared point as equal to it.
     */
    private static boolean marksAt(GoogleMap map, double latitude, double longitude) {
        for (Marker marker : MapMarkers.of(map)) {
            if (Math.abs(marker.getPosition().latitude - latitude) < 1e-6 && Math.abs(marker.getPosition().longitude - longitude) < 1e-6) {
                return true;
            }
        }
        return false;
    }
}
