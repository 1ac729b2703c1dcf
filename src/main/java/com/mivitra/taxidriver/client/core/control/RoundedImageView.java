/*
 * Clips the view's drawing to a circle centred in the view, with a radius of half the shorter
 * side. The path is rebuilt whenever the size changes, and the clip is applied only around the
 * parent's drawing. Saving and restoring the canvas keeps the clip from reaching later drawing.
 */
package com.mivitra.taxidriver.client.core.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that shows its picture inside the largest circle that fits the view (the
 * profile avatar).
 */
public class RoundedImageView extends AppCompatImageView {
    private final Path clip = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clip.reset();
        // For example, a 200x100 view gives a circle centred at (100, 50) with radius 50.
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
