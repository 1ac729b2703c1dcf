package com.mivitra.taxidriver.client.feature.report;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A dialog click listener that captures the activity, a calendar, the date and time pickers and a
 * flag. On click it forwards them, together with the dialog and the button index, to the
 * captured activity's applyPickedDate. The captured values are fixed when the listener is created.
 */
public final class _$$Lambda$ReportActivity$fSc1KHKqs2sLQVoRX4__58OYg7k implements DialogInterface.OnClickListener {
    private final ReportActivity f$0;
    private final Calendar f$1;
    private final DatePicker f$2;
    private final TimePicker f$3;
    private final boolean f$4;

    public _$$Lambda$ReportActivity$fSc1KHKqs2sLQVoRX4__58OYg7k(ReportActivity reportActivity, Calendar calendar, DatePicker datePicker, TimePicker timePicker, boolean z) {
        this.f$0 = reportActivity;
        this.f$1 = calendar;
        this.f$2 = datePicker;
        this.f$3 = timePicker;
        this.f$4 = z;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.f$0.applyPickedDate(this.f$1, this.f$2, this.f$3, this.f$4, dialogInterface, i);
    }
}
