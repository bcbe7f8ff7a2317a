/* Stand-in for the AMap search SDK's weather (com.amap.api.services.weather): not the real library. The forecast is
 * asked of the stand-in server by adcode; rCode 1000 is success as in the real SDK. */
package com.amap.api.services.weather;

public class LocalWeatherLiveResult {
}
