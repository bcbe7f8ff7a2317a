/*
 * Application that adds a React Native host on top of MyApplication. The host has developer
 * support off and registers one shared TransMissonPackage. During onCreate it starts building the
 * React context in the background, so the package's module gets created early.
 */
package com.telmefen.nyzj.React;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.telmefen.nyzj.Others.MyApplication;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends MyApplication implements ReactApplication {
    /**
     * Static so that native screens can reach the package and its module. The module field stays
     * null until React has built a context.
     */
    public static TransMissonPackage transMissonPackage = new TransMissonPackage();

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(transMissonPackage);
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        // Runs MyApplication's setup first, so the Context and request queue exist before the
        // React context starts building.
        super.onCreate();
        //原生页面随时可能向RN发送事件,启动时即创建RN上下文
        mReactNativeHost.getReactInstanceManager().createReactContextInBackground();
    }
}
