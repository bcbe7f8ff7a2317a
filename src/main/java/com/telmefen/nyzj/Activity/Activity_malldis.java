/*
 * Opens a detail page: the layout's WebView loads the address passed in the intent's url extra,
 * and the back view closes the activity. The activity takes no other input and keeps no state of
 * its own.
 */
package com.telmefen.nyzj.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.telmefen.nyzj.R;

/*
 * 商城头图的详情页:显示传入的网址
 * */
public class Activity_malldis extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_malldis);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
