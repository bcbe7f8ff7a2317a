/* Stand-in for the Baidu map SDK (a map renderer, not served by any registry): not the real library. */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** Screen pixels to map points with the Web Mercator projection: 256 * 2^zoom pixels round the world, the centre in the middle of the view. */
public class Projection {
    private final MapStatus status;
    private final View view;

    Projection(MapStatus status, View view) {
        this.status = status;
        this.view = view;
    }

    public LatLng fromScreenLocation(Point point) {
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        double world = 256 * Math.pow(2, status.zoom);
        double x = (status.target.longitude + 180) / 360 * world + point.x - width / 2.0;
        double sin = Math.sin(Math.toRadians(status.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world + point.y - height / 2.0;
        double lng = x / world * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, lng);
    }
}
