/*
 * Stand-in for cropiwa's CropIwaView (com.steelkiwi:cropiwa is not served here). Shows the image
 * behind a square crop frame (the library's default 1:1 frame); the image is dragged and
 * pinch-zoomed under the frame and never leaves it uncovered. crop() cuts the framed region out of
 * the image, scales it to the configured size and writes it to the configured Uri.
 */
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads the image on a worker thread and posts the decoded bitmap to the main thread, where it is
 * fitted to a frame that onSizeChanged places at 80% of the view's smaller side. Drags and pinches
 * change the shared scale and offset fields, which keepFrameCovered then clamps. crop() maps the
 * frame back through that scale and offset to image pixels and writes the result on a worker
 * thread. Success and failure reach their listeners on the main thread, and a listener that is not
 * set is skipped.
 */
public class CropIwaView extends View {

    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    /**
     * Largest side an image is decoded at; bigger ones are sub-sampled.
     */
    private static final int MAX_DECODE_SIZE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    /**
     * Image pixels to view pixels: scale, then the image's top-left at (offsetX, offsetY).
     */
    private float scale;
    private float offsetX;
    private float offsetY;
    private CropSaveCompleteListener cropSaveCompleteListener;
    private ErrorListener errorListener;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                offsetX -= distanceX;
                offsetY -= distanceY;
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Zooms about the fingers' focus.
                offsetX = detector.getFocusX() - (detector.getFocusX() - offsetX) * factor;
                offsetY = detector.getFocusY() - (detector.getFocusY() - offsetY) * factor;
                scale *= factor;
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        cropSaveCompleteListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Decodes the image off the main thread; a failure goes to the error listener.
     */
    public void setImageUri(final Uri uri) {
        new Thread(() -> {
            try {
                final Bitmap decoded = decode(uri);
                mainHandler.post(() -> {
                    bitmap = decoded;
                    scale = 0;
                    fitImage();
                    invalidate();
                });
            } catch (Exception e) {
                postError(e);
            }
        }, "CropIwaView-load").start();
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap result;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            result = BitmapFactory.decodeStream(in, null, options);
        }
        if (result == null) {
            throw new IOException("Can't decode an image from " + uri);
        }
        return result;
    }

    /**
     * Cuts out the framed region and writes it as the config asks, off the main thread; the
     * listeners are called on the main thread.
     */
    public void crop(final CropIwaSaveConfig config) {
        if (bitmap == null || frame.isEmpty()) {
            postError(new IllegalStateException("No image to crop"));
            return;
        }
        final Bitmap source = bitmap;
        final Rect region = new Rect(
                Math.round((frame.left - offsetX) / scale), Math.round((frame.top - offsetY) / scale),
                Math.round((frame.right - offsetX) / scale), Math.round((frame.bottom - offsetY) / scale));
        region.intersect(0, 0, source.getWidth(), source.getHeight());
        new Thread(() -> {
            try {
                Bitmap cropped = Bitmap.createBitmap(source, region.left, region.top, region.width(), region.height());
                if (config.getWidth() > 0 && config.getHeight() > 0) {
                    cropped = Bitmap.createScaledBitmap(cropped, config.getWidth(), config.getHeight(), true);
                }
                try (OutputStream out = getContext().getContentResolver().openOutputStream(config.getDstUri())) {
                    if (out == null || !cropped.compress(config.getCompressFormat(), config.getQuality(), out)) {
                        throw new IOException("Can't write the cropped image to " + config.getDstUri());
                    }
                }
                final Uri saved = config.getDstUri();
                mainHandler.post(() -> {
                    if (cropSaveCompleteListener != null) {
                        cropSaveCompleteListener.onCroppedRegionSaved(saved);
                    }
                });
            } catch (Exception e) {
                postError(e);
            }
        }, "CropIwaView-crop").start();
    }

    private void postError(final Throwable e) {
        mainHandler.post(() -> {
            if (errorListener != null) {
                errorListener.onError(e);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w, h) * 0.8f;
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        scale = 0;
        fitImage();
    }

    /**
     * Scales the image to just cover the frame, centred on it.
     */
    private void fitImage() {
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        offsetX = frame.centerX() - bitmap.getWidth() * scale / 2;
        offsetY = frame.centerY() - bitmap.getHeight() * scale / 2;
    }

    private void keepFrameCovered() {
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        float minScale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        if (scale < minScale) {
            offsetX = frame.centerX() - (frame.centerX() - offsetX) * minScale / scale;
            offsetY = frame.centerY() - (frame.centerY() - offsetY) * minScale / scale;
            scale = minScale;
        }
        offsetX = Math.min(frame.left, Math.max(frame.right - bitmap.getWidth() * scale, offsetX));
        offsetY = Math.min(frame.top, Math.max(frame.bottom - bitmap.getHeight() * scale, offsetY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestures.onTouchEvent(event);
        if (!scaleGestures.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && scale > 0) {
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(offsetX, offsetY);
            canvas.drawBitmap(bitmap, matrix, imagePaint);
        }
        if (!frame.isEmpty()) {
            canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
            canvas.drawRect(frame, framePaint);
        }
    }
}
