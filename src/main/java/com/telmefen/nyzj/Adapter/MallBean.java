/*
 * Plain data holder for one mall listing: strings, price and view count.
 */
package com.telmefen.nyzj.Adapter;

public class MallBean {
	public String createdTime,id,shop,url,img,dis;
	public double price;
	public int views;

}
