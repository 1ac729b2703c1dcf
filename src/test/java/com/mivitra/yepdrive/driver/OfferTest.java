/*
 * Checks that offers are queued, not stacked. After sign-in and a location fix, a first offer must
 * reach the app and show its countdown and pickup address. A second offer must leave that same
 * activity in front. Deny must mark the first booking denied on the server, drop it locally and
 * open a new RequestActivity for the second. Accepting that one books it and opens its pickup
 * page.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;

import org.junit.Test;

import unnamed.LocalDataStore;

/**
 * The stand-in's offer shows with its countdown; a second offer waits its turn; Deny drops the
 * first and the second opens; Accept takes it to its pickup page.
 */
public class OfferTest extends AppHostTest {

    @Test
    public void offerIsDeniedThenTheQueuedOneAccepted() throws Exception {
        signedInWithCar();
        locate(39.8050, -89.6500);
        FleetStore.Booking denied = server.getStore().getBooking(offer());
        // received is set on the server's booking once the app has taken the offer, so the screen
        // is read only after that.
        assertTrue(host.runUntil(() -> denied.received, 5000));
        assertFalse(((TextView) host.frontActivity().findViewById(R.id.tvCountDown)).getText().toString().isEmpty());
        assertTrue(host.visibleTexts().contains("Central Station, 200 Union Avenue"));

        Activity first = host.frontActivity();
        FleetStore.Booking accepted = server.getStore().getBooking(offer());
        // After 500 ms with the second offer pending, the same activity instance must still be in
        // front, which shows the second offer waits its turn.
        host.run(500);
        assertSame(first, host.frontActivity());

        // The first screen is itself a RequestActivity, so the wait also needs a different
        // instance in front.
        tap(R.id.btnNoThanksRequest, false, () -> host.frontActivity() instanceof RequestActivity && host.frontActivity() != first);
        assertEquals("denied", denied.status);
        // A denied offer leaves nothing in the local store.
        assertNull(LocalDataStore.getInstance(host.app).getBooking(denied.bookId));
        assertEquals(accepted.bookId, ((RequestActivity) host.frontActivity()).getBookId());

        tap(R.id.btnAcceptJob, false, () -> showsView(R.id.btnArrived));
        assertEquals("booked", accepted.status);
        assertTrue(host.visibleTexts().contains("Paula Rider"));
    }
}
