package com.telmefen.nyzj.Others;

/*
 * 推送通知的弹窗:设置页只声明了此类型的字段,未创建也未使用
 * */
public class NoticePopup {
}
