package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.InputType;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivitra.yepdrive.driver.R;

/**
 * Shows the bank's verification page of a card payment (3-D Secure) and takes the code the page
 * gives the card holder. OK hands the typed code to the listener, which sends the payment again
 * with it; Cancel drops the payment attempt.
 */
public class TokenInputDialog {

    public interface OnTokenListener {
        void onToken(Object token);
    }

    private final Activity activity;
    private final String url;
    private final OnTokenListener listener;

    public TokenInputDialog(Activity activity, String url, OnTokenListener listener) {
        this.activity = activity;
        this.url = url;
        this.listener = listener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void show() {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Redirects of the bank page stay inside the dialog.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        EditText tokenInput = new EditText(activity);
        tokenInput.setInputType(InputType.TYPE_CLASS_TEXT);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int pageHeight = activity.getResources().getDisplayMetrics().heightPixels / 2;
        content.addView(webView, LinearLayout.LayoutParams.MATCH_PARENT, pageHeight);
        content.addView(tokenInput, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        DialogHelper.getBuilder(activity)
                .setView(content)
                .setPositiveButton(R.string.ok, (dialog, which) -> listener.onToken(tokenInput.getText().toString().trim()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
