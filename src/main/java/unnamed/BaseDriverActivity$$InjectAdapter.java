package unnamed;

import com.squareup.otto.Bus;

import dagger.internal.Linker;

import java.util.Set;

import com.mivitra.taxidriver.client.core.app.LifecycleTracker;
import dagger.internal.Binding;

/**
 * A binding representing an injectable field.
 *
 * Note: Obviously this class is auto-generated.
 */
public final class BaseDriverActivity$$InjectAdapter extends Binding<BaseDriverActivity> {
  private Binding<Bus> busBinding;
  private Binding<LifecycleTracker> lifecycleTrackerBinding;

  public BaseDriverActivity$$InjectAdapter() {
    // Keyed only as "members/" with no provider key, so this adapter can inject fields into an
    // existing instance but never constructs one.
    super(null, "members/unnamed.BaseDriverActivity", false, BaseDriverActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Both bindings are resolved through the linker before injectMembers may run; a missing Bus
    // binding fails here at link time rather than at injection.
    busBinding = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", BaseDriverActivity.class, getClass().getClassLoader());
    lifecycleTrackerBinding = (Binding<LifecycleTracker>)linker.requestBinding("com.mivitra.taxidriver.client.core.app.LifecycleTracker", BaseDriverActivity.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get a complete list of the static, injected, and
   * methods injections for this type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(busBinding);
    injectMembersBindings.add(lifecycleTrackerBinding);
  }

  @Override
  public void injectMembers(BaseDriverActivity object) {
    // Each call asks the linked binding for its current value, so a singleton Bus yields the same
    // instance to every activity.
    object.bus = busBinding.get();
    object.lifecycleTracker = lifecycleTrackerBinding.get();
  }
}
