/* Stand-in for the Umeng share and sign-in service: not the real library. Sharing is logged (tag "ShareAction"), sign-in never succeeds. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
