/*
 * Builds each chat row in code instead of from a layout, and reuses a row through the Row kept in
 * its root view's tag. getView aligns and colours the bubble by who sent the message. It fills the
 * info line with the time and, for the driver's messages, a status mark. It wires a retry tap only
 * on the driver's failed messages. A retry marks the message as sending, redraws the list and
 * hands the message back to the activity.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;

/**
 * Chat rows, built in code: the driver's messages on the right in blue, the passenger's on the
 * left in grey, each with its time, and for the driver's the state: "..." sending, a tick when
 * sent, "!" when it failed. Tapping a failed message sends it again.
 */
public class MessageAdapter extends ArrayAdapter<ChatMessage> {
    private static final int STATUS_FAILED = 0;
    private static final int STATUS_SENT = 1;
    private static final int STATUS_SENDING = 2;

    private final MessagesActivity activity;

    public MessageAdapter(MessagesActivity activity) {
        super(activity, 0);
        this.activity = activity;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled view always carries its Row in the tag, because Row sets it on its root; a
        // new Row is built only when there is nothing to reuse.
        Row row = convertView != null ? (Row) convertView.getTag() : new Row(getContext());
        final ChatMessage chat = getItem(position);
        // With no item the row is returned as it stands, still showing whatever it held before.
        if (chat == null) {
            return row.root;
        }
        row.message.setText(chat.getMessage());
        // Each Row owns its own GradientDrawable, so changing the colour here affects only this
        // row.
        GradientDrawable bubble = (GradientDrawable) row.message.getBackground();
        if (chat.isSender()) {
            row.root.setGravity(Gravity.END);
            bubble.setColor(0xffd6e9ff);
            String state = chat.getStatus() == STATUS_SENT ? "\u2713"
                    : chat.getStatus() == STATUS_SENDING ? "..." : "!";
            // With no time the info line is just the mark; with time "12:30" and a sent message it
            // reads "12:30", two spaces, then the tick.
            row.info.setText(TextUtils.isEmpty(chat.getTime()) ? state : chat.getTime() + "  " + state);
        } else {
            row.root.setGravity(Gravity.START);
            bubble.setColor(0xffeeeeee);
            row.info.setText(chat.getTime());
        }
        // The listener is set or cleared on every call because rows are recycled, and a reused row
        // must not keep another message's retry.
        if (chat.isSender() && chat.getStatus() == STATUS_FAILED) {
            row.root.setOnClickListener(v -> {
                chat.setStatus(STATUS_SENDING);
                notifyDataSetChanged();
                activity.reSendMessage(chat);
            });
        } else {
            // Setting a listener makes a view clickable, so clearing the listener alone would
            // leave a recycled row clickable; setClickable(false) undoes that.
            row.root.setOnClickListener(null);
            row.root.setClickable(false);
        }
        return row.root;
    }

    private static class Row {
        final LinearLayout root;
        final TextView message;
        final TextView info;

        Row(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            // Padding is 8 dp in pixels: at density 2 it is 16 px, so rows get 8 px above and
            // below and bubbles get a 32 px corner radius.
            int pad = Math.round(8 * density);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad / 2, pad, pad / 2);
            message = new TextView(context);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            message.setTextColor(Color.BLACK);
            message.setPadding(pad, pad, pad, pad);
            GradientDrawable bubble = new GradientDrawable();
            bubble.setCornerRadius(2 * pad);
            message.setBackground(bubble);
            info = new TextView(context);
            info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            info.setTextColor(Color.GRAY);
            root.addView(message, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(info, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.setTag(this);
        }
    }
}
