package com.mivitra.taxidriver.client.core.app;

/**
 * Marker for the app's Dagger modules.
 */
public interface BaseModule {
}
