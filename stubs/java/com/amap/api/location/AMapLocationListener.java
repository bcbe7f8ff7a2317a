/* Stand-in for the AMap location SDK (com.amap.api.location): not the real library. A device stand-in: the fix comes
 * from Android's LocationManager, and district, city, province and adcode from the stand-in server's place data. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
