/*
 * Builds an AgreementActivity for the injection linker and fills its injected fields. attach must
 * run before getDependencies or injectMembers, because both use the bindings it resolves.
 * Injection sets the activity's own field first, then passes the object to the parent class's
 * members binding.
 */
package com.mivitra.taxidriver.client.feature.agreement;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;
import dagger.internal.Binding;

/**
 * {@link Binding} for {@link AgreementActivity}.
 */
public final class AgreementActivity$$InjectAdapter extends Binding<AgreementActivity> {
  private Binding<ActionBar> actionBarBinding;
  private Binding<BaseDriverActivity> superBinding;

  public AgreementActivity$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.agreement.AgreementActivity", "members/com.mivitra.taxidriver.client.feature.agreement.AgreementActivity", false, AgreementActivity.class);
  }

  /**
   * Initialize the binding references to the bindings it uses.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Resolves the ActionBar binding by its type name, using this class's loader.
    actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", AgreementActivity.class, getClass().getClassLoader());
    // Requests the parent members binding under the BaseDriverActivity key and passes the two trailing
    // flags as they are.
    superBinding = (Binding<BaseDriverActivity>) linker.requestBinding("members/unnamed.BaseDriverActivity", AgreementActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Declare the bindings it depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed as member-injection dependencies. Nothing goes into the get set,
    // because get() calls the no-argument constructor.
    injectMembersBindings.add(actionBarBinding);
    injectMembersBindings.add(superBinding);
  }

  /**
   * Provides an instance of {@code com.mivitra.taxidriver.client.feature.agreement.AgreementActivity}
   * with its dependencies injected.
   */
  @Override
  public AgreementActivity get() {
    AgreementActivity result = new AgreementActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member fields annotated with {@code @Inject} in
   * {@code com.mivitra.taxidriver.client.feature.agreement.AgreementActivity}.
   */
  @Override
  public void injectMembers(AgreementActivity object) {
    object.actionBar = actionBarBinding.get();
    // Sets this class's field first, then the parent-class fields through the super binding.
    superBinding.injectMembers(object);
  }
}
