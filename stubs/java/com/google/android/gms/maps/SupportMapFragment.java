/*
 * Stand-in for play-services-maps' SupportMapFragment. play-services-maps 16 is not served here,
 * and the real map is drawn by the Google Play services app, which these machines lack. This
 * fragment shows a MapCanvas that draws the GoogleMap's markers, polylines and camera as plain
 * shapes. The GoogleMap lives as long as the fragment; getMapAsync answers on the main thread once
 * the view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;
    private MapCanvas canvas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(inflater.getContext());
        }
        canvas = new MapCanvas(inflater.getContext(), map);
        map.attach(canvas);
        for (OnMapReadyCallback callback : pendingCallbacks) {
            deliver(callback);
        }
        pendingCallbacks.clear();
        return canvas;
    }

    @Override
    public void onDestroyView() {
        if (map != null) {
            map.attach(null);
        }
        canvas = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (canvas != null) {
            deliver(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            if (canvas != null) {
                callback.onMapReady(map);
            } else {
                pendingCallbacks.add(callback);
            }
        });
    }
}
