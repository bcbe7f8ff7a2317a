/*
 * Plain data holder for a city, province and district.
 */
package com.telmefen.nyzj.Adapter;

public class MobCityBean {
	public String city, province;
	public String district;
}
