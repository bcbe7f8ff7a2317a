/*
 * Plain holder pairing a name with a latitude and longitude.
 */
package com.telmefen.nyzj.GPS;

public class GpsInfo {
	public String name;
	public double lat;
	public double lon;
}
