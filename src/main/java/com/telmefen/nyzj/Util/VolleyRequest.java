/*
 * Builds Volley GET and POST string requests and queues them on the application's shared queue.
 * Each method first cancels any queued request with the same tag, so only the newest call per tag
 * stays pending. Get and Post prepend urlRoot to a relative path, while GetOri, GetGps and PostGps
 * use the URL exactly as given. Success and error callbacks come from the supplied
 * VolleyInterface.
 */
package com.telmefen.nyzj.Util;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.telmefen.nyzj.React.MainApplication;

import java.util.Map;

public class VolleyRequest {

    /**
     * Base prefix that only Get and Post join to their path, so a path of "user/info" is requested
     * as urlRoot followed by "user/info".
     */
    public static String urlRoot = "https://www.api-host.example/api/";
    /**
     * Holds the most recently built request, and every call overwrites it.
     */
    public static StringRequest stringRequest;

    /**
     * @param url String   请求地址除去前面共同部分
     * @param tag String   请求唯一标志符
     * @param vif VolleyInterface  请求回调接口
     */
    public static void Get(String url, String tag, VolleyInterface vif) {
        // Cancels an earlier pending request with this tag, so that request's listeners are not
        // called.
        MainApplication.getHttpQueues().cancelAll(tag);
        String fullUrl = urlRoot + url;
        stringRequest = new StringRequest(Request.Method.GET, fullUrl, vif.loadingLisener(), vif.errorListener());
        // Sets a 50000 ms initial timeout and one retry, and with a backoff multiplier of 1.0
        // Volley doubles the timeout so the retry waits up to 100000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        // The tag lets a later call with the same tag cancel this request.
        stringRequest.setTag(tag);
        MainApplication.getHttpQueues().add(stringRequest);
    }

    public static void GetOri(String url, String tag, VolleyInterface vif) {
        MainApplication.getHttpQueues().cancelAll(tag);
        stringRequest = new StringRequest(Request.Method.GET, url, vif.loadingLisener(), vif.errorListener());
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        stringRequest.setTag(tag);
        MainApplication.getHttpQueues().add(stringRequest);
    }

    public static void GetGps(String url, String tag, VolleyInterface vif) {
        MainApplication.getHttpQueues().cancelAll(tag);
        stringRequest = new StringRequest(Request.Method.GET, url, vif.loadingLisener(), vif.errorListener());
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        stringRequest.setTag(tag);
        MainApplication.getHttpQueues().add(stringRequest);
    }

    /**
     * @param url  String     请求地址除去前面共同部分
     * @param tag  String     请求标识符
     * @param para Map<String,String> 请求参数
     * @param vif  VolleyInterface  请求回调接口
     */
    public static void Post(String url, String tag, final Map<String, String> para, VolleyInterface vif) {
        String fullUrl = urlRoot + url;

        MainApplication.getHttpQueues().cancelAll(tag);
        stringRequest = new StringRequest(Request.Method.POST, fullUrl, vif.loadingLisener(),
                vif.errorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return para;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        stringRequest.setTag(tag);
        MainApplication.getHttpQueues().add(stringRequest);
    }

    public static void PostGps(String url, String tag, final Map<String, String> para, VolleyInterface vif) {
        MainApplication.getHttpQueues().cancelAll(tag);
        stringRequest = new StringRequest(Request.Method.POST, url, vif.loadingLisener(),
                vif.errorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return para;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        stringRequest.setTag(tag);
        MainApplication.getHttpQueues().add(stringRequest);
    }

}
