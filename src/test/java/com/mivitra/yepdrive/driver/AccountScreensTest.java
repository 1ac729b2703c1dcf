package com.mivitra.yepdrive.driver;

import android.app.Activity;
import android.widget.ListView;

import unnamed.DrawerItem;

/** The credit, report and referral screens, opened from the main screen's drawer. */
public abstract class AccountScreensTest extends AppHostTest {

    /** Taps the drawer row titled {@code title} on the main screen. */
    protected Activity openFromDrawer(Activity main, int title) throws Exception {
        ListView drawer = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((DrawerItem) drawer.getItemAtPosition(i)).getTitle() == title) {
                drawer.performItemClick(null, i, i);
            }
        }
        host.run(500);
        return main;
    }
}
