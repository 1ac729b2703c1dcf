package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The toolbar's power item books off (asking first in a queue) and in; the dispatcher's end of shift shows and bars booking in. */
public class BookInOffTest extends MainScreenHostTest {

    @Test
    public void powerItemBooksOffAndInAndTheServerBooksOff() throws Exception {
        home();
        assertAvailable(true);

        click(R.id.action_bookIn);
        assertTrue(host.runUntil(() -> shows(R.string.notAvailable), 5000));
        assertAvailable(false);
        assertEquals("bookOff", server.getStore().getDriver("drv-1").status);

        click(R.id.action_bookIn);
        assertTrue(host.runUntil(() -> shows(R.string.available), 5000));
        assertAvailable(true);
        assertEquals("bookIn", server.getStore().getDriver("drv-1").status);

        // In a queue, booking off asks first and leaves the queue.
        joinQueue();
        click(R.id.action_bookIn);
        assertTrue(shows(R.string.confirm_book_off));
        yes();
        assertTrue(host.runUntil(() -> shows(R.string.notAvailable), 5000));
        assertTrue(server.getStore().getQueue("q-station").driverIds.isEmpty());
        assertFalse(view(R.id.llQueue).isShown());

        // The dispatcher ends the shift: the driver is booked off and cannot book in again.
        click(R.id.action_bookIn);
        assertTrue(host.runUntil(() -> shows(R.string.available), 5000));
        server.endShift("drv-1");
        assertTrue(host.runUntil(() -> shows(R.string.notAvailable), 5000));
        assertEquals(host.app.getString(R.string.end_shift), ShadowToast.getTextOfLatestToast());
        click(R.id.action_bookIn);
        assertTrue(host.runUntil(() -> host.app.getString(R.string.error_over_shift).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertAvailable(false);
    }

    private void assertAvailable(boolean available) {
        int colour = ContextCompat.getColor(host.app, available ? R.color.colorPrimary : R.color.grey);
        assertEquals(colour, ((ColorDrawable) view(R.id.toolbar).getBackground()).getColor());
        assertEquals(available ? View.VISIBLE : View.GONE, view(R.id.llQueue).getVisibility());
    }
}
