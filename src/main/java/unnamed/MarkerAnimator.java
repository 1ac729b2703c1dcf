/*
 * Animates one map marker, either a Google Maps Marker or a Tencent maps Marker, to new positions
 * and sets its icon from a URL. animate first builds a rotation from the marker's current heading
 * to the bearing of the move, then a position animation, and plays them in that order, cancelling
 * any set still running from the previous call. rotation only turns the marker, at once. Equality
 * by userId lets instances serve as per-user keys in hash collections.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;

import java.io.Serializable;

public class MarkerAnimator implements Serializable {

    /**
     * Null when built with the one-argument constructor, which makes equals fall back to identity.
     */
    private String userId;
    /**
     * Last set from startAnimate, kept only so the next call can cancel it.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * animate and getObjectAnimator treat anything that is not a Google Marker as a Tencent
     * Marker, so any other object throws ClassCastException there.
     */
    private Object marker;
    /**
     * Last URL requested, compared to skip repeat loads.
     */
    private String mUrl;

    public MarkerAnimator(String id, Object marker) {
        this.userId = id;
        this.marker = marker;
    }

    public MarkerAnimator(Object marker) {
        this.marker = marker;
    }

    /**
     * mUrl is set before Glide delivers the bitmap, so a repeat of the same URL is ignored even
     * while the first load is pending or after it failed; the bitmap arrives asynchronously in
     * onResourceReady.
     */
    public synchronized void setUrl(String url, RequestManager imageLoader) {
        if (TextUtils.isEmpty(url) || url.equals(mUrl)) {
            return;
        }
        mUrl = url;
        imageLoader.load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                makeFinalIcon(bitmap);
            }
        });
    }

    /**
     * Uses the descriptor factory of the marker's own SDK; for any other marker object nothing
     * changes.
     */
    private synchronized void makeFinalIcon(Bitmap bitmap) {
        try {
            if (marker instanceof Marker) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                ((Marker) marker).setIcon(descriptor);
            } else if (marker instanceof com.tencent.tencentmap.mapsdk.maps.model.Marker) {
                com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor descriptor = com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
                ((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker).setIcon(descriptor);
            }
        } catch (Exception e) {
        }
    }

    public String getUserId() {
        return userId;
    }

    public Object getMarker() {
        return marker;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only to another instance with the same userId; an instance built without an id is
        // equal only to itself. hashCode is overridden to match.
        if (userId == null) {
            return obj == this;
        }
        // Same as obj instanceof MarkerAnimator and equal userIds; markers are not compared, so
        // two animators on different markers with one id are equal.
        return !(!(obj instanceof MarkerAnimator) || !userId.equals(((MarkerAnimator) obj).getUserId()));
    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : System.identityHashCode(this);
    }

    /**
     * Reads [longitude, latitude]: [103.8, 1.35] becomes LatLng(1.35, 103.8).
     */
    public void animate(JsonArray coordinates) {
        LatLng latLng = new LatLng(coordinates.get(1).getAsDouble(), coordinates.get(0).getAsDouble());
        animate(latLng);
    }

    /**
     * Location objects serve only bearingTo. A null from getObjectAnimator means the target equals
     * the current position, and then the marker neither turns nor moves. The Tencent branch
     * converts the target into that SDK's LatLng, the type its position property takes.
     */
    public void animate(final LatLng latLng) {
        if (marker instanceof Marker) {
            LatLng currentPosition = ((Marker) marker).getPosition();
            Location startingLocation = new Location("GPS");
            startingLocation.setLatitude(currentPosition.latitude);
            startingLocation.setLongitude(currentPosition.longitude);
            Location endingLocation = new Location("GPS");
            endingLocation.setLatitude(latLng.latitude);
            endingLocation.setLongitude(latLng.longitude);
            ObjectAnimator orientationAnimator = getObjectAnimator(startingLocation, endingLocation);
            if (orientationAnimator == null) {
                return;
            }
            startAnimate(latLng, orientationAnimator, (TypeEvaluator<LatLng>) (fraction, startValue, endValue) ->
                    linear(fraction, startValue, endValue));
        } else {
            com.tencent.tencentmap.mapsdk.maps.model.LatLng currentPosition = ((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker).getPosition();
            com.tencent.tencentmap.mapsdk.maps.model.LatLng latLng1 = new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latLng.latitude, latLng.longitude);
            Location startingLocation = new Location("GPS");
            startingLocation.setLatitude(currentPosition.latitude);
            startingLocation.setLongitude(currentPosition.longitude);
            Location endingLocation = new Location("GPS");
            endingLocation.setLatitude(latLng1.latitude);
            endingLocation.setLongitude(latLng1.longitude);
            ObjectAnimator orientationAnimator = getObjectAnimator(startingLocation, endingLocation);
            if (orientationAnimator == null) {
                return;
            }
            startAnimate(latLng1, orientationAnimator,
                    (TypeEvaluator<com.tencent.tencentmap.mapsdk.maps.model.LatLng>) (fraction, startValue, endValue) ->
                    linear(fraction, startValue, endValue));
        }
    }

    private void startAnimate(Object value, ObjectAnimator orientationAnimator, TypeEvaluator evaluator) {
        // Given only an end value, ObjectAnimator reads the start from the marker's getPosition
        // when this animator begins, which is after the rotation ends.
        ObjectAnimator latlngAnimator = ObjectAnimator.ofObject(marker, "position", evaluator, value);
        AnimatorSet animatorSet = new AnimatorSet();
        // Applies 1000 ms to each child, so a turn plus a move takes about two seconds.
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(orientationAnimator)
                .before(latlngAnimator);
        // Stops the previous set so two sets never drive one marker at once; the new move starts
        // wherever the cancelled one stopped.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
        mAnimatorSet = animatorSet;
        mAnimatorSet.start();
    }

    @Nullable
    private ObjectAnimator getObjectAnimator(Location startingLocation, Location endingLocation) {
        if (startingLocation.getLatitude() == endingLocation.getLatitude() &&
                startingLocation.getLongitude() == endingLocation.getLongitude()) {
            return null;
        }
        float toRotation = startingLocation.bearingTo(endingLocation);
        float fromRotation;
        float toRotate;
        float fromRotate;
        if (marker instanceof Marker) {
            fromRotation = ((Marker) marker).getRotation();
        } else {
            fromRotation = ((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker).getRotation();
        }
        fromRotation = AngleUtils.degreesToRadians(fromRotation);
        toRotation = AngleUtils.degreesToRadians(toRotation);
        fromRotation = AngleUtils.normalizeRadians(fromRotation);
        toRotation = AngleUtils.normalizeRadians(toRotation);
        // take the shorter way around the circle
        if (toRotation > fromRotation && toRotation - fromRotation > Math.PI) {
            // Example after normalizing: from 0.2 and to 6.0 differ by 5.8, more than π, so to
            // becomes 6.0 − 2π ≈ −0.28 and the turn is about 0.48 rad, not 5.8.
            toRotation = (float) (toRotation - 2 * Math.PI);
        } else if (toRotation < fromRotation && fromRotation - toRotation > Math.PI) {
            // Mirror case: from 6.0 and to 0.2 make from ≈ −0.28.
            fromRotation = (float) (fromRotation - 2 * Math.PI);
        }
        fromRotate = AngleUtils.radiansToDegrees(fromRotation);
        toRotate = AngleUtils.radiansToDegrees(toRotation);
        if (marker instanceof Marker) {
            return ObjectAnimator.ofFloat((Marker) marker, "rotation", fromRotate, toRotate);
        } else {
            return ObjectAnimator.ofFloat((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker, "rotation", fromRotate, toRotate);
        }
    }

    /**
     * Turns the marker at once (duration 0) to face from oldCoords toward newCoords, both
     * [longitude, latitude], without moving it; equal coordinates change nothing. The set is not
     * stored in mAnimatorSet, so animate does not cancel it.
     */
    public void rotation(JsonArray oldCoords, JsonArray newCoords) {
        LatLng startPosition = new LatLng(oldCoords.get(1).getAsDouble(), oldCoords.get(0).getAsDouble());
        LatLng endPosition = new LatLng(newCoords.get(1).getAsDouble(), newCoords.get(0).getAsDouble());
        Location startingLocation = new Location("GPS");
        startingLocation.setLatitude(startPosition.latitude);
        startingLocation.setLongitude(startPosition.longitude);
        Location endingLocation = new Location("GPS");
        endingLocation.setLatitude(endPosition.latitude);
        endingLocation.setLongitude(endPosition.longitude);
        ObjectAnimator orientationAnimator = getObjectAnimator(startingLocation, endingLocation);
        if (orientationAnimator == null) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(0);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(orientationAnimator);
        animatorSet.start();
    }

    /**
     * Fraction 0.25 from (10, 20) to (14, 28) gives (11, 22).
     */
    private LatLng linear(float fraction, LatLng startValue, LatLng endValue) {
        double lat = (endValue.latitude - startValue.latitude) * fraction + startValue.latitude;
        double lng = (endValue.longitude - startValue.longitude) * fraction + startValue.longitude;
        return new LatLng(lat, lng);
    }
    private com.tencent.tencentmap.mapsdk.maps.model.LatLng linear(float fraction, com.tencent.tencentmap.mapsdk.maps.model.LatLng startValue, com.tencent.tencentmap.mapsdk.maps.model.LatLng endValue) {
        double lat = (endValue.latitude - startValue.latitude) * fraction + startValue.latitude;
        double lng = (endValue.longitude - startValue.longitude) * fraction + startValue.longitude;
        return new com.tencent.tencentmap.mapsdk.maps.model.LatLng(lat, lng);
    }
}
