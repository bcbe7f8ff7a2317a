/*
 * Shows the about-software screen, with a back button, a link to the about-us page, an update
 * check and a push-notification switch. The switch state is read from UtilTool and written back to
 * it as 1 for on and 0 for off. Pressing update sends a Volley GET to app/getVersion.php. Each
 * entry in the returned data array is compared with the installed versionName parsed as a double.
 * A higher server number hands that entry's url and desc to UpdateManager; otherwise a toast says
 * the app is current. GetVersionTask repeats the same comparison through NyzjApi on a background
 * thread.
 */
package com.telmefen.nyzj.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.API.NyzjApi;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.Others.NoticePopup;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UpdateManager;
import com.telmefen.nyzj.Util.UtilTool;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关于软件页面
 */
public class Activity_soft extends Activity{

    private ImageView imageView;
    private LinearLayout layout_all , layout_notice , layout_update , layout_us;
    private NoticePopup noticePopup;
    /**
     * Only GetVersionTask uses this, for its blocking GET.
     */
    private NyzjApi nyzjApi = new NyzjApi();
    private UtilTool utilTool = new UtilTool();
    private Context context = MyApplication.getContext();
    /**
     * Push setting as read in onCreate; the switch treats 1 as on and any other value as off.
     */
    private int notice;

    private Switch aSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft);

        initView();

        notice = utilTool.getPush();

    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.id_back);

        // 整个buttom
        layout_all = (LinearLayout) findViewById(R.id.id_layout_all);

        layout_notice = (LinearLayout) findViewById(R.id.id_soft_notice);
        layout_update = (LinearLayout) findViewById(R.id.id_soft_update);
        layout_us = (LinearLayout) findViewById(R.id.id_soft_us);


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layout_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Activity_soft.this,Activity_us.class);
                startActivity(it);
            }
        });

        layout_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });

        // 推送开关
        aSwitch = (Switch) findViewById(R.id.id_switch);

        int notice = utilTool.getPush();
        // Only an exact 1 checks the switch, so 0 or any other stored value leaves it off.
        if (notice == 1){
            aSwitch.setChecked(true);
        }else {
            aSwitch.setChecked(false);
        }

        // The listener is attached after the initial setChecked call, so restoring the saved state
        // does not go back through storePush; from here on every toggle stores 1 or 0.
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    utilTool.storePush(1);

                }else {
                    utilTool.storePush(0);

                }
            }
        });
    }

    /**
     * Returns the installed package's versionName, or the text 获取失败 if the package lookup throws;
     * callers parse the result as a double, so that fallback text makes their parse throw.
     */
    public String getVersion() {
        String version="error";
        try{
            PackageManager manager=this.getPackageManager();
            PackageInfo info=manager.getPackageInfo(this.getPackageName(), 0);
            version=info.versionName;
        }catch(Exception e){
            e.printStackTrace();
            return "获取失败";
        }
        return version;
    }

    private void checkUpdate(){
        String url = "app/getVersion.php";

        // The result arrives later in these callbacks, so the toasts and UpdateManager start there
        // rather than in checkUpdate itself.
        VolleyRequest.Get(url, "checkupdate", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");

                    // Any code other than 200 ends the handler with no message to the user.
                    if (code==200){

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // Every entry is checked on its own, so a response with two entries can
                        // show two toasts or two update prompts.
                        for (int i = 0; i < jsonArray.length();i++){
                            JSONObject data = jsonArray.getJSONObject(i);
                            double version = data.getDouble("version");
                            String url = data.getString("url");
                            String desc = data.getString("desc");

                            // versionName must be a plain decimal: with server 1.3 and local 1.2
                            // the test below is true and the update prompt opens, while a name
                            // like 1.2.1 throws NumberFormatException and ends in the 获取失败 toast.
                            double localVersion = Double.parseDouble(getVersion());

                            if (version > localVersion){
                                UpdateManager updateManager = new UpdateManager(Activity_soft.this,url,desc);
                                updateManager.checkUpdateInfo();
                            }else {
                                utilTool.toast("亲，已经是最新版本了");
                            }

                        }
                    }
                }catch(Exception e){
                    // Malformed JSON, a missing key and an unparsable local version all end here
                    // with the same toast.
                    utilTool.toast("获取失败");
                    Log.i("jsonException", e.toString());
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network and HTTP failures show the same message as a parse failure; only the log
                // tag differs.
                Log.i("volley", error.toString());
                utilTool.toast("获取失败");
            }
        });
    }

    /**
     * Background form of checkUpdate: the blocking GET runs in doInBackground, while parsing, the
     * comparisons and the UpdateManager start happen in onPostExecute on the UI thread.
     */
    class GetVersionTask extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... params) {
            String url = "app/getVersion.php";
            return nyzjApi.getInfoByGet(url);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // An empty string is treated as no response and skips parsing entirely.
            if (!s.equals("")){
                try{
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");

                    if (code==200){

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length();i++){
                            JSONObject data = jsonArray.getJSONObject(i);
                            double version = data.getDouble("version");
                            String url = data.getString("url");
                            String desc = data.getString("desc");

                            double localVersion = Double.parseDouble(getVersion());

                            if (version > localVersion){
                                UpdateManager updateManager = new UpdateManager(Activity_soft.this,url,desc);
                                updateManager.checkUpdateInfo();
                            }else {
                                utilTool.toast("亲，已经是最新版本了");
                            }

                        }

                    }

                }catch(Exception e){
                    // Unlike checkUpdate, a parse failure here is only logged, and the user sees
                    // nothing.
                    Log.i("jsonException", e.toString());
                }



            }
        }
    }


}
