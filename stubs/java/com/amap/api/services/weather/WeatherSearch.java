/* Stand-in for the AMap search SDK's weather (com.amap.api.services.weather): not the real library. The forecast is
 * asked of the stand-in server by adcode; rCode 1000 is success as in the real SDK. */
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The query's type is never read: this stub always fetches the forecast and only ever calls
 * onWeatherForecastSearched, unlike the AMap SDK, which answers a live-weather query through
 * onWeatherLiveSearched.
 */
public class WeatherSearch {
    /** The stand-in server answers the weather query that the real SDK asks AMap for. */
    static final String WEATHER = "http://www.api-host.example/amap/v3/weather/weatherInfo?extensions=all&city=";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnWeatherSearchListener listener;
    private WeatherSearchQuery query;

    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    public WeatherSearch(Context context) {
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(WeatherSearchQuery query) {
        this.query = query;
    }

    public void searchWeatherAsyn() {
        final WeatherSearchQuery asked = query;
        new Thread(() -> {
            LocalWeatherForecastResult result = null;
            int rCode;
            try {
                JSONObject reply = new JSONObject(new String(new URL(WEATHER + asked.city).openStream().readAllBytes(),
                        StandardCharsets.UTF_8));
                JSONArray forecasts = reply.getJSONArray("forecasts");
                rCode = reply.getString("status").equals("1") && forecasts.length() > 0 ? 1000 : 1800;
                if (rCode == 1000) {
                    JSONArray casts = forecasts.getJSONObject(0).getJSONArray("casts");
                    List<LocalDayWeatherForecast> days = new ArrayList<>();
                    for (int i = 0; i < casts.length(); i++) {
                        days.add(new LocalDayWeatherForecast(casts.getJSONObject(i)));
                    }
                    result = new LocalWeatherForecastResult(new LocalWeatherForecast(
                            forecasts.getJSONObject(0).getString("reporttime"), days));
                }
            } catch (Exception e) {
                rCode = 1804;
            }
            final LocalWeatherForecastResult answer = result;
            final int code = rCode;
            handler.post(() -> listener.onWeatherForecastSearched(answer, code));
        }).start();
    }
}
