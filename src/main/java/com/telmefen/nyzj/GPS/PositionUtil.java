/*
 * Converts a BD-09 point to WGS-84 with two GpsTool conversions.
 */
package com.telmefen.nyzj.GPS;

import com.baidu.mapapi.model.LatLng;

/*
 * 百度坐标(BD-09)转回 GPS 坐标(WGS-84)：先转火星坐标(GCJ-02)，再减去 WGS-84 到 GCJ-02 的偏移
 * */
public class PositionUtil {

    public static Gps bd09_To_Gps84(double bd_lat, double bd_lon) {
        LatLng gcj = GpsTool.bd09_To_Gcj02_new(bd_lat, bd_lon);
        LatLng shifted = GpsTool.gps84_To_Gcj02(gcj);
        // Assumes the offset at the GCJ-02 point matches the one at the true point: a gcj latitude
        // of 30.000 that shifts to 30.003 gives 2 * 30.000 - 30.003 = 29.997.
        return new Gps(2 * gcj.latitude - shifted.latitude, 2 * gcj.longitude - shifted.longitude);
    }
}
