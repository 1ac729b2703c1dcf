/*
 * Dagger binding that builds and injects ChangePasswordActivity. attach must run before anything
 * else: it asks the linker for the ActionBar binding and for the members binding of
 * BaseDriverActivity. getDependencies then reports both as members-injection dependencies. get
 * creates a new activity and injects it, and injectMembers sets actionBar before letting the
 * parent's binding fill the fields declared in BaseDriverActivity.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;
import dagger.internal.Binding;

public final class ChangePasswordActivity$$InjectAdapter
        extends Binding<ChangePasswordActivity>{

    private Binding<ActionBar> actionBarAdapter;
    private Binding<BaseDriverActivity> driverActivityAdapter;

    public ChangePasswordActivity$$InjectAdapter() {
        // Passes the provide key, the members key, a false singleton flag and the class; with the
        // flag false, each get returns a fresh instance.
        super("com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity", "members/com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity", false, ChangePasswordActivity.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        actionBarAdapter = (Binding<ActionBar>)linker.requestBinding("android.support.v7.app.ActionBar", ChangePasswordActivity.class, getClass().getClassLoader());
        // The trailing false and true are mustHaveInjections and library, so a BaseDriverActivity
        // without injectable fields of its own still resolves.
        driverActivityAdapter = (Binding<BaseDriverActivity>)linker.requestBinding("members/unnamed.BaseDriverActivity", ChangePasswordActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(actionBarAdapter);
        injectMembersBindings.add(driverActivityAdapter);
    }

    @Override
    public ChangePasswordActivity get() {
        ChangePasswordActivity result = new ChangePasswordActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ChangePasswordActivity object) {
        object.actionBar = actionBarAdapter.get();
        driverActivityAdapter.injectMembers(object);
    }
}
