/*
 * Adapts Volley's success and error listener interfaces to two abstract methods: a subclass
 * implements onMySuccess and onMyError and hands the listeners from loadingLisener and
 * errorListener to a request.
 */
package com.telmefen.nyzj.Util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class VolleyInterface {
    public Response.Listener<String> mlisener;
    public Response.ErrorListener mErrorLisener;

    //定义请求成功接口
    public abstract void onMySuccess(String result);

    //定义请求失败接口
    public abstract void onMyError(VolleyError error);


    //初始化监听器
    public Response.Listener<String> loadingLisener(){
        // Each call builds a new listener and replaces the one kept in mlisener.
        mlisener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                onMySuccess(s);
            }
        };
        return mlisener;
    }
    //初始化错误监听器
    public Response.ErrorListener errorListener(){
        mErrorLisener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onMyError(volleyError);
            }
        };
        return mErrorLisener;
    }

}
