/*
 * Native module registered as "TransMissonMoudle" that sends device events from Java to
 * JavaScript. sendRn looks up the device event emitter of its React context and emits the given
 * event name with the map.
 */
package com.telmefen.nyzj.React;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/*
 * 原生向RN发送事件
 * */
public class TransMissonMoudle extends ReactContextBaseJavaModule {

    public TransMissonMoudle(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TransMissonMoudle";
    }

    /**
     * It carries no React method annotation, so Java calls it directly rather than JavaScript.
     */
    public void sendRn(String eventName, WritableMap params) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
