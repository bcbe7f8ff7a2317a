/* Stand-in for the AMap location SDK (com.amap.api.location): not the real library. A device stand-in: the fix comes
 * from Android's LocationManager, and district, city, province and adcode from the stand-in server's place data. */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AMapLocationClient {
    /** The stand-in server answers the reverse geocoding that the real SDK asks AMap for. */
    static final String REGEO = "http://www.api-host.example/amap/v3/geocode/regeo?location=";
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private final LocationListener updates = this::resolve;

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            resolve(last);
        }
        if (!option.onceLocation) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, updates, Looper.getMainLooper());
        }
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** Turns a fix into the place it lies in, from the server's place data, off the main thread. */
    private void resolve(final Location fix) {
        new Thread(() -> {
            try {
                String reply = new String(new URL(REGEO + fix.getLongitude() + "," + fix.getLatitude()).openStream()
                        .readAllBytes(), StandardCharsets.UTF_8);
                JSONObject place = new JSONObject(reply).getJSONObject("regeocode").getJSONObject("addressComponent");
                AMapLocation location = new AMapLocation(place.getString("province"), place.getString("city"),
                        place.getString("district"), place.getString("adcode"), place.getString("citycode"));
                handler.post(() -> {
                    if (started && listener != null) {
                        listener.onLocationChanged(location);
                    }
                });
            } catch (Exception e) {
                Log.w("AMapLocationClient", "no place for the fix: " + e);
            }
        }).start();
    }
}
