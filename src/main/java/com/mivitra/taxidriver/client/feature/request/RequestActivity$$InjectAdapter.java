/*
 * Dagger member-injection binding for RequestActivity: attach looks up bindings for ActionBar and
 * for the BaseDriverActivity members, getDependencies reports both as member dependencies, and
 * injectMembers sets the actionBar field and then runs the parent's injection, with get creating
 * an instance and injecting it.
 */
package com.mivitra.taxidriver.client.feature.request;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import dagger.internal.Binding;
import unnamed.BaseDriverActivity;

public final class RequestActivity$$InjectAdapter extends Binding<RequestActivity> {
    private Binding<ActionBar> actionBarBinding;
    private Binding<BaseDriverActivity> driverActivityBinding;

    public RequestActivity$$InjectAdapter() {
        super("com.mivitra.taxidriver.client.feature.request.RequestActivity", "members/com.mivitra.taxidriver.client.feature.request.RequestActivity", false, RequestActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        this.actionBarBinding = (Binding) linker.requestBinding("android.support.v7.app.ActionBar", RequestActivity.class, getClass().getClassLoader());
        // The parent binding is for members only, so it fills the superclass fields on the same
        // instance instead of creating one.
        this.driverActivityBinding = (Binding) linker.requestBinding("members/unnamed.BaseDriverActivity", RequestActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.actionBarBinding);
        injectMembersBindings.add(this.driverActivityBinding);
    }

    @Override
    public RequestActivity get() {
        RequestActivity result = new RequestActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(RequestActivity object) {
        object.actionBar = (ActionBar) this.actionBarBinding.get();
        // The parent's members are injected after actionBar is set, covering the fields
        // RequestActivity inherits.
        this.driverActivityBinding.injectMembers(object);
    }
}
