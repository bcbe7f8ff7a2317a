/*
 * Holds one comment's data as public fields; old starts empty rather than null.
 */
package com.telmefen.nyzj.Adapter;

public class PageCommBean {
    public int pageId;
    public String id;
    public String comment;
    public String userId;
    public String nick;
    public String good;
    public String img;
    public String time;
    public String looking;
    public String old = "";
}
