/*
 * Injects the dependencies of ReportDetailActivity. attach asks the linker for the ActionBar
 * binding and for the members binding of the parent activity type. getDependencies lists both as
 * members-injection dependencies only, because the activity is built with its no-argument
 * constructor. injectMembers sets actionBar first and then lets the parent binding fill the base
 * class's fields.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;
import dagger.internal.Binding;

/**
 * A class used by Dagger to inject the dependencies of {@link ReportDetailActivity}
 */
public final class ReportDetailActivity$$InjectAdapter extends Binding<ReportDetailActivity> {
    private Binding<ActionBar> actionBar;
    private Binding<BaseDriverActivity> supertype;

    public ReportDetailActivity$$InjectAdapter() {
        // The first key requests the instance and the second its members. The false and the class
        // are passed through to Binding.
        super("com.mivitra.taxidriver.client.feature.report.ReportDetailActivity",
                "members/com.mivitra.taxidriver.client.feature.report.ReportDetailActivity",
                false, ReportDetailActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", ReportDetailActivity.class,
                getClass().getClassLoader());
        supertype = (Binding<BaseDriverActivity>) linker.requestBinding("members/unnamed.BaseDriverActivity",
                ReportDetailActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(actionBar);
        injectMembersBindings.add(supertype);
    }

    /**
     * Creates the activity with its no-argument constructor and then runs the same member
     * injection as injectMembers.
     */
    @Override
    public ReportDetailActivity get() {
        ReportDetailActivity result = new ReportDetailActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ReportDetailActivity object) {
        object.actionBar = actionBar.get();
        supertype.injectMembers(object);
    }
}
