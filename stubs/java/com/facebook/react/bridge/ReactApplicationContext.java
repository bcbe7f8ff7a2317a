/* Stand-in for React Native (host program): not the real library; just enough for the app to run without JavaScript. */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;

public class ReactApplicationContext extends ContextWrapper {

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /** Every call on a JavaScript module is logged under the module's name: what would reach JavaScript. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        final String tag = jsInterface.getSimpleName();
        Object module = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    StringBuilder text = new StringBuilder(method.getName());
                    for (Object arg : args == null ? new Object[0] : args) {
                        text.append(' ').append(arg);
                    }
                    Log.i(tag, text.toString());
                    return null;
                });
        return jsInterface.cast(module);
    }
}
