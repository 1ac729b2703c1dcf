package com.mivitra.taxidriver.client.core.app;

import android.content.Context;

import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.library.anotation.ForApp;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;

import dagger.Provides;

import javax.inject.Singleton;

import unnamed.MainThreadBus;

/**
 * A module for app-wide dependencies.
 */
@dagger.Module(
        injects = DriverApplication.class,
        library = true
)
public class AppModule implements BaseModule {
    private final DriverApplication application;

    public AppModule(DriverApplication application) {
        this.application = application;
    }

    /**
     * Allow the application context to be injected but require that it be annotated with
     * {@link ForApp @ForApp} to explicitly differentiate it from an activity context.
     */
    @Provides
    @Singleton
    @ForApp
    Context provideApplicationContext() {
        return application;
    }

    @Provides
    @Singleton
    Bus provideBus() {
        // MainThreadBus wraps the Otto Bus, which enforces main-thread use by default.
        return new MainThreadBus(new Bus());
    }

    @Provides
    @Singleton
    QUpRestAdapter provideLocationRestAdapter() {
        return new QUpRestAdapter();
    }

    @Provides
    @Singleton
    QUpNotificationManager provideQUpNotificationManager(@ForApp Context context, Bus bus, LifecycleTracker tracker) {
        return new QUpNotificationManager(context, bus, tracker);
    }

    @Provides
    @Singleton
    LifecycleTracker provideLifecycleTracker() {
        return new LifecycleTracker();
    }

}
