/*
 * Callback that receives a key and its new value, both as strings.
 */
package com.telmefen.nyzj.PopupWindow;

/*
 * 键值回调
 * */
public interface PublicInterface {
    void getkeywithvalue(String key, String value);
}
