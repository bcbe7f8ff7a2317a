/* Stand-in for the AMap search SDK's weather (com.amap.api.services.weather): not the real library. The forecast is
 * asked of the stand-in server by adcode; rCode 1000 is success as in the real SDK. */
package com.amap.api.services.weather;

import org.json.JSONObject;

public class LocalDayWeatherForecast {
    private final JSONObject cast;

    LocalDayWeatherForecast(JSONObject cast) {
        this.cast = cast;
    }

    public String getDayWeather() {
        return cast.optString("dayweather");
    }

    public String getNightWeather() {
        return cast.optString("nightweather");
    }

    public String getDayWindDirection() {
        return cast.optString("daywind");
    }

    public String getNightWindDirection() {
        return cast.optString("nightwind");
    }

    public String getDayWindPower() {
        return cast.optString("daypower");
    }

    public String getNightWindPower() {
        return cast.optString("nightpower");
    }

    public String getDayTemp() {
        return cast.optString("daytemp");
    }

    public String getNightTemp() {
        return cast.optString("nighttemp");
    }
}
