/*
 * Holds one post as parsed by the search screen; img stores image URLs joined by "----", and the
 * adapter counts them to choose a row layout.
 */
package com.telmefen.nyzj.Forum;

// 帖子bean类
public class ForumBean{
    public int id;
    public String title;
    public String uid;
    public int userId;
    public String nick;
    public String username;
    public String portrait;
    public int weiwang;
    public int type;
    public int isGood;
    public int views;
    public int replys;
    public String img;
    public String html;
    public String createdTime;
    public String updatedTime;

}
