/*
 * Dagger binding that builds and fills a QUpMainActivity. attach must run before get or
 * injectMembers, because it resolves the ActionBar binding and the members binding of
 * BaseDriverActivity. injectMembers sets actionBar first, then passes the same object to the
 * parent binding so that inherited fields are filled as well.
 */
package com.mivitra.taxidriver.client.core.app;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;
import dagger.internal.Binding;

public final class QUpMainActivity$$InjectAdapter extends Binding<QUpMainActivity> {
  private Binding<ActionBar> actionBar;
  private Binding<BaseDriverActivity> parentActivity;

  public QUpMainActivity$$InjectAdapter() {
    // The first key names the provided type and the second its members-injection form; false marks
    // the binding as not a singleton.
    super("com.mivitra.taxidriver.client.core.app.QUpMainActivity", "members/com.mivitra.taxidriver.client.core.app.QUpMainActivity", false, QUpMainActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", QUpMainActivity.class, getClass().getClassLoader());
    parentActivity = (Binding<BaseDriverActivity>) linker.requestBinding("members/unnamed.BaseDriverActivity", QUpMainActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the dependencies of this binding to {@code injectMembersBindings}.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are recorded only as members-injection dependencies, and nothing is added to
    // getBindings.
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(parentActivity);
  }

  @Override public QUpMainActivity get() {
    QUpMainActivity result = new QUpMainActivity();
    // A new activity gets the same field injection as one handed to injectMembers.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(QUpMainActivity object) {
    object.actionBar = actionBar.get();
    parentActivity.injectMembers(object);
  }
}
