/*
 * Holds one static PublicInterface. Each set replaces the previous one, and get returns null until
 * a callback is set.
 */
package com.telmefen.nyzj.PopupWindow;

/*
 * 全局唯一的键值回调
 * */
public class KeywithValueUtil {
    private static PublicInterface keywithValueInterface;

    public static void setKeywithValueInterface(PublicInterface publicInterface) {
        keywithValueInterface = publicInterface;
    }

    public static PublicInterface getKeywithValueInterface() {
        return keywithValueInterface;
    }
}
