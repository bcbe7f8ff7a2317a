/*
 * Holds one comment as public fields, all text except the integer weiwang.
 */
package com.telmefen.nyzj.Forum;

// 评论的bean类
public class CommBean {
    public String id;
    public String forumId;
    public String userId;
    public String username;
    public String portrait;
    public String content;
    public String nick;
    public int weiwang;
    public String time;
    public String old;

}
