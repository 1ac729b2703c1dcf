/*
 * Builds a fixed-width receipt for a finished trip and sends it to a printer by one of two
 * hardware routes. The constructor subscribes to the event bus and starts a print at once. When
 * the hardware connection state is 3, it runs a socket handshake driven by onHardwareAction;
 * otherwise it hands the whole text to the meter link or reports a failure. In the socket route
 * the receipt is built 16 characters wide and sent in 240-character pieces two seconds apart, by
 * two Handler runnables that share printText, chunkCount and chunkIndex. Content comes from
 * ticketJson when it is non-null, else from tripDetails, and the padding helpers make every line a
 * whole multiple of the width.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import ca.galsaren.meter.BtMessageFactory;
import ca.galsaren.meter.BtMeterApplication;
import ca.galsaren.meter.enums.PrinterStatus;

import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance drives one print attempt: the pending flags and messageShown are set only in the
 * constructor, so a second print needs a new instance.
 */
public class ReceiptPrinter {

    BaseDriverActivity activity;
    /**
     * When non-null, buildReceiptText reads every value from this object and tripDetails is not
     * used.
     */
    JSONObject ticketJson;
    TripFare tripDetails;

    /**
     * These two flags let each handshake reply act only once, so a repeated "|PA" for "|RP" or
     * "|WR" for "|CK" is ignored after the first.
     */
    boolean printAckPending;
    boolean readyAckPending;
    /**
     * Keeps the four error replies from opening more than one dialog per instance.
     */
    boolean messageShown;
    /**
     * Set to null by releaseBus once unregistered, so later releases do nothing.
     */
    Bus bus;

    public ReceiptPrinter(BaseDriverActivity activity, JSONObject ticketJson, TripFare tripDetails, Bus bus) {
        this.activity = activity;
        this.ticketJson = ticketJson;
        this.tripDetails = tripDetails;
        this.bus = bus;
        // Registration comes before onPrintClick so that the replies to the request it sends can
        // reach onHardwareAction.
        bus.register(this);

        printAckPending = true;
        readyAckPending = true;
        messageShown = false;

        // open printer
        onPrintClick();
    }

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPrinterStatus(intent);
        }
    };

    protected void onPrinterStatus(Intent intent) {
        // Unregistering first makes the receiver handle at most one status per registration.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(statusReceiver);
        // A missing extra reads as 0, and a value matching none of the three statuses does
        // nothing.
        int status = intent.getIntExtra("PRINTER_STATUS", 0);

        if (status == PrinterStatus.UNAVAILABLE.getValue()) {
            DialogHelper.showMessage(activity, R.string.print_unavailable);
        } else if (status == PrinterStatus.BUSY.getValue()) {
            DialogHelper.showMessage(activity, R.string.print_busy);
        } else if (status == PrinterStatus.READY.getValue()) {
            activity.runOnUiThread(() -> printReceipt());
        }
    }

    /**
     * Uses the same width rule as the meter path in onPrintClick: 24 when the device type is 0,
     * else 16.
     */
    private void printReceipt() {
        BtMessageFactory.printLargeBlock(buildReceiptText(DeviceDb.getInstance(activity).getGalsarenType() == 0 ? 24 : 16));
    }

    /**
     * Chooses the route in order: the socket (state 3), then the meter link, else an error dialog.
     * Only the socket route keeps the bus subscription, because only it waits for replies; the
     * other two unregister at once. Any exception is printed and swallowed.
     */
    public void onPrintClick() {
        try {
            if (activity.getHardwareConnectionState() == 3) {
                // use socket connection
                DialogHelper.showProgress(activity);
                // Opens the handshake: a "|PA" reply carrying "|RP" makes onHardwareAction send
                // "|CK". Mode 12 is set on every socket request in this class.
                SocketRequest message = new SocketRequest("|RP", null, null);
                message.setMode(12);
                activity.callSocket(message);
            } else if (BtMeterApplication.getAppInstance().isMeterConnected()) {
                // use meter connection
                releaseBus();
                // The meter link takes the whole receipt in one call, so no chunking or delay is
                // used here.
                BtMessageFactory.printLargeBlock(buildReceiptText(DeviceDb.getInstance(activity).getGalsarenType() == 0 ? 24 : 16));
            } else {
                releaseBus();
                DialogHelper.showMessage(activity, R.string.hw_connect_failed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each run sends one 240-character piece and reposts itself after 2000 ms until chunkIndex
     * reaches chunkCount; it then sends "|CL", closes the dialog and unsubscribes. Example for 500
     * characters: chunkCount is 3 and piece 0–240 is already sent, so the runs send 240–480, then
     * 480–500, and the third run closes the job.
     */
    private Runnable sendNextChunk = new Runnable() {
        @Override
        public void run() {
            if (chunkIndex < chunkCount) {
                // index_to is the exclusive end of the current piece. When the text is not longer
                // than index_to, the piece stops at the text's end, so the last piece may be
                // shorter than 240.
                int index_to = (chunkIndex + 1) * 240;
                String chunk;
                if (printText.length() > index_to) {
                    chunk = printText.substring(chunkIndex * 240, (chunkIndex + 1) * 240);
                } else {
                    chunk = printText.substring(chunkIndex * 240, printText.length());
                }

                // Incremented before reposting so that the next run picks the following piece.
                chunkIndex++;
                SocketRequest message = new SocketRequest("|CP" + chunk, null, null);
                message.setMode(12);
                activity.callSocket(message);

                // new Handler() binds to the calling thread's Looper, so the chain keeps running
                // on the thread that first posted it.
                new Handler().postDelayed(sendNextChunk, 2000L);

            } else {
                // close print job
                SocketRequest message = new SocketRequest("|CL", null, null);
                message.setMode(12);
                activity.callSocket(message);

                // The socket route finishes successfully only here, which is where its dialog is
                // closed and the bus released.
                DialogHelper.closeMessage();
                releaseBus();
            }
        }
    };

    /**
     * The null check and reset let several exit paths call this without harm.
     */
    private void releaseBus() {
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
    }

    /**
     * Builds the text at width 16, sends the first piece, then starts sendNextChunk after 2000 ms.
     * For text of 240 characters or fewer, the whole text goes in one "|CP" and chunkCount and
     * chunkIndex stay 0, since readyAckPending lets this run only once per instance. The first
     * sendNextChunk run therefore closes the job at once.
     */
    private Runnable loadAndSendFirstChunk = new Runnable() {
        @Override
        public void run() {
            printText = buildReceiptText(16);

            if (printText.length() > 240) {
                // print in chunks, 240 chars each
                float length = printText.length() / (float) 240;
                // Example: 481 characters gives 481/240 = 2.004, rounded up to 3 pieces;
                // chunkIndex starts at 1 because piece 0 is sent just below.
                chunkCount = (int) Math.ceil(length);
                chunkIndex = 1;

                String chunk = printText.substring(0, 240);
                SocketRequest message = new SocketRequest("|CP" + chunk, null, null);
                message.setMode(12);
                activity.callSocket(message);
            } else {
                SocketRequest message = new SocketRequest("|CP" + printText, null, null);
                message.setMode(12);
                activity.callSocket(message);
            }
            new Handler().postDelayed(sendNextChunk, 2000L);
        }
    };

    /**
     * Shared by the two runnables: the receipt text, its count of 240-character pieces and the
     * index of the next piece to send.
     */
    String printText;
    int chunkCount;
    int chunkIndex;

    /**
     * Receives hardware replies from the bus while this instance is registered. The handshake is
     * "|RP" answered by "|PA", then "|CK" answered by "|WR", after which the first piece is sent
     * 400 ms later. The first of "|PP", "|PB", "|PX" or "|NB" unsubscribes and shows its message;
     * any later ones are ignored. Other actions have no effect.
     */
    @Subscribe
    public void onHardwareAction(ActionDataPair actionData) {
        switch (actionData.getAction()) {
            case "|PA":
                if (actionData.getData().equals("|RP") && printAckPending) {
                    // request printer works !
                    printAckPending = false;
                    SocketRequest message = new SocketRequest("|CK", null, null);
                    message.setMode(12);
                    activity.callSocket(message);
                }
                break;
            case "|PP":
                if (!messageShown) {
                    messageShown = true;
                    releaseBus();
                    DialogHelper.showMessage(activity, R.string.print_busy);
                }
                break;
            case "|PB":
                if (!messageShown) {
                    messageShown = true;
                    releaseBus();
                    DialogHelper.showMessage(activity, R.string.printer_out_of_paper);
                }
                break;
            case "|PX":
                if (!messageShown) {
                    messageShown = true;
                    releaseBus();
                    DialogHelper.showMessage(activity, R.string.printer_not_present);
                }
                break;
            case "|NB":
                if (!messageShown) {
                    messageShown = true;
                    releaseBus();
                    DialogHelper.showMessage(activity, R.string.hardware_busy);
                }
                break;
            case "|WR":
                if (actionData.getData().equals("|CK") && readyAckPending) {
                    // print job created !
                    readyAckPending = false;
                    // now send first chunk ...
                    new Handler().postDelayed(loadAndSendFirstChunk, 400L);
                }
                break;
        }
    }

    /**
     * Returns the receipt as one string with no line breaks. Each item is padded to a multiple of
     * width characters, so every item starts at the beginning of a width-character line. The
     * footer is appended in both branches. On a JSONException, the lines built so far are kept and
     * the footer is still added.
     */
    private String buildReceiptText(int width) {
        String ticket = "";
        DriverInfo driver = LocalDataStore.getInstance(activity).getDriverInfo();

        if (ticketJson != null) {
            try {
                // print from ticket
                JSONObject jsTicket = ticketJson.getJSONObject("ticket");
                String currencyISO = jsTicket.getString("currencyISO");
                VehicleInfo vInfo = LocalDataStore.getInstance(activity).getVehicle();

                Date now = new Date();
                Calendar c = GregorianCalendar.getInstance();
                c.setTime(now);

                ticket += padCenter(driver.getCompany().getName(), width);
                ticket += padCenter(CurrencyNumberUtils.getFormatPhoneNumber(LocalDataStore.getInstance(activity).getPhone()), width);
                ticket += padJoin("Cab#: ", vInfo.getPlateNumber(), width);
                ticket += padJoin("DID#: ", driver.getDriverLicenseNumber(), width);
                ticket += padJoin("TRIP: ", jsTicket.getString("bookId"), width);
                ticket += padJoin("Date: ", DateFormatter.formatDateSlash(jsTicket.getString("completedTime")), width);

                ticket += padCenter(DateFormatter.formatTimeInZone(jsTicket.getString("pickupTime"), jsTicket.getString("timeZoneDestination"), activity) + " -- " + DateFormatter.formatTimeInZone(jsTicket.getString("completedTime"), jsTicket.getString("timeZoneDestination"), activity), width);

                // Divides by 1609.344, the number of metres in a mile, so distanceTour is read as
                // metres.
                ticket += padJoin("Miles: ", CurrencyNumberUtils.roundNumber(jsTicket.getDouble("distanceTour") / 1609.344), width);

                // The fare includes techFee when techFeeActive is true, so the tech fee gets no
                // line of its own.
                ticket += padJoin(activity.getString(R.string.fare) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, jsTicket.getBoolean("techFeeActive") ? jsTicket.getDouble("fare") + jsTicket.getDouble("techFee") : jsTicket.getDouble("fare")), width);

                if (jsTicket.getBoolean("otherFeeActive"))
                    ticket += padJoin(activity.getString(R.string.extra) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, jsTicket.getDouble("otherFees")), width);

                if (jsTicket.getBoolean("airportActive"))
                    ticket += padJoin(activity.getString(R.string.airport_surcharge) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, jsTicket.getDouble("airportSurcharge")), width);

                if (jsTicket.getBoolean("meetDriverActive"))
                    ticket += padJoin(activity.getString(R.string.meet_driver) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, jsTicket.getDouble("meetDriverFee")), width);

                if (jsTicket.getBoolean("rushHourActive"))
                    ticket += padJoin(activity.getString(R.string.rush_hour) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, jsTicket.getDouble("rushHour")), width);

                if (jsTicket.getBoolean("heavyTrafficActive"))
                    ticket += padJoin(activity.getString(R.string.heavy_traffic_surcharge) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, jsTicket.getDouble("heavyTraffic")), width);

                // Here the booking-fee line depends only on bookFrom being "Partner" or
                // "mDispatcher", ignoring case; the tripDetails branch also shows it when
                // isBookingFeeActive is true.
                if (jsTicket.getString("bookFrom").equalsIgnoreCase("Partner") || jsTicket.getString("bookFrom").equalsIgnoreCase("mDispatcher"))
                    ticket += padJoin(activity.getString(R.string.booking_fee) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, jsTicket.getDouble("partnerCommission")), width);

                ticket += padJoin(activity.getString(R.string.tips) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, jsTicket.getDouble("tip")), width);

                if (jsTicket.getBoolean("taxActive"))
                    ticket += padJoin(activity.getString(R.string.tax) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, jsTicket.getDouble("tax")), width);

                ticket += padJoin(activity.getString(R.string.promo) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, jsTicket.getDouble("promoAmount")), width);

                // The separator is 24 dashes for widths above 20 and 16 otherwise, so at the
                // widths passed in (24 and 16) it fills exactly one line.
                if (width > 20)
                    ticket += padRight("------------------------", width);
                else
                    ticket += padRight("----------------", width);

                ticket += padJoin(activity.getString(R.string.total) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, jsTicket.getDouble("total")), width);

                if (width > 20)
                    ticket += padRight("------------------------", width);
                else
                    ticket += padRight("----------------", width);

                // approval code
                JSONObject jsPayment = ticketJson.getJSONObject("payment");
                // getString throws when "approvalCode" is absent, which ends this branch with the
                // lines built so far. A non-empty code adds a "Credit Card" line followed by the
                // code.
                String approvalCode = jsPayment.getString("approvalCode");
                if (!TextUtils.isEmpty(approvalCode)) { // credit card
                    ticket += padRight("Credit Card", width);
                    ticket += padRight(approvalCode, width);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // print from trip details
            String currencyISO = tripDetails.getCurrencyISO();
            VehicleInfo vInfo = LocalDataStore.getInstance(activity).getVehicle();

            ticket += padCenter(driver.getCompany().getName(), width);
            ticket += padCenter(CurrencyNumberUtils.getFormatPhoneNumber(LocalDataStore.getInstance(activity).getPhone()), width);
            ticket += padJoin("Cab#: ", vInfo.getPlateNumber(), width);
            ticket += padJoin("DID#: ", driver.getDriverLicenseNumber(), width);
            ticket += padJoin("TRIP: ", tripDetails.getBookId(), width);
            ticket += padJoin("Date: ", DateFormatter.formatDateSlash(tripDetails.getCompletedTime()), width);

            ticket += padCenter(DateFormatter.formatTimeInZone(tripDetails.getPickupTime(), tripDetails.getTimeZoneDestination(), activity) + " -- " + DateFormatter.formatTimeInZone(tripDetails.getCompletedTime(), tripDetails.getTimeZoneDestination(), activity), width);

            ticket += padJoin("Miles: ", CurrencyNumberUtils.roundNumber(tripDetails.getDistanceTour() / 1609.344), width);

            ticket += padJoin(activity.getString(R.string.fare) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, tripDetails.isTechFeeActive() ? tripDetails.getFare() + tripDetails.getTechFee() : tripDetails.getFare()), width);

            if (tripDetails.isOtherFeeActive())
                ticket += padJoin(activity.getString(R.string.extra) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, tripDetails.getOtherFees()), width);

            if (tripDetails.isAirportActive())
                ticket += padJoin(activity.getString(R.string.airport_surcharge) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, tripDetails.getAirportSurcharge()), width);

            if (tripDetails.isMeetDriverActive())
                ticket += padJoin(activity.getString(R.string.meet_driver) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, tripDetails.getMeetDriverFee()), width);

            if (tripDetails.isRushHourActive())
                ticket += padJoin(activity.getString(R.string.rush_hour) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, tripDetails.getRushHour()), width);

            if (tripDetails.isHeavyTrafficActive())
                ticket += padJoin(activity.getString(R.string.heavy_traffic_surcharge) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, tripDetails.getHeavyTraffic()), width);

            if (tripDetails.isBookingFeeActive() || tripDetails.getBookFrom().equalsIgnoreCase("Partner") || tripDetails.getBookFrom().equalsIgnoreCase("mDispatcher"))
                ticket += padJoin(activity.getString(R.string.booking_fee) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, tripDetails.getPartnerCommission()), width);

            ticket += padJoin(activity.getString(R.string.tips) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, tripDetails.getTip()), width);

            if (tripDetails.isTaxActive())
                ticket += padJoin(activity.getString(R.string.tax) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, tripDetails.getTax()), width);

            ticket += padJoin(activity.getString(R.string.promo) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, tripDetails.getPromoAmount()), width);

            if (width > 20)
                ticket += padRight("------------------------", width);
            else
                ticket += padRight("----------------", width);

            ticket += padJoin(activity.getString(R.string.total) + ": ", CurrencyNumberUtils.roundNumber(currencyISO, tripDetails.getTotal()), width);

            if (width > 20)
                ticket += padRight("------------------------", width);
            else
                ticket += padRight("----------------", width);
            // approval code
            String approvalCode = tripDetails.getApprovalCode();
            if (!TextUtils.isEmpty(approvalCode)) { // credit card
                ticket += padRight("Credit Card", width);
                ticket += padRight(approvalCode, width);
            }

        }

        // Widths above 20 centre the two footer strings; narrower receipts pad them on the right
        // instead.
        if (width > 20) {
            ticket += padCenter(activity.getString(R.string.for_compliments_or_concerns), width);
            ticket += padCenter(activity.getString(R.string.please_call), width);
        } else {
            ticket += padRight(activity.getString(R.string.for_compliments_or_concerns), width);
            ticket += padRight(activity.getString(R.string.please_call), width);
        }
        // The last line is a fixed string centred like the header lines.
        ticket += padCenter("(555)555-0100", width);

        return ticket;
    }

    /**
     * Pads with trailing spaces up to the next multiple of length_to; a string already at a
     * multiple is returned unchanged, and null gives "". Example at 16: "Credit Card" (11) gets 5
     * spaces to reach 16, and a 20-character string gets 12 spaces to reach 32, two lines.
     */
    String padRight(String s, int length_to) {
        if (s == null)
            return "";
        else {
            int remain = s.length() % length_to;
            if (remain != 0) {
                for (int i = 0; i < length_to - remain; i++) {
                    s = s.concat(" ");
                }
            }
            return s;
        }
    }

    /**
     * Puts s2 at the right edge of its last line by padding s1 with spaces until the combined
     * length is a multiple of length_to. Example at 16: "Cab#: " (6) plus a 6-character plate
     * leaves remainder 12, so 4 spaces are added and the result is 16 long. If either part is null
     * the whole item becomes "".
     */
    String padJoin(String s1, String s2, int length_to) {
        if (s1 == null || s2 == null)
            return "";
        else {
            int remain = (s1.length() + s2.length()) % length_to;
            if (remain != 0) {
                for (int i = 0; i < length_to - remain; i++) {
                    s1 = s1.concat(" ");
                }
            }
            return s1.concat(s2);
        }
    }

    /**
     * Adds as many spaces as padRight would but alternates sides, left first, so an odd count puts
     * the extra space on the left. Example at 16: a 7-character name needs 9 spaces, 5 before it
     * and 4 after. Null gives "".
     */
    String padCenter(String s, int length_to) {
        if (s == null) {
            return "";
        } else {
            int remain = s.length() % length_to;
            if (remain != 0) {
                for (int i = 0; i < length_to - remain; i++) {
                    if (i % 2 == 0)
                        s = " ".concat(s);
                    else
                        s = s.concat(" ");
                }
            }
            return s;
        }
    }
}
