/*
 * Holds weather values as public strings, with no behaviour of its own.
 */
package com.telmefen.nyzj.Adapter;

public class WeatherBean {
    public String temp;
    public String tittle;
    public String weather;
    public String temp_to;
    public String weather_to;
    public String location;
    public String wind;
    public String updateTime;
}
