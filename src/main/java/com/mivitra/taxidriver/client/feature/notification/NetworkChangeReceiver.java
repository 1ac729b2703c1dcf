/*
 * Watches connectivity and keeps a mobile-signal status current. Each CONNECTIVITY_CHANGE
 * broadcast restarts a one-second timer, so a burst of changes yields one check, delivered on the
 * main thread. The check classifies the active network with getConnectivityStatus. On mobile data
 * it registers a PhoneStateListener whose signal-strength callbacks map GSM strength to a string
 * resource; otherwise it reports a disconnect. Each result is stored in BaseDriverActivity's
 * static fields and posted on the bus as an IntWrapper.
 */
package com.mivitra.taxidriver.client.feature.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.BaseModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Bus;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import unnamed.BaseDriverActivity;
import io.reactivex.disposables.Disposable;
import unnamed.IntWrapper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class NetworkChangeReceiver extends BroadcastReceiver
{
	@Inject Bus                                            bus;
	/**
	 * Status codes returned by getConnectivityStatus: positive for a usable link, negative for
	 * none.
	 */
	public static int TYPE_WIFI                   = 1;
	public static int TYPE_MOBILE                 = 2;
	public static int TYPE_BLOCKED                = -1;
	public static int TYPE_NOT_CONNECTED          = -2;
	/**
	 * Pending one-second timer; replaced on every connectivity broadcast, so only the latest one
	 * fires.
	 */
	private Disposable         subscription;
	private boolean                                        injected;
	/**
	 * Created once and reused, so repeated mobile results pass the same listener object to
	 * TelephonyManager.listen.
	 */
	private SignalStrengthListener                         signalListener;

	public static int getConnectivityStatus(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = null;
		if (cm != null) {
			activeNetwork = cm.getActiveNetworkInfo();
		}
		if (activeNetwork != null)
		{
			// A connecting network counts as connected; any type other than mobile reports
			// TYPE_WIFI.
			if (activeNetwork.getState() == NetworkInfo.State.CONNECTED || activeNetwork.getState() == NetworkInfo.State.CONNECTING)
			{
				if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
					return TYPE_MOBILE;
				else
					return TYPE_WIFI;
			}
			else if (activeNetwork.getDetailedState() == NetworkInfo.DetailedState.BLOCKED || activeNetwork.getDetailedState() == NetworkInfo.DetailedState.IDLE)
				return TYPE_BLOCKED;
		}
		// Reached when there is no manager, no active network, or a non-connected state whose
		// detail is neither BLOCKED nor IDLE.
		return TYPE_NOT_CONNECTED;
	}

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action))
		{
			if (!injected)
			{
				DriverApplication application = (DriverApplication) context.getApplicationContext();
				application.getAppGraph().plus(createModule()).inject(this);
				injected = true;
			}
			// Disposing the earlier timer debounces: three broadcasts 200 ms apart give one check,
			// one second after the last.
			if (subscription != null && ! subscription.isDisposed())
			{
				subscription.dispose();
			}
			subscription = Observable.timer(1000L, TimeUnit.MILLISECONDS)
					.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(aLong -> handleConnectivityChange(context, aLong),
							Throwable::printStackTrace);
		}
	}

	private void handleConnectivityChange(Context context, Long aLong) {
		int status = getConnectivityStatus(context);
		/*
		 * on mobile data, listen for signal strength changes to report the 3G status
		 */
		if (status == TYPE_MOBILE) {
			TelephonyManager telephonyManager =((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
			if (telephonyManager != null) {
				if (signalListener == null)
					signalListener = new SignalStrengthListener();
				telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			}
		}
		else
		{
			// The disconnect status is set and posted directly here; the strong, weak and poor
			// states come only from the listener.
			BaseDriverActivity.current3GStatus = R.string.three_g_disconnect;
			bus.post(new IntWrapper(R.string.three_g_disconnect));

		}
	}

	class SignalStrengthListener extends PhoneStateListener {

		private SignalStrengthListener() {}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			int signal = signalStrength.getGsmSignalStrength();
			int resourceStatus;
			// GSM strength is 0 to 31 ASU, or 99 when unknown. At 20 and above it is strong, from
			// 10 to 19 weak, below 10 poor; 15 gives three_g_weak, and 99 counts as poor.
			if (signal >= 20 && signal != 99)
				resourceStatus = R.string.three_g_strong;
			else if (signal >= 10 && signal != 99)
				resourceStatus = R.string.three_g_weak;
			else
				resourceStatus = R.string.three_g_poor;
			// The raw strength and the chosen resource are both kept in statics, so they stay
			// readable after the bus event has passed.
			BaseDriverActivity.current3GSignal = signal;
			BaseDriverActivity.current3GStatus = resourceStatus;
			bus.post(new IntWrapper(resourceStatus));
		}
	}

	
    protected Object createModule()
    {
        return new NetworkChangeModel();
    }

    @dagger.Module(addsTo = ActivityModule.class, injects =
	{ NetworkChangeReceiver.class })
    public static class NetworkChangeModel implements BaseModule
    {
    }
}
