package unnamed;

import com.squareup.otto.Bus;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseFragment;
import dagger.internal.Binding;

/**
 * A binding representing an injectable field.
 * <p>
 * Note: Obviously this class is auto-generated.
 */
public final class BaseFragment$$InjectAdapter extends Binding<BaseFragment> {
    private Binding<Bus> busBinding;


    public BaseFragment$$InjectAdapter() {
        // There is no provider key, so fragments are only filled after the framework creates them,
        // never built by the graph.
        super(null, "members/unnamed.BaseFragment", false, BaseFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        busBinding = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", BaseFragment.class, getClass().getClassLoader());
    }

    /**
     * Used internally to get a complete list of the static, injected, and
     * methods injections for this type.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(busBinding);
    }

    @Override
    public void injectMembers(BaseFragment object) {
        // Only the bus is injected; other BaseFragment fields stay whatever the fragment set them
        // to.
        object.bus = busBinding.get();
    }
}
