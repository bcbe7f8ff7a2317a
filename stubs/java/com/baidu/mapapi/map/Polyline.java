/* Stand-in for the Baidu map SDK (a map renderer, not served by any registry): not the real library. */
package com.baidu.mapapi.map;

public class Polyline extends Overlay {
    Polyline(BaiduMap map, PolylineOptions options) {
        super(map, options);
    }
}
