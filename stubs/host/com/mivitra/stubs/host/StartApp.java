/*
 * The start: runs the app as Android would, under Robolectric (its host here), against the dispatch server
 * stand-in on 127.0.0.1. README: mvn -B test -Dtest=StartApp
 * It starts the stand-in, points the app's own server settings (DeviceDb) at it, lets Robolectric create the
 * manifest's Application, launches the LAUNCHER activity, runs the main looper, then prints the screen in
 * front and saves a screenshot as target/start-screen.png.
 */
package com.mivitra.stubs.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mivitra.stubs.server.DispatchServer;
import com.mivitra.stubs.server.FleetStore;
import com.mivitra.taxidriver.client.core.service.QUPService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.DeviceDb;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DispatchServer server = new DispatchServer(FleetStore.withSampleData(), 0, 0);
        server.start();
        try {
            AndroidHost host = new AndroidHost();
            pointAt(host, server);
            host.bindable(QUPService.class);
            host.launch();
            host.run(Long.getLong("start.millis", 4000));

            Activity front = host.frontActivity();
            System.out.println("START: application " + host.app.getClass().getName());
            System.out.println("START: screen in front " + (front == null ? "none" : front.getClass().getName()));
            for (String text : host.visibleTexts()) {
                System.out.println("START:   " + text);
            }
            if (front != null) {
                View root = front.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("START: screenshot target/start-screen.png");
            }
        } finally {
            server.stop();
        }
    }

    /** The app's own server settings, as a tester sets them on the sign-in screen's server fields. */
    static void pointAt(AndroidHost host, DispatchServer server) {
        DeviceDb settings = DeviceDb.getInstance(host.app);
        settings.setServer(server.getSocketUrl());
        settings.setServerApi(server.getHttpUrl());
        settings.setServerReport(server.getHttpUrl());
        settings.setServerLocation(server.getHttpUrl());
        settings.setImageUrl(server.getHttpUrl());
    }
}
