/* Stand-in for React Native (host program): not the real library; just enough for the app to run without JavaScript. */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows a plain view in place of the JavaScript screens, which are not part of this project. */
public abstract class ReactActivity extends Activity {

    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactInstanceManager manager = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        if (manager.getCurrentReactContext() == null) {
            manager.createReactContextInBackground();
        }
        TextView view = new TextView(this);
        view.setText(getMainComponentName());
        setContentView(view);
    }
}
