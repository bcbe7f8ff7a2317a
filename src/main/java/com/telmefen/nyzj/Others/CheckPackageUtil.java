/*
 * Reports whether a package is installed: getPackageInfo succeeds for an installed package and
 * throws NameNotFoundException otherwise, which maps to false.
 */
package com.telmefen.nyzj.Others;

import android.content.Context;
import android.content.pm.PackageManager;

/*
 * 检查手机上是否安装了某个应用
 * */
public class CheckPackageUtil {

    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
