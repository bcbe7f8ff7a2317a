/*
 * Holds fixed strings for the WeChat app ID and pay status.
 */
package com.telmefen.nyzj.config;

/*
 * 一些常量
 * */
public class Constants {
    public static final String WEIXING = "YOUR_WECHAT_APP_ID";//微信APPID
    public static final String WX_PAY_STATUS = "demo.payclient.wx.pay";//微信支付状态
}
