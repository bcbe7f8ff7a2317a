/*
 * Plain data holder of city, province and identifier strings.
 */
package com.telmefen.nyzj.Adapter;

public class CityBean {
	public String adCode;
	public String city;
	public String id;
	public String name;
	public String name_en;
	public String name_py;
	public String province;
	public String weathercnid;

}
