/*
 * The host's part of Android under Robolectric (the app's host here): as Android does, a listener that
 * starts listening to the signal strength is told the current one at once (Robolectric's TelephonyManager
 * tells it only of later changes).
 */
package com.mivitra.stubs.host;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

@Implements(value = TelephonyManager.class)
public class ShadowSignalTelephonyManager extends ShadowTelephonyManager {

    @Implementation
    @Override
    protected void listen(PhoneStateListener listener, int flags) {
        super.listen(listener, flags);
        if ((flags & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0 && getSignalStrength() != null) {
            listener.onSignalStrengthsChanged(getSignalStrength());
        }
    }
}
