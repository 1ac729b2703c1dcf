/*
 * Signs in, adds an extra destination to the trip and goes on board. It then replaces the extra
 * destination and the destination through the address search screen, checking that the server's
 * booking takes each new place. Dropping off must leave the booking droppedOff with the receipt's
 * total on screen.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.feature.location.SearchLocationActivity;

import org.junit.Test;

/**
 * On board, the extra destination and the destination changed through the address search, dropped
 * off to the receipt page.
 */
public class DropOffTest extends AppHostTest {

    @Test
    public void destinationChangesAndTheTripEndsOnTheReceipt() throws Exception {
        signedInWithCar();
        // Added before onBoard so the trip is created with this extra stop.
        extraDestinations.add(new FleetStore.Place("5 Elm Street", 39.8010, -89.6460));
        onBoard();
        FleetStore.Booking booking = offered();
        assertTrue(host.visibleTexts().contains("5 Elm Street"));

        search(R.id.tvEditExtraDestination, "Main");
        assertTrue(host.runUntil(() -> "1 Main Street".equals(booking.extraDestinations.get(0).address), 10000));
        search(R.id.tvEditToDrop, "Airport");
        assertTrue(host.runUntil(() -> booking.destination.address.startsWith("City Airport"), 10000));
        assertTrue(host.visibleTexts().contains("City Airport, Terminal 1"));

        dropOff();
        assertEquals("droppedOff", booking.status);
        // The expected text is "$" followed by the stored total's default double text.
        assertTrue(host.visibleTexts().contains("$" + server.getStore().getReceipt(booking.bookId).total));
    }

    /** Taps the edit {@code id} on the drop-off page and picks the one place the address search finds for {@code text}. */
    private void search(int id, String text) throws Exception {
        assertTrue(showsView(id));
        tap(id, false, () -> host.frontActivity() instanceof SearchLocationActivity);
        // The search screen's first content child is its form: an EditText first, then the result
        // list.
        ViewGroup form = (ViewGroup) ((ViewGroup) host.frontActivity().findViewById(android.R.id.content)).getChildAt(0);
        EditText search = (EditText) form.getChildAt(0);
        ListView places = (ListView) form.getChildAt(1);
        search.setText(text);
        // The search is started through the keyboard's search action.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(host.runUntil(() -> places.getCount() == 1, 5000));
        // Clicks the only result, passing a row view the adapter builds for position 0.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
    }
}
