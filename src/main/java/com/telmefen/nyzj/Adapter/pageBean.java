/*
 * Holds one forum post's fields as public ints and strings, with no logic of its own.
 */
package com.telmefen.nyzj.Adapter;

public class pageBean {
    public int type;
    public int pageId;
    public String uid;
    public String title;
    public String html;
    public String imgs;
    public int comments;
    public String createdTime;
    public int isGoat;//是否为楼主
    public int isSlide;
    public int views;//访问量
    public int top;
}
