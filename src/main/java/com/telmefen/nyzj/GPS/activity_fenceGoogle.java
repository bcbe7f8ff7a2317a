/*
 * Lets the user size a circular fence around a tracker's current position on the shared map page
 * and save it. onCreate wires the back, plus, minus and submit views, then fetches the center off
 * the main thread through Activity_google.position. show redraws the radius label and, once center
 * is known, reloads the page with one point and the circle. Submit stores the fence through
 * GpsTool, forwards it to the React Native side and then closes.
 */
package com.telmefen.nyzj.GPS;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.React.MainApplication;
import com.telmefen.nyzj.Util.UtilTool;

import java.util.Collections;

/*
  谷歌地图上的电子围栏：以定位器(userID, deviceID)现在的位置为圆心，半径 100 到 5000 米，保存到本地并发给 RN（事件 "Fence"）
 */
public class activity_fenceGoogle extends Activity {
    private WebView webView;
    private TextView textView_radius;
    private NetTool netTool = new NetTool();
    private GpsTool gpsTool = new GpsTool();
    private UtilTool utilTool = new UtilTool();
    private LatLng center;   //定位器位置，WGS-84
    /**
     * In meters, kept in steps of 100 between 100 and 5000 by the plus and minus handlers.
     */
    private int radius = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_googlemap);
        webView = findViewById(R.id.id_google_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        textView_radius = findViewById(R.id.id_textview_radius);
        ((TextView) findViewById(R.id.id_google_title)).setText("添加围栏");
        findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.id_imageview_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From 4900 one click reaches 5000; at 5000 further clicks are ignored.
                if (radius < 5000) {
                    radius = radius + 100;
                    show();
                }
            }
        });
        findViewById(R.id.id_imageview_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radius > 100) {
                    radius = radius - 100;
                    show();
                }
            }
        });
        findViewById(R.id.id_textview_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting before the position has arrived, or after the fetch failed, only
                // shows a toast.
                if (center == null) {
                    utilTool.toast("没有获取到定位器的位置");
                    return;
                }
                gpsTool.storeFence(radius, center.latitude, center.longitude);
                WritableMap writableMap = new WritableNativeMap();
                writableMap.putInt("radius", radius);
                writableMap.putDouble("lat", center.latitude);
                writableMap.putDouble("lon", center.longitude);
                // Every fence saved from this screen is sent with type 0.
                writableMap.putInt("type", 0);
                MainApplication.transMissonPackage.transMissonMoudle.sendRn("Fence", writableMap);
                utilTool.toast("电子围栏保存成功");
                finish();
            }
        });
        final String userID = getIntent().getStringExtra("userID"), deviceID = getIntent().getStringExtra("deviceID");
        new AsyncTask<Void, Void, LatLng>() {
            @Override
            protected LatLng doInBackground(Void... voids) {
                return Activity_google.position(netTool, userID, deviceID);
            }

            @Override
            protected void onPostExecute(LatLng latLng) {
                // A null result leaves center null, so show only updates the label and submit
                // stays blocked.
                center = latLng;
                show();
            }
        }.execute();
    }

    private void show() {
        textView_radius.setText("半径 " + radius + " 米");
        if (center != null) {
            // The zoom is picked from the diameter, so a radius of 300 asks for a 600 m span; the
            // single point gets an empty name.
            webView.loadUrl(Activity_google.pageUrl(gpsTool, Collections.singletonList(GpsTool.transLatLng(center)),
                    Collections.singletonList(""), GpsTool.getZoomGoogle(radius * 2), radius));
        }
    }
}
