/* Stand-in for the Umeng share and sign-in service: not the real library. Sharing is logged (tag "ShareAction"), sign-in never succeeds. */
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.Arrays;

public class ShareAction {
    private UMWeb web;
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        return this;
    }

    /** The real call opens the share board; here what would be shared is logged and nothing is sent. */
    public void open() {
        Log.i("ShareAction", web + " platforms=" + Arrays.toString(platforms));
    }
}
