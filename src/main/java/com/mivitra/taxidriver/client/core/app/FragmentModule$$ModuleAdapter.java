/*
 * Dagger 1 module adapter that describes FragmentModule to the object graph at run time. It
 * reports which types the module can inject and creates the module instance when the graph needs
 * one.
 */
package com.mivitra.taxidriver.client.core.app;

import dagger.internal.ModuleAdapter;

/**
 * A manager of modules and plugin entry points.
 *
 * Note: Obviously this class is auto-generated.
 */
public final class FragmentModule$$ModuleAdapter extends ModuleAdapter<FragmentModule> {
  /**
   * Each key uses the "members/" prefix, which names a members-injection binding for one fragment
   * or dialog; the set must match the injects list on FragmentModule.
   */
  private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.feature.home.HomeFragment", "members/com.mivitra.taxidriver.client.feature.profile.ProfileFragment", "members/com.mivitra.taxidriver.client.feature.location.SearchLocationFragment", "members/com.mivitra.taxidriver.client.feature.drop.DropOffFragment", "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptFragment", "members/com.mivitra.taxidriver.client.feature.inbox.InboxFragment", "members/com.mivitra.taxidriver.client.feature.about.AboutFragment", "members/com.mivitra.taxidriver.client.feature.pickup.PickUpFragment", "members/com.mivitra.taxidriver.client.feature.report.ReportFragment", "members/com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment", "members/com.mivitra.taxidriver.client.feature.trips.MyTripsFragment", "members/com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment", "members/com.mivitra.taxidriver.client.feature.receipt.QRCodeDialog", "members/com.mivitra.taxidriver.client.feature.credit.CreditFragment", "members/com.mivitra.taxidriver.client.feature.currentjob.CurrentJobFragment", "members/com.mivitra.taxidriver.client.feature.referral.ReferralFragment", "members/com.mivitra.taxidriver.client.feature.documents.DocumentFragment" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {  };

  public FragmentModule$$ModuleAdapter() {
    // The arguments follow the annotation: no static injections, overrides false, no includes,
    // complete true and library true.
    super(FragmentModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public FragmentModule newModule() {
    // FragmentModule has no state and no provider methods, so a fresh instance is all the graph
    // needs.
    return new FragmentModule();
  }
}
