/* Stand-in for the Umeng share and sign-in service: not the real library. Sharing is logged (tag "ShareAction"), sign-in never succeeds. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String description;

    public UMImage(Context context, String url) {
        description = url;
    }

    public UMImage(Context context, int resId) {
        description = context.getResources().getResourceEntryName(resId);
    }

    @Override
    public String toString() {
        return description;
    }
}
