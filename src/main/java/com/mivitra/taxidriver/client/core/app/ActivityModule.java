/*
 * Declares a Dagger module that extends the graph built from AppModule with bindings tied to one
 * activity: the activity itself as the unqualified Context, and that activity's support ActionBar.
 * Its injects list names each class that may receive members injection from the graph it joins.
 * library=true keeps unused bindings from being flagged. Each activity needs its own instance,
 * because both bound values come from the activity passed to the constructor.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;
import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.about.TermOfUseActivity;
import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;
import com.mivitra.taxidriver.client.feature.credit.CreditHistoryActivity;
import com.mivitra.taxidriver.client.feature.credit.TopUpActivity;
import com.mivitra.taxidriver.client.feature.documents.DocumentDetailActivity;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.hardwaremeter.DeviceListActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.location.SearchLocationActivity;
import com.mivitra.taxidriver.client.feature.pickup.MeetGreatActivity;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity;
import com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity;
import com.mivitra.taxidriver.client.feature.profile.SettingNavigatorActivity;
import com.mivitra.taxidriver.client.feature.profile.ShiftActivity;
import com.mivitra.taxidriver.client.feature.receipt.ClosedReceiptActivity;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxidriver.client.feature.receipt.SignatureActivity;
import com.mivitra.taxidriver.client.feature.referral.ReferralHistoryActivity;
import com.mivitra.taxidriver.client.feature.referral.ReferralReportActivity;
import com.mivitra.taxidriver.client.feature.referral.ReferralReportDetailActivity;
import com.mivitra.taxidriver.client.feature.report.NetEarningDetailActivity;
import com.mivitra.taxidriver.client.feature.report.ReportActivity;
import com.mivitra.taxidriver.client.feature.report.ReportDetailActivity;
import com.mivitra.taxidriver.client.feature.report.SettlementActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;

import dagger.Provides;

import javax.inject.Singleton;

import unnamed.BaseDriverActivity;
import unnamed.ReceiptPrinter;

/**
 * A module for Android-specific dependencies which require a {@link Context} or
 * {@link android.app.Application} to create.
 */
@dagger.Module(
        addsTo = AppModule.class,
        injects = {
                MessagesActivity.class, SignInActivity.class, ReportDetailActivity.class,
                RequestActivity.class, SearchLocationActivity.class, ReceiptDetailActivity.class,
                NavigationActivity.class, ShiftActivity.class, TermOfUseActivity.class,
                ClosedReceiptActivity.class, SplashActivity.class, PaymentCompletedActivity.class,
                PlateNumberActivity.class, InputCCActivity.class, AgreementActivity.class,
                QUPService.class, UpdateActivity.class, QUpMainActivity.class,
                FleetCodeActivity.class, SelectCarActivity.class, ChangePasswordActivity.class,
                SettingNavigatorActivity.class, DeviceListActivity.class, ReceiptPrinter.class,
                ReportActivity.class, ReceiptActivity.class, SettlementActivity.class,
                MeetGreatActivity.class, SignatureActivity.class, TopUpActivity.class,
                CreditHistoryActivity.class, DocumentDetailActivity.class,
                ReferralHistoryActivity.class, ReferralReportActivity.class,
                ReferralReportDetailActivity.class, NetEarningDetailActivity.class
        },
        library = true
)
public class ActivityModule implements BaseModule {
    // The only source of both provided values, kept as long as the module, and so any graph built
    // from it, is kept.
    private final BaseDriverActivity activity;

    // Takes a BaseDriverActivity because provideActionBar needs getSupportActionBar, which a plain
    // Context lacks.
    public ActivityModule(BaseDriverActivity activity) {
        this.activity = activity;
    }

    /**
     * Allow the activity context to be injected.
     */
    @Provides
    @Singleton
    Context provideActivityContext() {
        // Because the field is final, this always returns the same activity, so singleton caching
        // changes nothing. Consumers of the unqualified Context receive an activity and not the
        // application context.
        return activity;
    }

    /**
     * Provide the support action bar of the activity.
     */
    @Provides
    @Singleton
    ActionBar provideActionBar() {
        // Because of @Singleton, this is read once per graph. A support action bar set on the
        // activity after the first injection is not seen by later consumers of the same graph.
        return activity.getSupportActionBar();
    }
}
