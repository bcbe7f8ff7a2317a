/* Stand-in for Umeng's WeChat callback screen (sign-in and share service): not the real library. */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

/** The real screen hands WeChat's answer to the share SDK; with no WeChat here it only closes. */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
