/*
 * A web view that shows or hides the view stored in its tag as the user drags. onOverScrolled
 * records whether the vertical scroll hit an edge and what the offset is. The gesture detector,
 * fed from onTouchEvent, reads those values in onScroll. An upward drag at the bottom reveals the
 * tagged layout with an animation, and a downward drag hides it. The tag must be a RelativeLayout,
 * set before the first drag.
 */
package com.mivitra.taxidriver.client.feature.agreement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import unnamed.AnimationHelper;

public class AgreementWebView extends WebView {

    /**
     * Holds the vertical scroll position from the last onOverScrolled call. At zero (the top), the
     * show branch in onScroll cannot fire.
     */
    private float scrollOffsetY;

    public AgreementWebView(Context context) {
        super(context);
        initGestureDetector(context);
    }

    public AgreementWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    public AgreementWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetector(context);
    }

    /**
     * True when the last over-scroll was clamped vertically, meaning the content reached its top
     * or bottom edge.
     */
    private boolean clampedY = false;

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        this.clampedY = clampedY;
        this.scrollOffsetY = scrollY;

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    private GestureDetector gestureDetector;

    private void initGestureDetector(Context context) {
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener
            = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,  float distanceY) {
            // distanceY is the previous finger position minus the current one, so a value of at
            // least 1 means an upward drag. Together with a clamped, non-zero offset, this fires
            // only at the bottom edge. For example, with offset 800, clamped, and the finger
            // moving up 5 px, the hidden layout is shown.
            if (clampedY && distanceY >= 1 && scrollOffsetY != 0) {
                if (!((RelativeLayout) getTag()).isShown()) {
                    AnimationHelper.showFromBottom(getContext(), (RelativeLayout) getTag());
                }
            } else if (distanceY <= -1) {
                if (((RelativeLayout) getTag()).isShown()) {
                    ((RelativeLayout) getTag()).setVisibility(GONE);
                    AnimationHelper.hideFromBottom(getContext(), (RelativeLayout) getTag());
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only observes the event. Its return value is ignored, and the event always
        // reaches the WebView, so normal scrolling continues.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
