/*
 * Shows one or several trackers on a map page held in a WebView. onCreate reads either single IDs
 * or '|'-separated lists from the intent into three parallel arrays. GetPositions then asks the
 * platforms for each position off the main thread, converts every point it finds, and loads
 * pageUrl with the points, their names and a zoom. The static position and pageUrl are also used
 * by activity_fenceGoogle. The page can call back through the JavaScript object app to store the
 * zoom the user picked.
 */
package com.telmefen.nyzj.GPS;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UtilTool;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/*
  谷歌地图：一个定位器(logic 1：userID, deviceID, text)或全部定位器(logic 2：userIdList, deviceIdList, textList，以"|"分隔)，
  位置取自定位平台，转成谷歌(火星)坐标后在 WebView 的地图页上显示
 */
public class Activity_google extends Activity {
    private WebView webView;
    private NetTool netTool = new NetTool();
    private GpsTool gpsTool = new GpsTool();
    private UtilTool utilTool = new UtilTool();
    private String[] userIds, deviceIds, texts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_googlemap);
        findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.id_google_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods, here storeZoom, to the page as the
        // object app.
        webView.addJavascriptInterface(this, "app");
        Intent intent = getIntent();
        // Any logic value other than "2", including none, selects the single-tracker branch.
        if ("2".equals(intent.getStringExtra("logic"))) {
            // The bar is escaped because split takes a regex; "a|b" gives a and b.
            userIds = intent.getStringExtra("userIdList").split("\\|");
            deviceIds = intent.getStringExtra("deviceIdList").split("\\|");
            texts = intent.getStringExtra("textList").split("\\|");
            ((TextView) findViewById(R.id.id_google_title)).setText("显示所有");
        } else {
            userIds = new String[]{intent.getStringExtra("userID")};
            deviceIds = new String[]{intent.getStringExtra("deviceID")};
            texts = new String[]{intent.getStringExtra("text")};
            ((TextView) findViewById(R.id.id_google_title)).setText(texts[0]);
        }
        findViewById(R.id.layout_fence).setVisibility(View.GONE);
        new GetPositions().execute();
    }

    //地图页缩放后保存，下次打开单个定位器时沿用
    @JavascriptInterface
    public void storeZoom(int zoom) {
        utilTool.googleZoomStore(zoom);
    }

    /**
     * The tracker's position now, WGS-84, from the old platform or else the newer one; null when neither knows it.
     */
    static LatLng position(NetTool netTool, String userId, String deviceId) {
        try {
            String result = netTool.getGpsString(netTool.url_gps + "message_bcs_getPosition.do?serviceid=" + userId + "&fornew=false&id=" + deviceId);
            // An empty result, which the request returns on failure, counts as no positions and
            // falls through to the second platform.
            JSONArray poss = result.length() == 0 ? new JSONArray() : new JSONObject(result).getJSONArray("poss");
            // Only a first row of at least 25 fields is used; field 5 is taken as latitude and
            // field 4 as longitude.
            if (poss.length() > 0 && poss.getJSONArray(0).length() >= 25) {
                return new LatLng(poss.getJSONArray(0).getDouble(5), poss.getJSONArray(0).getDouble(4));
            }
            JSONObject nyzj = new JSONObject(netTool.getGpsString(netTool.url_nyzj + "status/find?serverId=" + userId));
            // Any parse error or missing key ends in the catch, so the caller gets null rather
            // than an exception.
            if (nyzj.getInt("status") == 200) {
                return new LatLng(nyzj.getJSONObject("data").getDouble("latitude"), nyzj.getJSONObject("data").getDouble("longitude"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The map page with the points (Baidu coordinates, shown in Google's), their names, the zoom and a fence radius (0: none).
     */
    static String pageUrl(GpsTool gpsTool, List<LatLng> points, List<String> names, int zoom, int radius) {
        // Each value is URL-encoded into the query string of the bundled asset page; the names go
        // as a JSON array, index-aligned with points.
        return "file:///android_asset/googlemap.html?zoom=" + zoom + "&radius=" + radius
                + "&points=" + Uri.encode(gpsTool.dealLatLngToGoogle(points)) + "&names=" + Uri.encode(new JSONArray(names).toString());
    }

    class GetPositions extends AsyncTask<Void, Void, List<LatLng>> {
        /**
         * Filled in doInBackground and read in onPostExecute, kept parallel to the returned
         * points.
         */
        private List<String> names = new ArrayList<>();

        @Override
        protected List<LatLng> doInBackground(Void... voids) {
            List<LatLng> points = new ArrayList<>();
            // Trackers with no position are skipped, so points and names stay aligned with each
            // other but not with the intent's arrays; a missing text becomes an empty name.
            for (int i = 0; i < deviceIds.length; i++) {
                LatLng latLng = position(netTool, userIds[i], deviceIds[i]);
                if (latLng != null) {
                    points.add(GpsTool.transLatLng(latLng));
                    names.add(i < texts.length ? texts[i] : "");
                }
            }
            return points;
        }

        @Override
        protected void onPostExecute(List<LatLng> points) {
            if (points.size() == 0) {
                utilTool.toast("没有获取到定位器的位置");
                return;
            }
            // 单个定位器用上次的缩放，多个时按相距最远的两个定位器选缩放
            int zoom = utilTool.gooleZoomGet();
            if (points.size() > 1) {
                double dis = 0;
                // Checks every ordered pair, a point with itself included, and keeps the greatest
                // distance: with pairs 1, 2 and 3 km apart, dis ends at 3 km.
                for (LatLng a : points) {
                    for (LatLng b : points) {
                        dis = Math.max(dis, GpsTool.getDistance(a.latitude, a.longitude, b.latitude, b.longitude));
                    }
                }
                zoom = GpsTool.getZoomGoogle(dis);
            }
            // A radius of 0 asks the page for no fence.
            webView.loadUrl(pageUrl(gpsTool, points, names, zoom, 0));
        }
    }
}
