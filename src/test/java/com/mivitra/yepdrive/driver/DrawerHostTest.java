package com.mivitra.yepdrive.driver;

import android.support.v4.app.Fragment;

import com.mivitra.taxidriver.client.core.app.QUpMainActivity;

import unnamed.MenuAdapter;

/** Anna signed in with her car on the main screen, opening the drawer's items as a driver taps them. */
public abstract class DrawerHostTest extends AppHostTest {

    protected QUpMainActivity main;

    /** Taps the drawer item with this menu id and runs until its screen shows; returns that screen. */
    protected Fragment open(int menuId) throws Exception {
        if (main == null) {
            settings().setImageUrl(server.getHttpUrl());
            main = (QUpMainActivity) signedInWithCar();
        }
        int position = ((MenuAdapter) main.mDrawerList.getAdapter()).getPositionById(menuId);
        Fragment before = content();
        main.mDrawerList.performItemClick(null, position, position);
        host.runUntil(() -> content() != before && content().getView() != null, 10000);
        host.run(300);
        return content();
    }

    protected Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
