/*
 * Handles Firebase token refresh. It injects the Bus once per service instance, reads the current
 * instance ID token, and stores it through LocalDataStore. It then announces the token as a
 * DeviceTokenEvent on the bus before passing control to the superclass.
 */
package com.mivitra.taxidriver.client.feature.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.BaseModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import unnamed.DeviceTokenEvent;
import unnamed.LocalDataStore;

public class QUpFirebaseInstanceIDService extends FirebaseInstanceIdService
{

	@Inject protected Bus bus;
	private boolean injected;

	@Override
	public void onTokenRefresh()
    {
		if (!injected)
		{
			DriverApplication application = (DriverApplication) getApplicationContext();
			application.getAppGraph().plus(createModule()).inject(this);
			injected = true;
		}

        // The token is fetched here rather than passed in, and it is stored before the event is
        // posted.
        String token = FirebaseInstanceId.getInstance().getToken();

		LocalDataStore dataStore = LocalDataStore.getInstance(this);
        dataStore.updateToken(token);


        bus.post(new DeviceTokenEvent(token));

        super.onTokenRefresh();
	}

	
    private Object createModule()
    {
        return new FirebaseModule();
    }

    @dagger.Module(addsTo = ActivityModule.class, injects =
	{ QUpFirebaseInstanceIDService.class })
    public static class FirebaseModule implements BaseModule
    {
    }
}
