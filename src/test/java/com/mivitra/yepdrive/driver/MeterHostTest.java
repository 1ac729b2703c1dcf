package com.mivitra.yepdrive.driver;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.mivitra.stubs.device.MeterDevice;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.hardwaremeter.DeviceListActivity;
import com.mivitra.taxidriver.client.feature.notification.NotificationService;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;

import org.robolectric.shadows.ShadowDialog;


/** The main screen of a signed-in driver whose fleet uses a hardware meter, with a meter paired to the phone. */
public abstract class MeterHostTest extends AppHostTest {

    /** Anna's fleet uses a hardware meter; she signs in with her car and the main screen shows. */
    protected Activity meterFleetMainScreen() throws Exception {
        server.getStore().getFleet("cityfleet").settings.put("hardwareMeter", true);
        server.getStore().getFleet("cityfleet").settings.put("phone", "+15550100");
        return signedInWithCar();
    }

    /**
     * A meter paired with the phone and switched on; the phone's Bluetooth is off, and the driver agrees when
     * the system asks to turn it on.
     */
    protected MeterDevice pairedMeter(boolean pulsar, String name, String address) {
        org.robolectric.Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.systemScreen(BluetoothAdapter.ACTION_REQUEST_ENABLE, () -> {
            BluetoothAdapter.getDefaultAdapter().enable();
            return Activity.RESULT_OK;
        });
        return new MeterDevice(pulsar, name, address).switchOn();
    }

    /** Opens the hardware-meter screen from the drawer. */
    protected void openHardwareMeter() throws Exception {
        openMenu(6);
    }

    /** Clicks the view on the screen in front and lets the app answer. */
    protected void click(int id) throws Exception {
        host.frontActivity().findViewById(id).performClick();
        host.run(300);
    }

    /** Connect: the device list opens; the driver picks the meter there. */
    protected void connect(MeterDevice meter) throws Exception {
        click(R.id.btnHWConnect);
        pick(meter);
    }

    protected void pick(MeterDevice meter) throws Exception {
        host.runUntil(() -> host.frontActivity() instanceof DeviceListActivity, 5000);
        ListView devices = findList(host.frontActivity());
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            if (devices.getAdapter().getItem(i).equals(meter.device)) {
                devices.performItemClick(devices.getAdapter().getView(i, null, devices), i, i);
            }
        }
        host.runUntil(() -> host.frontActivity() instanceof QUpMainActivity, 5000);
    }

    private static ListView findList(Activity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return (ListView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    protected void tapDialogButton(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        host.run(300);
    }

    protected void tryAgain() throws Exception {
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** The command center completes trip 1001 (paid by card): its push opens the payment-completed screen. */
    protected void tripCompletedByCommandCenter() throws Exception {
        org.robolectric.Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("fleet@fcm.googleapis.com").addData("action", "complete").addData("data",
                        "{onShift:true, payment:{approvalCode:'A-77'}, ticket:{bookId:'1001', paidBy:'Credit', rating:true,"
                                + " customerId:'psg-1', pricingType:0, travellerSignature:false, totalCharged:23.4, total:23.4,"
                                + " currencyISO:'USD', psgEmail:'paul@example.com', completedTime:'2030-01-01T10:30:00.000Z',"
                                + " pickupTime:'2030-01-01T10:05:00.000Z', timeZoneDestination:'UTC', distanceTour:8046.72,"
                                + " techFeeActive:false, fare:21.4, techFee:0, otherFeeActive:false, airportActive:false,"
                                + " meetDriverActive:false, rushHourActive:false, heavyTrafficActive:false, bookFrom:'CC',"
                                + " tip:2, taxActive:false, promoAmount:0}}").build());
        host.runUntil(() -> host.frontActivity() instanceof PaymentCompletedActivity, 5000);
    }

    /** Lets the app's clock run on by {@code millis} (its delayed work runs), the host answering meanwhile. */
    protected void pass(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            host.run(20);
        }
    }

    /** A Pulsar meter paired, the meter fleet's main screen, and the meter connected from the hardware-meter screen. */
    protected MeterDevice connectedPulsar() throws Exception {
        return connectedMeter(true, "Pulsar P1", "00:11:22:33:44:55", R.id.radio_pulsar);
    }

    /** A meter paired, the meter fleet's main screen, and the meter connected as the type {@code radio} picks. */
    protected MeterDevice connectedMeter(boolean pulsar, String name, String address, int radio) throws Exception {
        MeterDevice meter = pairedMeter(pulsar, name, address);
        meterFleetMainScreen();
        openHardwareMeter();
        click(radio);
        connect(meter);
        host.runUntil(() -> showsText("Connected to " + name), 5000);
        return meter;
    }

    protected boolean showsText(String text) {
        return host.visibleTexts().contains(text);
    }
}
