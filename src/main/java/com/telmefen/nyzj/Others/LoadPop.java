/*
 * Wraps a PopupWindow whose only content is an indeterminate ProgressBar sized to its content.
 * Callers build it from an Activity, then show it at a position and later dismiss it.
 */
package com.telmefen.nyzj.Others;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/*
 * 加载中的弹窗
 * */
public class LoadPop {
    private PopupWindow popupWindow;

    public LoadPop(Activity activity) {
        // The window is built once here, and showAtLocation and dismiss both act on this same
        // instance.
        popupWindow = new PopupWindow(new ProgressBar(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
