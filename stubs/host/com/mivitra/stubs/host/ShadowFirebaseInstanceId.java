/*
 * Stand-in for the Play services app and Firebase's instance-ID server, which these machines lack: under
 * Robolectric (the app's host here) FirebaseInstanceId answers with the push token this host issued to the
 * device, and refreshToken() issues a new one and tells the app as Firebase does (INSTANCE_ID_EVENT).
 */
package com.mivitra.stubs.host;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = FirebaseInstanceId.class, isInAndroidSdk = false)
public class ShadowFirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private static String token;

    @Implementation
    protected static FirebaseInstanceId getInstance() throws ReflectiveOperationException {
        if (instance == null) {
            // The real one is made from a FirebaseApp that only Firebase's servers configure; this one needs none.
            Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            Object allocator = unsafe.get(null);
            instance = (FirebaseInstanceId) allocator.getClass().getMethod("allocateInstance", Class.class)
                    .invoke(allocator, FirebaseInstanceId.class);
            // Robolectric's own start of an instance, which attaches this shadow to it.
            Method attach = FirebaseInstanceId.class.getDeclaredMethod("$$robo$init");
            attach.setAccessible(true);
            attach.invoke(instance);
        }
        return instance;
    }

    @Implementation
    protected String getToken() {
        return token;
    }

    /** Issues the device a new push token and sends the app's instance-ID service the refresh intent. */
    public static String refreshToken() {
        token = UUID.randomUUID().toString();
        Intent intent = new Intent("com.google.firebase.INSTANCE_ID_EVENT")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(intent, 0);
        intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
        RuntimeEnvironment.getApplication().startService(intent);
        return token;
    }

    @Resetter
    public static void reset() {
        instance = null;
        token = null;
    }
}
