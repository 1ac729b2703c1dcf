/*
 * Reads the profile view from the drawer host and checks each field against the seeded driver. The
 * shift row must open ShiftActivity with the weekly hours, and back must return to main. The
 * navigation row must open SettingNavigatorActivity. Choosing Auto there stores mode 1 locally,
 * and the same profile view shows the auto label after return.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mivitra.taxidriver.client.feature.profile.SettingNavigatorActivity;
import com.mivitra.taxidriver.client.feature.profile.ShiftActivity;

import org.junit.Test;

import unnamed.LocalDataStore;

/**
 * The profile shows the signed-in driver's details, rating and medal, shift and car (plate, type, number);
 * the shift opens the weekly shift; the navigation mode is chosen, stored and shown.
 */
public class ProfileTest extends DrawerHostTest {

    @Test
    public void profileShowsTheDriverWithShiftAndNavigationMode() throws Exception {
        // The view opened here is the profile, as every assertion below reads its fields.
        View profile = open(0).getView();
        assertEquals("Anna", text(profile, R.id.tvFirstNameProfile));
        assertEquals("+15550101", text(profile, R.id.tvPhoneProfile));
        assertEquals("N-1001", text(profile, R.id.tvNationalIC));
        assertEquals("anna@example.com", text(profile, R.id.tvEmailProfile));
        assertEquals("4.7", text(profile, R.id.tvStars));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imvMedal).getVisibility());
        assertEquals("CITY-101", text(profile, R.id.tvTaxiIDProfile));
        assertEquals("Sedan", text(profile, R.id.tvCarType));
        assertEquals("101", text(profile, R.id.tvCarNumber));
        assertEquals("Day shift", text(profile, R.id.tvShiftProfile));

        // The shift row leads to the week's shifts, checked here by Saturday's hours.
        profile.findViewById(R.id.llShiftProfile).performClick();
        host.runUntil(() -> host.frontActivity() instanceof ShiftActivity, 10000);
        assertEquals("08:00 - 12:00", ((TextView) host.frontActivity().findViewById(R.id.tvSat)).getText().toString());
        host.frontActivity().onBackPressed();
        // Each detour must end with main back in front before the profile view is read again.
        host.runUntil(() -> host.frontActivity() == main, 10000);

        // Before any choice the label reads manual, so the later auto label proves a change.
        assertEquals(host.app.getString(R.string.manual), text(profile, R.id.tvInAppNavigation));
        profile.findViewById(R.id.llInAppNavigation).performClick();
        host.runUntil(() -> host.frontActivity() instanceof SettingNavigatorActivity, 10000);
        Activity navigator = host.frontActivity();
        navigator.findViewById(R.id.rdbAuto).performClick();
        navigator.onBackPressed();
        host.runUntil(() -> host.frontActivity() == main, 10000);
        // The stored mode is read back as 1 after Auto, and the already-built profile view is
        // re-read, so the fragment updates its existing views on return.
        assertEquals(1, LocalDataStore.getInstance(host.app).getNavigationMode());
        assertEquals(host.app.getString(R.string.auto), text(profile, R.id.tvInAppNavigation));
    }

    /**
     * Reads a TextView's text by id under the given root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
