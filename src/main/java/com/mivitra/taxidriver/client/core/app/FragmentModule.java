/*
 * Dagger 1 module that lets a graph inject the listed fragments and the QR code dialog. It
 * declares no provider methods, so every dependency those classes need must come from the graph it
 * extends.
 */
package com.mivitra.taxidriver.client.core.app;

import com.mivitra.taxidriver.client.feature.about.AboutFragment;
import com.mivitra.taxidriver.client.feature.credit.CreditFragment;
import com.mivitra.taxidriver.client.feature.currentjob.CurrentJobFragment;
import com.mivitra.taxidriver.client.feature.documents.DocumentFragment;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.inbox.InboxFragment;
import com.mivitra.taxidriver.client.feature.location.SearchLocationFragment;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.profile.ProfileFragment;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.taxidriver.client.feature.receipt.QRCodeDialog;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxidriver.client.feature.referral.ReferralFragment;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;

import dagger.Module;

/**
 * Because of addsTo, this module only works when added onto a graph built with ActivityModule,
 * whose bindings fill the fragments' fields. library = true keeps the compile-time check from
 * flagging bindings that these injects leave unused. Any new fragment that must be injected
 * through this graph has to be listed in injects here and must also appear among the adapter's
 * INJECTS keys.
 */
@Module(
        injects = {
                HomeFragment.class,
                ProfileFragment.class,
                SearchLocationFragment.class,
                DropOffFragment.class,
                ReceiptFragment.class,
                InboxFragment.class,
                AboutFragment.class,
                PickUpFragment.class,
                ReportFragment.class,
                PendingReceiptFragment.class,
                MyTripsFragment.class,
                HardwareMeterFragment.class,
                QRCodeDialog.class,
                CreditFragment.class,
                CurrentJobFragment.class,
                ReferralFragment.class,
                DocumentFragment.class
        },
        addsTo = ActivityModule.class,
        library = true
)
public class FragmentModule implements BaseModule {
}
