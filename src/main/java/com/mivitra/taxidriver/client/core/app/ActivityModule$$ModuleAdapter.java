/*
 * Registers ActivityModule's two provider methods with the dependency graph. The constructor tells
 * the ModuleAdapter base which members-injection keys this module serves, that it has no static
 * injections or includes, and how it is flagged. getBindings then adds one ProvidesBinding per
 * key. When get is invoked, each binding calls the matching method on the module instance it was
 * given.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;
import android.support.v7.app.ActionBar;

import dagger.internal.ProvidesBinding;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
    /**
     * Each entry is a members-injection key: the prefix members/ followed by a class name. The
     * entries are kept in step with the injects list on ActivityModule.
     */
    private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.feature.pickup.MessagesActivity", "members/com.mivitra.taxidriver.client.feature.signin.SignInActivity", "members/com.mivitra.taxidriver.client.feature.report.ReportDetailActivity", "members/com.mivitra.taxidriver.client.feature.request.RequestActivity", "members/com.mivitra.taxidriver.client.feature.location.SearchLocationActivity", "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity", "members/com.mivitra.taxidriver.client.feature.drop.NavigationActivity", "members/com.mivitra.taxidriver.client.feature.profile.ShiftActivity", "members/com.mivitra.taxidriver.client.feature.about.TermOfUseActivity", "members/com.mivitra.taxidriver.client.feature.receipt.ClosedReceiptActivity", "members/com.mivitra.taxidriver.client.feature.splash.SplashActivity", "members/com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity", "members/com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity", "members/com.mivitra.taxidriver.client.feature.receipt.InputCCActivity", "members/com.mivitra.taxidriver.client.feature.agreement.AgreementActivity", "members/com.mivitra.taxidriver.client.core.service.QUPService", "members/com.mivitra.taxidriver.client.feature.update.UpdateActivity", "members/com.mivitra.taxidriver.client.core.app.QUpMainActivity", "members/com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", "members/com.mivitra.taxidriver.client.feature.home.SelectCarActivity", "members/com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity", "members/com.mivitra.taxidriver.client.feature.profile.SettingNavigatorActivity", "members/com.mivitra.taxidriver.client.feature.hardwaremeter.DeviceListActivity", "members/unnamed.ReceiptPrinter", "members/com.mivitra.taxidriver.client.feature.report.ReportActivity", "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity", "members/com.mivitra.taxidriver.client.feature.report.SettlementActivity", "members/com.mivitra.taxidriver.client.feature.pickup.MeetGreatActivity", "members/com.mivitra.taxidriver.client.feature.receipt.SignatureActivity", "members/com.mivitra.taxidriver.client.feature.credit.TopUpActivity", "members/com.mivitra.taxidriver.client.feature.credit.CreditHistoryActivity", "members/com.mivitra.taxidriver.client.feature.documents.DocumentDetailActivity", "members/com.mivitra.taxidriver.client.feature.referral.ReferralHistoryActivity", "members/com.mivitra.taxidriver.client.feature.referral.ReferralReportActivity", "members/com.mivitra.taxidriver.client.feature.referral.ReferralReportDetailActivity", "members/com.mivitra.taxidriver.client.feature.report.NetEarningDetailActivity" };
    private static final Class<?>[] STATIC_INJECTIONS = { };
    private static final Class<?>[] INCLUDES = {
    };

    public ActivityModule$$ModuleAdapter() {
        // The arguments after the arrays are overrides=false, complete=true and library=true, in
        // the order the ModuleAdapter constructor takes them.
        super(ActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
    }

    @Override
    public void getBindings(BindingsGroup bindingsGroup, ActivityModule module) {
        // The unqualified Context key resolves to the activity, separate from the ForApp-qualified
        // application Context that AppModule binds.
        bindingsGroup.contributeProvidesBinding("android.content.Context", new ProvideActivityContextProvidesAdapter(module));
        bindingsGroup.contributeProvidesBinding("android.support.v7.app.ActionBar", new ProvideActionBarProvidesAdapter(module));
    }

    public static final class ProvideActivityContextProvidesAdapter extends ProvidesBinding<Context> {
        private final ActivityModule module;

        public ProvideActivityContextProvidesAdapter(ActivityModule module) {
            // The arguments are the binding key, singleton=true, and the module class and method
            // names that identify where the binding comes from. setLibrary marks the binding so it
            // is not reported as unused.
            super("android.content.Context", true, "com.mivitra.taxidriver.client.core.app.ActivityModule", "provideActivityContext");
            this.module = module;
            setLibrary(true);
        }

        /**
         * This binding has no dependencies, so it needs no attach override. Each call goes to the
         * module, and singleton caching is left to the graph.
         */
        @Override
        public Context get() {
            return module.provideActivityContext();
        }
    }

    public static final class ProvideActionBarProvidesAdapter extends ProvidesBinding<ActionBar> {
        private final ActivityModule module;

        public ProvideActionBarProvidesAdapter(ActivityModule module) {
            super("android.support.v7.app.ActionBar", true, "com.mivitra.taxidriver.client.core.app.ActivityModule", "provideActionBar");
            this.module = module;
            setLibrary(true);
        }

        /**
         * Returns whatever the activity's getSupportActionBar gives at the time of the call.
         */
        @Override
        public ActionBar get() {
            return module.provideActionBar();
        }
    }
}
