package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;


import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapMarkers;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;


/** The main screen of a signed-in driver with a car, standing at 1 Main Street (a known place of the stand-in). */
public abstract class MainScreenHostTest extends AppHostTest {

    /** The home screen, once its map shows the driver. */
    protected Activity home() throws Exception {
        locate(39.7991, -89.6441);
        Activity main = signedInWithCar();
        host.runUntil(() -> {
            try {
                return !homeMarkers().isEmpty();
            } catch (Exception e) {
                return false;
            }
        }, 10000);
        host.run(500);
        return main;
    }

    protected void waitFor(String text) throws Exception {
        assertTrue(text, host.runUntil(() -> host.visibleTexts().contains(text), 5000));
    }

    /** Joins the nearest queue, Central Station's, at the first place. */
    protected void joinQueue() throws Exception {
        click(R.id.btnStandQueue);
        waitFor("Central Station rank");
        yes();
        waitFor(host.app.getString(R.string.join_queue_ok, "1"));
        yes();
    }

    /** The device's location provider reports a fix. */
    protected void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Taps a button of the dialog in front and lets the app answer. */
    protected void answer(int button) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        host.run(1000);
    }

    protected void yes() throws Exception {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    protected void click(int id) throws Exception {
        host.frontActivity().getWindow().getDecorView().findViewById(id).performClick();
        host.run(1000);
    }

    /** The stand-in map among the fragments. */
    protected GoogleMap map(List<Fragment> fragments) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        boolean found = false;
        for (Fragment fragment : fragments) {
            if (fragment instanceof SupportMapFragment) {
                ((SupportMapFragment) fragment).getMapAsync(ready -> map[0] = ready);
                found = true;
            }
        }
        host.runUntil(() -> map[0] != null, found ? 10000 : 100);
        return map[0];
    }

    /** The markers of the map on the home screen. */
    protected List<Marker> homeMarkers() throws Exception {
        if (content() == null) {
            return java.util.Collections.emptyList();
        }
        return MapMarkers.of(map(content().getChildFragmentManager().getFragments()));
    }

    protected View view(int id) {
        return host.frontActivity().getWindow().getDecorView().findViewById(id);
    }
}
