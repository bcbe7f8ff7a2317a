/*
 * React package that contributes exactly one native module and no view managers. It keeps the
 * module it creates in a public field so Java code can send events through it.
 */
package com.telmefen.nyzj.React;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * 原生向RN传递消息的包
 * */
public class TransMissonPackage implements ReactPackage {
    public TransMissonMoudle transMissonMoudle;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // Reassigned each time React builds a context, so the field points at the module of the
        // latest context and is null before the first one.
        transMissonMoudle = new TransMissonMoudle(reactContext);
        modules.add(transMissonMoudle);
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
