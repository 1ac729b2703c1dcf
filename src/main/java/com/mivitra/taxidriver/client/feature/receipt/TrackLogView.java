/*
 * Wraps the track_log_view layout in a LinearLayout and forwards taps on its btnTrackLog button to
 * a listener set by the caller.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Context;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.yepdrive.driver.R;

public class TrackLogView extends LinearLayout {

    private TrackLogListener listener;

    public interface TrackLogListener{
        void onTrackLog();
    }

    public TrackLogView(Context context) {
        super(context);
        init(context);
    }

    public void setListener(TrackLogListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        inflate(context, R.layout.track_log_view, this);
        ButterKnife.bind(this, this);
    }

    @OnClick(R.id.btnTrackLog)
    void onTrackLogClick() {
        // The listener is called without a check, so setListener must be called before the button
        // can be tapped.
        listener.onTrackLog();
    }

}
