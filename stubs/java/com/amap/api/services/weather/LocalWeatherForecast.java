/* Stand-in for the AMap search SDK's weather (com.amap.api.services.weather): not the real library. The forecast is
 * asked of the stand-in server by adcode; rCode 1000 is success as in the real SDK. */
package com.amap.api.services.weather;

import java.util.List;

public class LocalWeatherForecast {
    private final String reportTime;
    private final List<LocalDayWeatherForecast> days;

    LocalWeatherForecast(String reportTime, List<LocalDayWeatherForecast> days) {
        this.reportTime = reportTime;
        this.days = days;
    }

    public String getReportTime() {
        return reportTime;
    }

    public List<LocalDayWeatherForecast> getWeatherForecast() {
        return days;
    }
}
