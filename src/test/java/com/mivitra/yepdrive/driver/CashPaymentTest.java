/*
 * Drives one dropped-off trip from its receipt back to the main screen and checks the server's
 * records at each step. Another fleet's receipt settings are copied in first. Then the track log's
 * map markers are checked against the stored way points, and the sub-total dialog's fee rows are
 * checked. A cash payment is checked against the stored receipt, a drawn stroke is saved as the
 * signature, and the rating is refused until a comment is added. The main activity, the booking
 * and its receipt are shared by every step, so order matters: each step starts from the screen the
 * one before left in front.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.model.LatLng;
import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxidriver.client.feature.receipt.SignatureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.LocalDataStore;

/**
 * A dropped-off trip's receipt replays the trip's track on the map and,
 * in a fleet with tax, toll, other fees, rush hour and heavy traffic, with a typed fare, toll and
 * tip, is paid in cash; the completed screen mails the receipt, the passenger signs, the driver rates.
 */
public class CashPaymentTest extends AppHostTest {

    @Test
    public void receiptIsPaidInCashThenSignedAndRated() throws Exception {
        // Gives cityfleet the receipt settings of airportfleet (putAll overwrites keys both have);
        // the toll, fee and total checks below depend on them.
        server.getStore().getFleet("cityfleet").receiptSettings.putAll(server.getStore().getFleet("airportfleet").receiptSettings);
        Activity main = droppedOff();
        FleetStore.Booking booking = offered();
        main.findViewById(R.id.actionNoShow).performClick();
        host.run(200);
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.btnTrackLog).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof NavigationActivity, 5000));
        host.run(1000);
        // The way points stored locally for the booking are the expected track; the size check
        // keeps an empty track from passing the loop below with nothing checked.
        List<LatLng> track = LocalDataStore.getInstance(host.app).getListWayPoints(booking.bookId).getTripLocation();
        assertTrue(track.size() > 0);
        List<String> marked = markedPoints(host.frontActivity());
        // Both sides join two doubles with their default text, e.g. 39.805 and -89.65 give
        // "39.805,-89.65", so a point matches only a marker with exactly the same coordinates.
        for (LatLng point : track) {
            assertTrue(marked.contains(point.lat + "," + point.lng));
        }
        host.frontActivity().onBackPressed();
        assertTrue(host.runUntil(() -> host.frontActivity() == main, 5000));

        // The fleet's toll on the receipt; its rush hour, other fees and heavy traffic in the sub-total dialog.
        assertEquals("$1.75", ((EditText) main.findViewById(R.id.tvTollFee)).getText().toString());
        assertTrue(showsView(R.id.rlTollFee));
        main.findViewById(R.id.imEdiSubTotal).performClick();
        host.run(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("$2.00", ((TextView) dialog.findViewById(R.id.tvRushHour)).getText().toString());
        assertTrue(dialog.findViewById(R.id.llHeavyTraffic).isShown() && dialog.findViewById(R.id.llOthersFee).isShown());
        dialog.dismiss();

        // A toll typed after the fare is charged, also while its field still has the focus when Cash is
        // tapped: (19.40 + 2.00 + 1.00) + 10% tax + 2.00 tip + 2.60 toll.
        ((EditText) main.findViewById(R.id.editBasicFare)).setText("19.40");
        ((EditText) main.findViewById(R.id.editTip)).setText("2.00");
        EditText toll = main.findViewById(R.id.tvTollFee);
        // The toll field keeps the focus, so the toll typed next is still in a focused field when
        // Cash is tapped.
        assertTrue(toll.requestFocus());
        toll.setText("2.60");
        host.run(200);

        tap(R.id.btnCash, true, () -> host.frontActivity() instanceof PaymentCompletedActivity);
        String total = ((TextView) main.findViewById(R.id.tvTotalReceipt)).getText().toString();
        assertEquals("$29.24", total);
        FleetStore.Receipt receipt = server.getStore().getReceipt(booking.bookId);
        assertEquals("Cash", receipt.ticket.get("paidBy"));
        double subTotal = ((Number) receipt.ticket.get("subTotal")).doubleValue();
        // Tax is rounded to cents: 22.40 * 10 = 224, / 100.0 = 2.24, so 22.40 + 2.24 + 2 + 2.60 =
        // 29.24; the 0.001 delta absorbs double error.
        assertEquals(subTotal + Math.round(subTotal * 10) / 100.0 + 2 + 2.60, receipt.total, 0.001);
        assertEquals(String.format("$%.2f", receipt.total), total);
        Activity completed = host.frontActivity();
        assertTrue(shows(R.string.you_get_paid_by_cash));
        // The mail goes out after the completed screen opens, so the test waits for the address in
        // the receipt's mailed list.
        assertTrue(host.runUntil(() -> receipt.mailedTo.contains("paula@example.com"), 5000));

        tap(R.id.btnTravelerSignature, false, () -> host.frontActivity() instanceof SignatureActivity);
        Activity signature = host.frontActivity();
        View pad = ((ViewGroup) signature.findViewById(R.id.llSignature)).getChildAt(0);
        // One stroke on the pad: down, move and up share the down time and come 20 ms apart, from
        // (20,20) through (120,80) to (200,60).
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 200, 60, 0));
        tap(R.id.btnSave, false, () -> host.frontActivity() == completed);
        assertTrue(receipt.signature.length() > 0);
        assertTrue(new File(signature.getCacheDir(), booking.bookId).length() > 0);

        ((RadioButton) completed.findViewById(R.id.rbDislike)).setChecked(true);
        // A dislike with no comment: the condition is true at once, so tap returns and the refusal
        // toast is read.
        tap(R.id.btnDone, false, () -> true);
        assertEquals(host.app.getString(R.string.error_input_feed_back), ShadowToast.getTextOfLatestToast());
        ((EditText) completed.findViewById(R.id.edtComment)).setText("Kept the driver waiting");
        tap(R.id.btnDone, false, () -> host.frontActivity() instanceof QUpMainActivity);
        assertTrue(host.runUntil(() -> receipt.liked != null, 5000));
        assertFalse(receipt.liked);
        assertEquals("Kept the driver waiting", receipt.comment);
    }

    /** The points of the markers on the screen's map (the map stand-in keeps its markers). */
    @SuppressWarnings("unchecked")
    private List<String> markedPoints(Activity screen) throws Exception {
        // A one-element array lets the map callback store the map, which a local variable assigned
        // inside a lambda could not.
        GoogleMap[] map = new GoogleMap[1];
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SupportMapFragment) {
                ((SupportMapFragment) fragment).getMapAsync(ready -> map[0] = ready);
            }
        }
        host.runUntil(() -> map[0] != null, 2000);
        // Reads GoogleMap's declared field markers by reflection; getDeclaredField throws
        // NoSuchFieldException if the class has no such field.
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        List<String> points = new ArrayList<>();
        for (Marker marker : (List<Marker>) markers.get(map[0])) {
            points.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        return points;
    }
}
