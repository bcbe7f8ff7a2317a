/*
 * Plain holder of user account strings plus the integer weiwang, with public mutable fields.
 */
package com.telmefen.nyzj.Util;

public class UserBean {
	public String token;
	public String username;
	public String nickname;
	public String address;
	public String receiver;
	public String phone;
	public String password;
	public String portrait;
	public String userId;
	public int weiwang;

}
