/*
 * Part of the play-services-maps stand-in (no such class in the real library): the View the
 * stand-in SupportMapFragment shows. The real map is drawn by the Google Play services app, which
 * these machines lack; this draws the GoogleMap's polylines, markers, the open info window and the
 * my-location dot as plain shapes, pans on drag, pinch-zooms, and passes taps on markers to the
 * map.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

@SuppressLint("ViewConstructor")
final class MapCanvas extends View {
    private static final int BACKGROUND = 0xffe8e4dc;

    private final GoogleMap map;
    private final float density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;

    MapCanvas(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color.BLACK);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only pan and pinch-zoom gestures are handled here. The real map also rotates and
                // tilts the camera under two-finger gestures when they are enabled, and a double
                // tap zooms it in; none of that happens in this view.
                if (map.getUiSettings().isScrollGesturesEnabled() && !scaleGestures.isInProgress()) {
                    map.panBy(distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.onTap(e.getX(), e.getY());
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (map.getUiSettings().isZoomGesturesEnabled()) {
                    map.zoomBy(detector.getScaleFactor());
                }
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is one plain colour with no map tiles, streets or labels, unlike the real
        // map, which draws tiles beneath its polylines and markers.
        canvas.drawColor(BACKGROUND);
        for (Polyline polyline : map.getPolylines()) {
            drawPolyline(canvas, polyline);
        }
        if (map.isMyLocationEnabled()) {
            drawMyLocation(canvas);
        }
        Marker infoWindowMarker = null;
        for (Marker marker : map.getMarkers()) {
            drawMarker(canvas, marker);
            if (marker.getInfoWindowOrder() > 0 && marker.getTitle() != null
                    && (infoWindowMarker == null || marker.getInfoWindowOrder() > infoWindowMarker.getInfoWindowOrder())) {
                infoWindowMarker = marker;
            }
        }
        if (infoWindowMarker != null) {
            drawInfoWindow(canvas, infoWindowMarker);
        }
    }

    private void drawPolyline(Canvas canvas, Polyline polyline) {
        List<LatLng> points = polyline.getPoints();
        if (points.size() < 2) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF point = map.toScreen(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        linePaint.setColor(polyline.getColor());
        linePaint.setStrokeWidth(polyline.getWidth());
        canvas.drawPath(path, linePaint);
    }

    private Bitmap iconOf(Marker marker) {
        return marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
    }

    /**
     * Where the marker's image lies on screen: its size placed so the anchor sits on the point.
     * A marker with no image gets the default pin, 24 x 36 dp.
     */
    RectF markerBounds(Marker marker) {
        Bitmap icon = iconOf(marker);
        float width = icon != null ? icon.getWidth() : 24 * density;
        float height = icon != null ? icon.getHeight() : 36 * density;
        PointF point = map.toScreen(marker.getPosition());
        float left = point.x - marker.getAnchorU() * width;
        float top = point.y - marker.getAnchorV() * height;
        return new RectF(left, top, left + width, top + height);
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        int alpha = Math.round(255 * Math.max(0f, Math.min(1f, marker.getAlpha())));
        if (alpha == 0) {
            return;
        }
        PointF point = map.toScreen(marker.getPosition());
        RectF bounds = markerBounds(marker);
        canvas.save();
        canvas.rotate(marker.getRotation(), point.x, point.y);
        Bitmap icon = iconOf(marker);
        if (icon != null) {
            fillPaint.setColor(Color.BLACK);
            fillPaint.setAlpha(alpha);
            canvas.drawBitmap(icon, bounds.left, bounds.top, fillPaint);
        } else {
            // The default pin: a red head over a point at the bottom centre.
            float radius = bounds.width() / 2;
            Path pin = new Path();
            pin.moveTo(bounds.centerX(), bounds.bottom);
            pin.lineTo(bounds.left + radius * 0.3f, bounds.top + radius * 1.6f);
            pin.lineTo(bounds.right - radius * 0.3f, bounds.top + radius * 1.6f);
            pin.close();
            fillPaint.setColor(0xffea4335);
            fillPaint.setAlpha(alpha);
            canvas.drawPath(pin, fillPaint);
            canvas.drawCircle(bounds.centerX(), bounds.top + radius, radius, fillPaint);
            fillPaint.setColor(0xff8c1a11);
            fillPaint.setAlpha(alpha);
            canvas.drawCircle(bounds.centerX(), bounds.top + radius, radius / 3, fillPaint);
        }
        canvas.restore();
    }

    private void drawInfoWindow(Canvas canvas, Marker marker) {
        RectF anchor = markerBounds(marker);
        String title = marker.getTitle();
        String snippet = marker.getSnippet();
        float pad = 8 * density;
        float lineHeight = textPaint.getTextSize() * 1.3f;
        float width = textPaint.measureText(title);
        if (snippet != null) {
            width = Math.max(width, textPaint.measureText(snippet));
        }
        float height = lineHeight * (snippet != null ? 2 : 1);
        RectF box = new RectF(anchor.centerX() - width / 2 - pad, anchor.top - height - 3 * pad,
                anchor.centerX() + width / 2 + pad, anchor.top - pad);
        fillPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(box, 4 * density, 4 * density, fillPaint);
        textPaint.setFakeBoldText(true);
        canvas.drawText(title, box.left + pad, box.top + pad + textPaint.getTextSize(), textPaint);
        textPaint.setFakeBoldText(false);
        if (snippet != null) {
            canvas.drawText(snippet, box.left + pad, box.top + pad + lineHeight + textPaint.getTextSize(), textPaint);
        }
    }

    @SuppressLint("MissingPermission")
    private void drawMyLocation(Canvas canvas) {
        Context context = getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location best = null;
        // The dot comes from the newest last known fix among the enabled providers of
        // LocationManager, read again on each draw. The real map follows its own live location
        // updates and also draws an accuracy circle and a bearing, which this view does not.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            return;
        }
        PointF point = map.toScreen(new LatLng(best.getLatitude(), best.getLongitude()));
        // A white ring of 9 dp around a blue 7 dp dot, with no accuracy circle whatever the fix's
        // accuracy.
        fillPaint.setColor(Color.WHITE);
        canvas.drawCircle(point.x, point.y, 9 * density, fillPaint);
        fillPaint.setColor(0xff4285f4);
        canvas.drawCircle(point.x, point.y, 7 * density, fillPaint);
    }
}
