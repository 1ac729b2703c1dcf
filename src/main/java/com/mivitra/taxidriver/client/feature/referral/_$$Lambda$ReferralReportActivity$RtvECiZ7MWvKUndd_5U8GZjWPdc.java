/*
 * A dialog button listener that holds an activity, a Calendar, a DatePicker, a TimePicker and a
 * boolean. On click it passes the last four, plus the dialog and the button index, to
 * ReferralReportActivity.onDateTimeSelected.
 */
package com.mivitra.taxidriver.client.feature.referral;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public final class _$$Lambda$ReferralReportActivity$RtvECiZ7MWvKUndd_5U8GZjWPdc implements DialogInterface.OnClickListener {
    private final ReferralReportActivity f$0;
    private final Calendar f$1;
    private final DatePicker f$2;
    private final TimePicker f$3;
    private final boolean f$4;

    public _$$Lambda$ReferralReportActivity$RtvECiZ7MWvKUndd_5U8GZjWPdc(ReferralReportActivity referralReportActivity, Calendar calendar, DatePicker datePicker, TimePicker timePicker, boolean z) {
        this.f$0 = referralReportActivity;
        this.f$1 = calendar;
        this.f$2 = datePicker;
        this.f$3 = timePicker;
        this.f$4 = z;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Argument order matches the constructor: f$1 through f$4, then the dialog and the clicked
        // button.
        this.f$0.onDateTimeSelected(this.f$1, this.f$2, this.f$3, this.f$4, dialogInterface, i);
    }
}
