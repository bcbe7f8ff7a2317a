/* Stand-in for the Baidu map SDK (a map renderer, not served by any registry): not the real library. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A camera change: a new centre, and a new zoom when one is given. */
public final class MapStatusUpdate {
    private final LatLng target;
    private final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus apply(MapStatus status) {
        return new MapStatus(target, zoom == null ? status.zoom : Math.max(3, Math.min(21, zoom)));
    }
}
