/*
 * Application entry point that builds a Dagger object graph from the modules returned by
 * createModules and injects its own lifecycleTracker field from that graph. It then registers that
 * tracker for component callbacks and registers itself as the tracker's lifecycle listener. It
 * also creates an analytics tracker lazily, on first request.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import ca.galsaren.meter.BtMeterApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.yepdrive.driver.R;

import dagger.ObjectGraph;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import unnamed.AppLogger;

public class DriverApplication extends BtMeterApplication implements LifecycleTracker.LifecycleListener {

    private ObjectGraph objectGraph;
    private Tracker tracker;

    /**
     * Built on the first call from the R.xml.global_tracker configuration, with advertising-ID
     * collection turned on, then reused on later calls.
     */
    public Tracker getTracker() {
        if(tracker == null){
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }

    @Inject
    LifecycleTracker lifecycleTracker;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Graph injection must run before registerLifecycle, which dereferences lifecycleTracker
        // and would throw NullPointerException if the field were still unset.
        super.onCreate();

        // init objectGraph
        getAppGraph().inject(this);

        // init lifecycleTracker
        registerLifecycle();

        // support vector graphics before Lollipop
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        AppLogger.init(4, false);
    }

    /**
     * Subclasses can override this to supply other modules; the list is read only once, when
     * getAppGraph first builds the graph.
     */
    protected List<AppModule> createModules() {
        return Collections.<AppModule>singletonList(new AppModule(this));
    }

    private void registerLifecycle() {
        registerComponentCallbacks(lifecycleTracker);
        lifecycleTracker.registerListener(this);
    }

    public ObjectGraph getAppGraph() {
        if (objectGraph == null) {
            objectGraph = ObjectGraph.create(createModules().toArray());
        }
        return objectGraph;
    }

    @Override
    public void onAppEnteredBackground() {

    }

    @Override
    public void onAppEnteredForeground(Intent activityIntent) {

    }

    /**
     * Delegates to the injected tracker, so calling this before onCreate has injected the field
     * throws NullPointerException.
     */
    public Context getContext(){
        return lifecycleTracker.getContext();
    }
}
