package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

/** Test helper: the markers the stand-in map shows. */
public final class MapMarkers {
    private MapMarkers() {
    }

    public static List<Marker> of(GoogleMap map) {
        return map.getMarkers();
    }

    /** The route lines the stand-in map shows. */
    public static List<com.google.android.gms.maps.model.Polyline> linesOf(GoogleMap map) {
        return map.getPolylines();
    }
}
