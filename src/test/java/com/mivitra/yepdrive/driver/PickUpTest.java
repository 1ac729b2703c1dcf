/*
 * Accepts an offer and walks the pickup page in order. Pick Up before Arrived must show the error
 * and leave the server status at booked. After Arrived, a chat message goes out to the server and
 * a passenger reply comes back into the chat list. Back on the pickup page, Pick Up turns the
 * status to engaged and shows Drop Off.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.mivitra.stubs.server.BookingActions;
import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;

import org.junit.Test;

/** A pickup before arrival is refused; arrive; chat both ways; the passenger on board. */
public class PickUpTest extends AppHostTest {

    @Test
    public void driverArrivesChatsAndPicksUp() throws Exception {
        signedInWithCar();
        locate(39.8050, -89.6500);
        FleetStore.Booking booking = server.getStore().getBooking(offer());
        tap(R.id.btnAcceptJob, false, () -> showsView(R.id.btnArrived));

        // Picking up before arrival is refused with an error, and the server status stays booked.
        tap(R.id.btnPickUp, true, () -> shows(R.string.error_cancel_job));
        assertEquals("booked", booking.status);
        tap(R.id.btnArrived, false, () -> booking.arrived);

        tap(R.id.btnMessage, false, () -> host.frontActivity() instanceof MessagesActivity);
        Activity chat = host.frontActivity();
        ((EditText) chat.findViewById(R.id.edtContentMessage)).setText("At the main entrance");
        // The send counts only once the server has stored the message, so its body can be read
        // back from the booking.
        tap(R.id.btnSendMessage, false, () -> booking.messages.size() == 1);
        assertEquals("At the main entrance", booking.messages.get(0).get("body"));
        assertTrue(BookingActions.passengerSays(server, booking.bookId, "Coming down"));
        // Two rows are expected: the driver's own message and the passenger's reply.
        assertTrue(host.runUntil(() -> ((ListView) chat.findViewById(R.id.lvMessage)).getCount() == 2, 5000));
        chat.onBackPressed();

        // Back from the chat, the pickup page must show Pick Up before it can be tapped.
        host.runUntil(() -> showsView(R.id.btnPickUp), 10000);
        tap(R.id.btnPickUp, true, () -> showsView(R.id.btnDropOff));
        assertEquals("engaged", booking.status);
    }
}
