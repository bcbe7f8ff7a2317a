/* Stand-in for the Baidu map SDK (a map renderer, not served by any registry): not the real library. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Reverse geocoding (BD-09 point to address) asks the Baidu web API host, which runs resolve to the stand-in server. */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * This stub starts the request and returns true even for a null option or location; that case
     * ends as a NETWORK_ERROR result on the worker thread, where the Baidu SDK throws at the call.
     */
    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                try (InputStream in = new URL("http://api.map.baidu.com/reverse_geocoding/v3?output=json&coordtype=bd09ll&location="
                        + option.location.latitude + "," + option.location.longitude).openStream()) {
                    JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    if (reply.getInt("status") == 0) {
                        JSONObject found = reply.getJSONObject("result");
                        result.address = found.getString("formatted_address");
                        result.sematicDescription = found.optString("sematic_description");
                        result.error = SearchResult.ERRORNO.NO_ERROR;
                    }
                } catch (Exception e) {
                    result.error = SearchResult.ERRORNO.NETWORK_ERROR;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
