/*
 * Builds QUPService and fills its bus, lifecycleTracker and notificationManager fields from Dagger
 * bindings. attach must run first: it asks the Linker for the three bindings by type key.
 * getDependencies then reports them to the graph as member-injection dependencies, and get or
 * injectMembers read one value from each. Calling get or injectMembers before attach fails on the
 * still-null binding fields.
 */
package com.mivitra.taxidriver.client.core.service;

import dagger.internal.Linker;

import java.util.Set;

import dagger.internal.Binding;

public final class QUPService$$InjectAdapter extends Binding<com.mivitra.taxidriver.client.core.service.QUPService> {
    private Binding<com.squareup.otto.Bus> busAdapter;
    private Binding<com.mivitra.taxidriver.client.core.app.LifecycleTracker> lifecycleTrackerAdapter;
    private Binding<com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager> notificationManagerAdapter;

    public QUPService$$InjectAdapter() {
        // Gives the provide key and the members key for QUPService; false means the binding is not
        // scoped as a singleton, so each get builds a new service.
        super("com.mivitra.taxidriver.client.core.service.QUPService", "members/com.mivitra.taxidriver.client.core.service.QUPService", false, com.mivitra.taxidriver.client.core.service.QUPService.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each request names QUPService.class as the requester and resolves the key with this
        // class's loader.
        busAdapter = (Binding<com.squareup.otto.Bus>) linker.requestBinding("com.squareup.otto.Bus", com.mivitra.taxidriver.client.core.service.QUPService.class, getClass().getClassLoader());
        lifecycleTrackerAdapter = (Binding<com.mivitra.taxidriver.client.core.app.LifecycleTracker>) linker.requestBinding("com.mivitra.taxidriver.client.core.app.LifecycleTracker", com.mivitra.taxidriver.client.core.service.QUPService.class, getClass().getClassLoader());
        notificationManagerAdapter = (Binding<com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager>) linker.requestBinding("com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager", com.mivitra.taxidriver.client.core.service.QUPService.class, getClass().getClassLoader());
    }

    /**
     * Used internally get dependencies according to the bindings/providers run time graph.
     */
    @Override
    public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
        // Listed as member-injection dependencies rather than get dependencies because the values
        // are assigned to fields, not passed to a constructor.
        injectMembers.add(busAdapter);
        injectMembers.add(lifecycleTrackerAdapter);
        injectMembers.add(notificationManagerAdapter);
    }

    @Override
    public com.mivitra.taxidriver.client.core.service.QUPService get() {
        // The no-argument constructor runs first, then field injection, so the returned service
        // already has all three fields set.
        com.mivitra.taxidriver.client.core.service.QUPService result = new com.mivitra.taxidriver.client.core.service.QUPService();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the fields of the given instance,
     * by requesting values from the injector and assigning them directly.
     */
    @Override
    public void injectMembers(com.mivitra.taxidriver.client.core.service.QUPService object) {
        // Each field receives whatever its binding currently provides; the three assignments do
        // not depend on one another.
        object.bus = busAdapter.get();
        object.lifecycleTracker = lifecycleTrackerAdapter.get();
        object.notificationManager = notificationManagerAdapter.get();
    }

}
