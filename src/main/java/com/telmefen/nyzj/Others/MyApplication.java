/*
 * Application subclass that, when the process starts, captures the application Context and builds
 * one Volley request queue. It exposes both through static getters, along with static login fields
 * and the API base address.
 */
package com.telmefen.nyzj.Others;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/*
 * 全局的Context和请求队列
 * */
public class MyApplication extends Application {
    private static Context context;
    private static RequestQueue queues;
    public static boolean isLogin = false;
    public static String token;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics stay null until onCreate has run, so their getters must not be used before
        // the Application exists.
        context = getApplicationContext();
        queues = Volley.newRequestQueue(context);
    }

    public static Context getContext() {
        return context;
    }

    public static RequestQueue getHttpQueues() {
        return queues;
    }

    public static String getApiUrl() {
        return "https://www.api-host.example/";
    }
}
