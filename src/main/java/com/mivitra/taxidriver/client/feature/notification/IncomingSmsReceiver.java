/*
 * Turns each incoming SMS into a bus event. On a broadcast it joins the app graph once, extending
 * it with IncomingSmsModel so the Bus field is filled. It then decodes every PDU in the "pdus"
 * extra and posts that part's body wrapped in a StringWrapper. A failure in one part is logged and
 * the loop goes on to the next part; a failure reading the extras is logged and ends handling.
 */
package com.mivitra.taxidriver.client.feature.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.telephony.SmsMessage;

import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.BaseModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import unnamed.StringWrapper;

public class IncomingSmsReceiver extends BroadcastReceiver
{
	@Inject Bus bus;
	private boolean                                        injected;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Injection happens on the first broadcast this instance sees, before bus is used; the
		// flag stops the graph being extended again.
		if (!injected)
		{
			DriverApplication application = (DriverApplication) context.getApplicationContext();
			application.getAppGraph().plus(createModule()).inject(this);
			injected = true;
		}
		Bundle bundle = intent.getExtras();
		SmsMessage[] messages;

		if (bundle != null) {
			try {
				Object[] pdus = (Object[]) bundle.get("pdus");

				if (pdus != null) {
					messages = new SmsMessage[pdus.length];
					String str;
					for (int i = 0; i < messages.length; i++)
					{
						try {
							messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
							str = messages[i].getDisplayMessageBody();
							// One event per PDU: a message split into three parts posts three
							// separate strings, not one joined body.
							bus.post(new StringWrapper(str));
						} catch (Exception e) {
							Log.e("IncomingSmsReceiver", "Failed to handle message part " + i, e);
						}
					}
				}
			} catch (Exception e) {
				Log.e("IncomingSmsReceiver", "Failed to read incoming message parts", e);
			}
		}
	}
	
    protected Object createModule()
    {
        return new IncomingSmsModel();
    }

    @dagger.Module(addsTo = ActivityModule.class, injects =
	{ IncomingSmsReceiver.class })
    public static class IncomingSmsModel implements BaseModule
    {
    }
}
