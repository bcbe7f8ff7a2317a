/* Stand-in for React Native (host program): not the real library; just enough for the app to run without JavaScript. */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
