/*
 * A WebView that shows text as an HTML page linking justified_textview.css from the app's assets,
 * so layout and justification come from that stylesheet. Text comes either from the view's first
 * styled attribute when it is inflated from XML, or from setText. Both paths turn newlines into br
 * tags, wrap the text in the same HTML shell and clear the background. getText returns the
 * converted string, not the one that was passed in.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;

import com.mivitra.yepdrive.driver.R;

public class JustifiedTextView extends WebView {

    private String text;

    public JustifiedTextView(Context context) {
        this(context,null);
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JustifiedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedValue resourceId = new TypedValue();
            // Reads the attributes with defStyle as the default style attribute and no default
            // style resource.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JustifiedTextView, defStyle, 0);
            if (typedArray != null) {
                typedArray.getValue(0, resourceId);
                // text is still null here, so only a positive resource id matters; with a zero id
                // nothing is loaded.
                if (resourceId.resourceId > 0 && TextUtils.isEmpty(text)) {
                    text = context.getString(resourceId.resourceId);
                    // Only newlines are converted; any HTML tags in the string are rendered as
                    // markup.
                    text = text.replace("\n", "<br />");
                    loadDataWithBaseURL("file:///android_asset/", "<html><head>" +
                            "<link rel=\"stylesheet\" type=\"text/css\" href=\"justified_textview.css\" /></head><body>" + text +
                            "</body></html>", "text/html", "UTF8", null);
                }
                typedArray.recycle();
                // Runs only when a TypedArray was obtained, so a view created without attrs keeps
                // its default background until setText is called.
                setTransparentBackground();
            }

        }

    }

    public void setTransparentBackground() {
        // Catching NoSuchMethodError lets the background reset below still run where setLayerType
        // is absent.
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        // The colour, the drawable and the resource background are cleared in turn, leaving
        // nothing drawn behind the page.
        setBackgroundColor(Color.TRANSPARENT);
        setBackgroundDrawable(null);
        setBackgroundResource(0);
    }

    public String getText(){
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // A null argument throws NullPointerException here, after the field has already been set
        // to null.
        this.text = this.text.replace("\n", "<br />");
        loadDataWithBaseURL("file:///android_asset/", "<html><head>" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"justified_textview.css\" /></head><body>" + this.text +
                "</body></html>", "text/html", "UTF8", null);
        setTransparentBackground();
    }

}
