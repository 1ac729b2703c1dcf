/*
 * Walks the report screens of a signed-in driver against the stub server's sample data. It picks
 * the period "today" from the calendar dialog and checks the summary figures. It then opens the
 * net-earning breakdown, the settlement list, and the booking report with its mail. Each
 * sub-screen is left with onBackPressed and awaited until the main report activity is in front
 * again, so the next step starts from it. The helpers mail and text are shared by the steps.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mivitra.taxidriver.client.feature.report.NetEarningDetailActivity;
import com.mivitra.taxidriver.client.feature.report.ReportActivity;
import com.mivitra.taxidriver.client.feature.report.ReportDetailActivity;
import com.mivitra.taxidriver.client.feature.report.SettlementActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Today's earnings summary (a paid card trip of $25: fare $17, toll $3, a $3 tip and
 * $2 tax; a $2 deduction; a referred passenger's trip), its net-earning breakdown, the settlement
 * history, and the booking report with its e-mail.
 */
public class ReportTest extends AccountScreensTest {

    @Test
    public void earningsSettlementsAndBookingReport() throws Exception {
        Activity main = openFromDrawer(signedInWithCar(), R.string.menuReport);

        // The period "today" from the calendar.
        shadowOf(main).clickMenuItem(R.id.actionCalendar);
        AlertDialog periods = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) periods.findViewById(R.id.number_picker)).setValue(0);
        periods.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The figures load asynchronously, so the test polls on the ride count alone. Once it
        // reads 1, the other fields are read without waiting.
        assertTrue(host.runUntil(() -> "1".equals(text(main, R.id.tvTotalRides)), 10000));
        assertEquals("$25.00", text(main, R.id.tvTotalRidesPayment));
        // $23.00 is the $25 total less the $2 tax, i.e. fare $17, toll $3 and tip $3 together.
        assertEquals("$23.00", text(main, R.id.tvGrossEarnings));
        assertEquals("$2.00", text(main, R.id.tvDriverDeduc));
        // Net $21.00 = gross $23.00 − deduction $2.00.
        assertEquals("$21.00", text(main, R.id.tvTotalNet));
        assertEquals("$2.00", text(main, R.id.tvReferralEarnings));
        // Total $23.00 = net $21.00 + referral $2.00.
        assertEquals("$23.00", text(main, R.id.tvTotalNetEarnings));

        // The total opens the breakdown of the same summary.
        main.findViewById(R.id.tvTotalNetEarnings).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof NetEarningDetailActivity, 10000));
        // The breakdown repeats the summary's net figure, which shows it was opened for the same
        // period.
        assertEquals("$21.00", text(host.frontActivity(), R.id.tvTotalNet));
        host.frontActivity().onBackPressed();

        // The settlement history.
        assertTrue(host.runUntil(() -> host.frontActivity() == main, 10000));
        main.findViewById(R.id.tvSettlement).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof SettlementActivity, 10000));
        assertEquals(1, ((ListView) host.frontActivity().findViewById(R.id.lvAllSettlement)).getCount());
        // One settlement row, with a paid total of $120.00.
        assertEquals("$120.00", text(host.frontActivity(), R.id.tvTotalSettlePaid));
        host.frontActivity().onBackPressed();

        // Today's bookings of all payment types, then mailed (an empty address is refused).
        assertTrue(host.runUntil(() -> host.frontActivity() == main, 10000));
        main.findViewById(R.id.tvBookingDetails).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof ReportActivity, 10000));
        host.frontActivity().findViewById(R.id.btnViewReport).performClick();
        assertTrue(host.runUntil(() -> host.frontActivity() instanceof ReportDetailActivity, 10000));
        Activity detail = host.frontActivity();
        assertEquals(1, ((ListView) detail.findViewById(R.id.lvAllReport)).getCount());
        assertEquals("1", text(detail, R.id.tvTotalNumberOfReceiptAll));
        // Subtotal 20.00 = fare 17.00 + toll 3.00. These report fields carry no dollar sign,
        // unlike the summary.
        assertEquals("20.00", text(detail, R.id.tvTotalSubtotalAll));
        assertEquals("17.00", text(detail, R.id.tvTotalMoneyFareAll));
        mail(detail, "");
        // The toast can be read at once because mail already ran the looper for 300 ms. The later
        // index 0 read expects the second attempt's mail.
        assertEquals(host.app.getString(R.string.null_email), ShadowToast.getTextOfLatestToast());
        mail(detail, "anna@example.com");
        assertTrue(host.runUntil(() -> host.app.getString(R.string.send_report_ok, "anna@example.com")
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Type 3 marks the booking report mail, where the referral report uses 5.
        assertEquals(3, server.getStore().sentMails.get(0).get("type"));
    }

    /**
     * Opens the e-mail dialog from the menu, fills the address and confirms. The 300 ms run gives
     * an immediate refusal time to show, but it does not wait for a server reply.
     */
    private void mail(Activity detail, String address) throws Exception {
        shadowOf(detail).clickMenuItem(R.id.action_email);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtEmailTo)).setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
    }

    private static String text(Activity activity, int id) {
        // A missing view id makes findViewById return null, and this line then throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
