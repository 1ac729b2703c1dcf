package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListAdapter;

import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.about.AboutFragment;
import com.mivitra.taxidriver.client.feature.credit.CreditFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.inbox.InboxFragment;
import com.mivitra.taxidriver.client.feature.profile.ProfileFragment;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import unnamed.DrawerItem;

/** The drawer shows the items of the fleet's settings and opens their screens; Exit asks first in a queue, then signs out. */
public class MainDrawerTest extends MainScreenHostTest {

    @Test
    public void drawerOpensItsScreensAndExitSignsOut() throws Exception {
        server.getStore().getFleet("cityfleet").settings.put("driverDeposit", true);
        home();
        ListAdapter menu = ((QUpMainActivity) host.frontActivity()).mDrawerList.getAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            ids.add(((DrawerItem) menu.getItem(i)).getId());
        }
        // My job, profile, documents (the fleet's document menu), my trips, credit (the fleet keeps a driver
        // deposit), referral (the driver has a code), report, inbox, about, exit.
        assertEquals(Arrays.asList(1, 0, 10, 2, 9, 11, 4, 5, 7, 8), ids);
        openMenu(0);
        assertTrue(content() instanceof ProfileFragment);
        openMenu(9);
        assertTrue(content() instanceof CreditFragment);
        openMenu(5);
        assertTrue(content() instanceof InboxFragment);
        openMenu(7);
        assertTrue(content() instanceof AboutFragment);
        openMenu(1);
        assertTrue(content() instanceof HomeFragment);

        joinQueue();
        openMenu(8);
        assertTrue(shows(R.string.warning_has_queue));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.frontActivity() instanceof QUpMainActivity);
        openMenu(8);
        yes();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof SignInActivity, 5000));
        assertTrue(server.getStore().getQueue("q-station").driverIds.isEmpty());
        assertFalse(server.isDriverOnline("drv-1"));
    }
}
