/*
 * Drives one airport pickup: the signed-in driver with a car stands at the pickup's coordinates
 * and accepts a booking that carries a flight, and the test reads the flight label, the flight
 * details dialog and the name board screen.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.feature.pickup.MeetGreatActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** An airport pickup's flight, as the flight tracker knows it; the meet-and-greet name board. */
public class FlightAndGreetTest extends AppHostTest {

    @Test
    public void flightInformationAndNameBoard() throws Exception {
        signedInWithCar();
        locate(39.8440, -89.6780);
        // The flight's two numeric arguments are passed as they are; none of the assertions below
        // read them.
        FleetStore.Flight flight = new FleetStore.Flight("AA", "123", 1_800_000_000L, 1_800_007_200L);
        flight.terminalDest = "T1";
        flight.gateDest = "B12";
        flight.events.add("departure");
        FleetStore.Booking booking = new FleetStore.Booking();
        booking.pickup = new FleetStore.Place("City Airport, Terminal 1", 39.8440, -89.6780);
        booking.passengerFirstName = "Paula";
        booking.passengerLastName = "Rider";
        booking.flight = flight;
        // The booking goes to drv-1, and the wait gives the request screen up to 10 s to come to
        // the front.
        server.offerBooking("drv-1", booking);
        host.runUntil(() -> host.frontActivity() instanceof RequestActivity, 10000);
        tap(R.id.btnAcceptJob, false, () -> showsView(R.id.btnArrived));
        // The label joins carrier and flight number with " - ", so "AA" and "123" give "AA - 123".
        assertEquals("AA - 123", ((TextView) host.frontActivity().findViewById(R.id.tvFlightInfo)).getText().toString());

        tap(R.id.imvInfo, false, () -> host.visibleTexts().contains("T1 - B12"));
        assertTrue(host.visibleTexts().contains("T1 - B12"));
        // The event was stored as "departure" and is expected upper-cased in the dialog.
        assertTrue(host.visibleTexts().contains("DEPARTURE"));
        // The dialog is dismissed so the next tap reaches the trip screen.
        ShadowDialog.getLatestDialog().dismiss();

        tap(R.id.btnMeetGreat, false, () -> host.frontActivity() instanceof MeetGreatActivity);
        // The name board shows the first and last names joined by one space.
        assertEquals("Paula Rider", ((TextView) host.frontActivity().findViewById(R.id.tvFullName)).getText().toString());
    }
}
