package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;

import org.junit.Test;

import unnamed.LocalDataStore;

/** Job 15: the stand-in's offer shows with its countdown; Deny drops it, Accept of the next opens its pickup page. */
public class OfferTest extends AppHostTest {

    @Test
    public void offerIsDeniedThenTheNextAccepted() throws Exception {
        signedInWithCar();
        FleetStore.Booking denied = server.getStore().getBooking(offer());
        assertTrue(host.runUntil(() -> denied.received, 5000));
        assertFalse(((TextView) host.frontActivity().findViewById(R.id.tvCountDown)).getText().toString().isEmpty());
        assertTrue(host.visibleTexts().contains("Central Station, 200 Union Avenue"));

        tap(R.id.btnNoThanksRequest, false, () -> host.frontActivity() instanceof QUpMainActivity);
        assertEquals("denied", denied.status);
        assertNull(LocalDataStore.getInstance(host.app).getBooking(denied.bookId));

        FleetStore.Booking accepted = server.getStore().getBooking(offer());
        tap(R.id.btnAcceptJob, false, () -> showsView(R.id.btnArrived));
        assertEquals("booked", accepted.status);
        assertTrue(host.visibleTexts().contains("Paula Rider"));
    }
}
