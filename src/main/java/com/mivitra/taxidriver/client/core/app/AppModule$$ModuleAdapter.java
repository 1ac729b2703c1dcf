/*
 * Registers AppModule's five provider methods with the graph, one ProvidesBinding per key. The
 * four bindings without parameters just call their module method in get. The
 * QUpNotificationManager binding has dependencies: attach asks the Linker for the ForApp Context,
 * Bus and LifecycleTracker bindings, and getDependencies reports them so the graph can link and
 * check them. get then calls the module with their values, so attach must run before get.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;

import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;

import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import dagger.internal.BindingsGroup;
import dagger.internal.Binding;
import dagger.internal.ModuleAdapter;

public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
    /**
     * The single members-injection key, matching AppModule's injects entry.
     */
    private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.core.app.DriverApplication" };
    private static final Class<?>[] STATIC_INJECTIONS = { };
    private static final Class<?>[] INCLUDES = {
    };

    public AppModule$$ModuleAdapter() {
        // The flags follow the same order as in ActivityModule's adapter: overrides=false,
        // complete=true, library=true.
        super(AppModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
    }

    @Override
    public void getBindings(BindingsGroup bindingsGroup, AppModule module) {
        // The key carries the ForApp qualifier as a prefix before the slash. Requests must use the
        // same qualified key to get the application Context rather than the activity one.
        bindingsGroup.contributeProvidesBinding("@com.mivitra.taxidriver.library.anotation.ForApp()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
        bindingsGroup.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
        // The key is the QUpRestAdapter type, while the module method is
        // provideLocationRestAdapter. Lookups use the key; the method name only identifies where
        // the binding comes from.
        bindingsGroup.contributeProvidesBinding("com.mivitra.taxidriver.library.network.QUpRestAdapter", new ProvideLocationRestAdapterProvidesAdapter(module));
        bindingsGroup.contributeProvidesBinding("com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager", new ProvideQUpNotificationManagerProvidesAdapter(module));
        bindingsGroup.contributeProvidesBinding("com.mivitra.taxidriver.client.core.app.LifecycleTracker", new ProvideLifecycleTrackerProvidesAdapter(module));
    }

    public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> {
        private final AppModule module;

        public ProvideApplicationContextProvidesAdapter(AppModule module) {
            super("@com.mivitra.taxidriver.library.anotation.ForApp()/android.content.Context", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideApplicationContext");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public Context get() {
            return module.provideApplicationContext();
        }
    }

    public static final class ProvideBusProvidesAdapter extends ProvidesBinding<Bus> {
        private final AppModule module;

        public ProvideBusProvidesAdapter(AppModule module) {
            super("com.squareup.otto.Bus", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideBus");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public Bus get() {
            return module.provideBus();
        }
    }

    public static final class ProvideLocationRestAdapterProvidesAdapter extends ProvidesBinding<QUpRestAdapter> {
        private final AppModule module;

        public ProvideLocationRestAdapterProvidesAdapter(AppModule module) {
            super("com.mivitra.taxidriver.library.network.QUpRestAdapter", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideLocationRestAdapter");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public QUpRestAdapter get() {
            return module.provideLocationRestAdapter();
        }
    }

    public static final class ProvideQUpNotificationManagerProvidesAdapter extends ProvidesBinding<QUpNotificationManager> {
        private final AppModule module;
        private Binding<Context> contextBinding;
        private Binding<Bus> busBinding;
        /**
         * These three fields are filled by attach and stay null until then, so calling get before
         * linking would fail.
         */
        private Binding<LifecycleTracker> trackerBinding;

        public ProvideQUpNotificationManagerProvidesAdapter(AppModule module) {
            super("com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideQUpNotificationManager");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // requestBinding names AppModule as the requester and uses this class's loader to
            // resolve types. The casts are unchecked because the Linker returns bindings of
            // unknown type.
            contextBinding = (Binding<Context>) linker.requestBinding("@com.mivitra.taxidriver.library.anotation.ForApp()/android.content.Context", AppModule.class, getClass().getClassLoader());
            busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AppModule.class, getClass().getClassLoader());
            trackerBinding = (Binding<LifecycleTracker>) linker.requestBinding("com.mivitra.taxidriver.client.core.app.LifecycleTracker", AppModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Only get-time dependencies are added; a provider method has no members-injection
            // dependencies.
            getBindings.add(contextBinding);
            getBindings.add(busBinding);
            getBindings.add(trackerBinding);
        }

        @Override
        public QUpNotificationManager get() {
            // Each dependency's binding was created with singleton=true, so the manager shares the
            // same Bus and LifecycleTracker as other consumers of the graph.
            return module.provideQUpNotificationManager(contextBinding.get(), busBinding.get(), trackerBinding.get());
        }
    }

    public static final class ProvideLifecycleTrackerProvidesAdapter extends ProvidesBinding<LifecycleTracker> {
        private final AppModule module;

        public ProvideLifecycleTrackerProvidesAdapter(AppModule module) {
            super("com.mivitra.taxidriver.client.core.app.LifecycleTracker", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideLifecycleTracker");
            this.module = module;
            setLibrary(true);
        }

        /**
         * The module method creates a new LifecycleTracker on each call; it is the singleton flag
         * passed to this binding's constructor that makes the graph reuse one.
         */
        @Override
        public LifecycleTracker get() {
            return module.provideLifecycleTracker();
        }
    }
}
