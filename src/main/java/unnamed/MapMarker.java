package unnamed;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A map marker that does not depend on the map provider: it keeps the position, icon, anchor,
 * alpha and texts, and the provider's own marker (T) once the map has added it (setMarker). Until
 * then, and on a map that makes no markers, changes are only kept here.
 */
public class MapMarker<T> {
    private double lat;
    private double lon;
    private int resId;
    private Bitmap icon;
    /**
     * Anchor of the image on the point, as fractions of its width and height; the default is the
     * bottom centre.
     */
    private float u = 0.5f;
    private float v = 1.0f;
    private float alpha = 1.0f;
    private String title;
    private String snippet;
    private T marker;

    private MapMarker(MarkerBuilder<T> builder) {
        this.lat = builder.lat;
        this.lon = builder.lon;
        this.resId = builder.resId;
        this.u = builder.u;
        this.v = builder.v;
        this.alpha = builder.alpha;
    }

    /**
     * The provider marker's current position once there is one, so a marker moved by an animator
     * reports where it is.
     */
    public double getLat() {
        if (marker instanceof Marker) {
            return ((Marker) marker).getPosition().latitude;
        }
        return lat;
    }

    public double getLon() {
        if (marker instanceof Marker) {
            return ((Marker) marker).getPosition().longitude;
        }
        return lon;
    }

    public int getResId() {
        return resId;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public float getU() {
        return u;
    }

    public float getV() {
        return v;
    }

    public float getAlpha() {
        return alpha;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public T getMarker() {
        return marker;
    }

    /**
     * Takes what the map's addMarker returned; null when the map made none.
     */
    @SuppressWarnings("unchecked")
    public void setMarker(Object marker) {
        this.marker = (T) marker;
    }

    public void setPosition(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        if (marker instanceof Marker) {
            ((Marker) marker).setPosition(new LatLng(lat, lon));
        }
    }

    public void setIcon(int resId) {
        this.resId = resId;
        this.icon = null;
        if (marker instanceof Marker) {
            ((Marker) marker).setIcon(BitmapDescriptorFactory.fromResource(resId));
        }
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
        if (marker instanceof Marker) {
            ((Marker) marker).setIcon(BitmapDescriptorFactory.fromBitmap(icon));
        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (marker instanceof Marker) {
            ((Marker) marker).setAlpha(alpha);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (marker instanceof Marker) {
            ((Marker) marker).setTitle(title);
        }
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        if (marker instanceof Marker) {
            ((Marker) marker).setSnippet(snippet);
        }
    }

    public void showInfoWindow() {
        if (marker instanceof Marker) {
            ((Marker) marker).showInfoWindow();
        }
    }

    /**
     * Takes the marker off the map; this wrapper can be added again.
     */
    public void remove() {
        if (marker instanceof Marker) {
            LatLng last = ((Marker) marker).getPosition();
            lat = last.latitude;
            lon = last.longitude;
            ((Marker) marker).remove();
        }
        marker = null;
    }

    public static class MarkerBuilder<T> {
        private double lat;
        private double lon;
        private int resId;
        private float u = 0.5f;
        private float v = 1.0f;
        private float alpha = 1.0f;

        public MarkerBuilder<T> lat(double lat) {
            this.lat = lat;
            return this;
        }

        public MarkerBuilder<T> lon(double lon) {
            this.lon = lon;
            return this;
        }

        /**
         * Drawable resource of the icon; 0 (the default) leaves the map's default marker.
         */
        public MarkerBuilder<T> resId(int resId) {
            this.resId = resId;
            return this;
        }

        public MarkerBuilder<T> u(float u) {
            this.u = u;
            return this;
        }

        public MarkerBuilder<T> v(float v) {
            this.v = v;
            return this;
        }

        public MarkerBuilder<T> alpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public MapMarker<T> build() {
            return new MapMarker<>(this);
        }
    }
}
