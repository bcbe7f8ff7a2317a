/*
 * Registers a GPS device from an id and password the user enters. The submit button checks the
 * network and starts LoginTask. Its background step calls NetTool.gpsLogin, and its result step
 * parses the JSON reply on the UI thread. On state 0 it builds a GpsBean from the inputs and the
 * returned userInfo, adds it through GpsTool, syncs with the server when a username is stored, and
 * closes the screen. Other outcomes show a toast and keep the screen open.
 */
package com.telmefen.nyzj.GPS;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UtilTool;

import org.json.JSONObject;

public class Activity_gpslogin extends Activity {


    private UtilTool utilTool = new UtilTool();
    private NetTool netTool = new NetTool();
    private ImageView imageView_back;
    private EditText editText_id, editText_pass, editText_nick;
    private Button button_submit;
    private SharedPreferences sharedPreferences;
    private SharedPreferences preferences;
    private String username;
    private SwipeRefreshLayout refreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpslogin);
        sharedPreferences = getSharedPreferences("gpsinfo", Activity.MODE_PRIVATE);
        preferences = getSharedPreferences("user",Activity.MODE_PRIVATE);
        // The literal "null" is the fallback when no username is stored.
        username= preferences.getString("username","null");
        initView();
        initEvent();

    }


    private void initView() {
        imageView_back = (ImageView) findViewById(R.id.id_back);
        editText_id = (EditText) findViewById(R.id.id_edittext_count);
        editText_pass = (EditText) findViewById(R.id.id_edittext_pass);
        editText_nick = (EditText) findViewById(R.id.id_edittext_nick);
        button_submit = (Button) findViewById(R.id.id_button_submit);

        // The refresh layout serves only as a busy indicator. Swiping is disabled, and the code
        // turns the spinner on before the request and off when a result arrives.
        refreshLayout= (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.greenyellow,R.color.rosybrown);
        refreshLayout.setEnabled(false);

    }


    private void initEvent() {

        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the request is never started and only a toast is shown.
                if(utilTool.checkNetWork()){
                    String id = editText_id.getText().toString().trim();
                    String pa = editText_pass.getText().toString().trim();
                    refreshLayout.setRefreshing(true);
                    LoginTask loginTask = new LoginTask();
                    loginTask.execute(id, pa);
                }else {
                    utilTool.toast("无网络");
                }

            }
        });
    }

    class LoginTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("gpsjson", s);
            refreshLayout.setRefreshing(false);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // userInfo, userID and deviceID are read before state is checked. A reply missing
                // any of them therefore lands in the catch block and shows the
                // account-and-password toast even when state is 0.
                final int state = jsonObject.getInt("state");

                JSONObject jsonObject_user = jsonObject.getJSONObject("userInfo");
                String userID = jsonObject_user.getString("userID");
                String deviceID = jsonObject_user.getString("deviceID");


                if (state == 0) {
                    String nick = editText_nick.getText().toString().trim();
                    String id = editText_id.getText().toString().trim();
                    String pass = editText_pass.getText().toString().trim();


                    if (nick.equals("")) {
                        // Default nickname is "ID" plus the last four characters, e.g. "123456789"
                        // gives "ID6789". An id shorter than four characters is used whole.
                        int n = id.length() - 4;
                        nick = "ID" + id.substring(Math.max(n, 0));
                    }


                    // A nickname containing a comma or colon, including a generated default, is
                    // refused with a toast. The screen stays open so the nickname can be edited.
                    if (nick.contains(",") || nick.contains(":") ) {
                        utilTool.toast("昵称不能包含：逗号，分号等符号");
                    } else {

                        GpsBean gpsBean = new GpsBean();
                        gpsBean.gpsId = id;
                        gpsBean.password = pass;
                        gpsBean.nickName = nick;
                        gpsBean.userId = userID;
                        gpsBean.deviceId = deviceID;

                        GpsTool gpsTool = new GpsTool();
                        String ss = gpsTool.transToJson(gpsBean);

                        // A false result from addGps shows the duplicate-device toast and leaves
                        // the screen open.
                        if (gpsTool.addGps(ss)) {
                            utilTool.toast("登录成功");



                            // Server sync runs only when a username was stored at start-up;
                            // otherwise the device is only added locally.
                            if(!username.equals("null")){
                                netTool.UpDateGps();
                            }
                            //更新设备并且同步后台
                            finish();
                        } else {
                            utilTool.toast("登录失败，请勿重复添加设备");
                        }

                    }


                } else {

                    utilTool.toast("请检查账号及密码是否正确");


                }
            } catch (Exception e) {
                // Any parse failure, including a missing field, stops the spinner and shows the
                // same toast as a nonzero state.
                Log.i("jsonException", e.toString());
                refreshLayout.setRefreshing(false);
                utilTool.toast("请检查账号及密码是否正确");
            }

        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread with the id and password passed to execute, in that order.
            // Its return string is what onPostExecute parses.
            String id = params[0];
            String pass = params[1];
            NetTool netTool = new NetTool();
            return netTool.gpsLogin(id, pass);
        }
    }


}
