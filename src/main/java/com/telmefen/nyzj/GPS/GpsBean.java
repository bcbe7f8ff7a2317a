package com.telmefen.nyzj.GPS;

public class GpsBean {
	// type,0 需要显示当前设备信息
	// type,1 添加设备类型
	// type,2,声音
	// type,3 电子围栏
	// type,4 设置参数
	// type,5 说明书
	// type,6 显示所有

	public String nickName = "";
	/**
	 * The status is a string code, and the default "1" counts as online, so live level icons
	 * render.
	 */
	public String status = "1";
	public int battery = 0;
	public int gsm = 0;
	public int gps = 0;
	public int type = 0;
	public int open = 0;
	public int gpsType = 0;// GPS类型
	public String deviceId;
	public String gpsId;
	public String userId;
	public String password;
	public double lat;
	public double lon;

}
