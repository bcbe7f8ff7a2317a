/* Stand-in for the Baidu map SDK (a map renderer, not served by any registry): not the real library. */
package com.baidu.mapapi.map;

import android.view.View;

/** An icon: the drawable resource or the view it was made from. */
public final class BitmapDescriptor {
    public final int resourceId;
    public final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }
}
