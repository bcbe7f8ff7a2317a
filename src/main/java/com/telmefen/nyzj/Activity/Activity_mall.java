/*
 * Shows one mall item passed in by the caller as a six-string list. It loads the item's page URL
 * into the web view and, when the network check passes, posts the item id to a view-count
 * endpoint. onCreate must run getInfo before initEvent, because initEvent loads bean.url and the
 * buy handler reads bean.shop from the same bean. The buy text opens the shop link: it goes
 * straight to one named app activity when that app's package is installed, and otherwise to
 * whatever handles the link. A pending view-count request is cancelled by its tag when the
 * activity stops.
 */
package com.telmefen.nyzj.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.Adapter.MallBean;
import com.telmefen.nyzj.Others.CheckPackageUtil;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UserBean;
import com.telmefen.nyzj.Util.UtilTool;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_mall extends Activity {
    private WebView webView;
    private TextView tv_comm, tv_ser, tv_buy;
    private Intent intent;
    private MallBean bean;
    /**
     * Application context, used for the installed-package check in the buy handler.
     */
    private Context context = MyApplication.getContext();
    private SharedPreferences sharedPreferences;
    private UtilTool utilTool = new UtilTool();
    private UserBean userBean = utilTool.getUser();
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);

        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        getInfo();
        initView();
        initEvent();
    }

    /**
     * 获取传递过来的网址和id
     */
    private void getInfo() {
        bean = new MallBean();
        intent = getIntent();
        // The list is read by position: id, description, price, image, shop link, page URL. Fewer
        // than six entries throws IndexOutOfBoundsException, and a missing extra gives a null
        // list. A price such as "12.5" parses to 12.5, while a non-numeric one throws
        // NumberFormatException.
        ArrayList<String> arrayList = intent.getStringArrayListExtra("mallInfo");
        bean.id = arrayList.get(0);
        bean.dis = arrayList.get(1);
        bean.price = Double.parseDouble(arrayList.get(2));
        bean.img = arrayList.get(3);
        bean.shop = arrayList.get(4);
        bean.url = arrayList.get(5);

        if (utilTool.checkNetWork()) {

            addView(bean.id);
        }
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.webview);
        tv_comm = (TextView) findViewById(R.id.tv_comment);
        tv_ser = (TextView) findViewById(R.id.tv_service);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        imageView = (ImageView) findViewById(R.id.id_back);
    }

    private void initEvent() {
        webView.loadUrl(bean.url);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_comm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_ser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explicit component is used only when both the network check and the package
                // check pass. Otherwise the shop link goes out as a plain ACTION_VIEW and the
                // system picks a handler. A failure in the first branch is only logged and does
                // not fall through to the second.
                if (utilTool.checkNetWork() && CheckPackageUtil.isAvilible(context, "com.taobao.taobao")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(bean.shop);
                        intent.setData(content_url);
                        intent.setClassName("com.taobao.taobao",
                                "com.taobao.tao.detail.activity.DetailActivity");
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.i("exception", e.toString());
                    }
                } else {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(bean.shop);
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.i("exception", e.toString());
                    }
                }

            }
        });
    }

    private void addView(String id) {
        String php = "mall/addMallViews.php";
        Map<String, String> para = new HashMap<>();
        para.put("id", id);
        // onStop cancels by the tag "addMallViews". The reply's code is only logged, and nothing
        // on screen depends on it.
        VolleyRequest.Post(php, "addMallViews", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                Log.i("addMallViews", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        Log.i("json", "" + code);
                    }

                } catch (JSONException e) {
                    Log.i("jsonexception", e.toString());
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volleyerror", error.toString());
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag drops a view-count post still in the queue when the screen goes to the
        // background, so its callback does not run.
        MyApplication.getHttpQueues().cancelAll("addMallViews");
    }
}
