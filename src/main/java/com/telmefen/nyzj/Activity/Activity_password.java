/*
 * Lets a user reset a password, or bind a phone number to an account, after proving they own the
 * phone with an SMS code. The send and submit buttons each register a one-shot SMSSDK event
 * handler and then start the request. That handler's callback posts a numbered message to the
 * Handler, which starts the resend countdown, shows a toast, or on successful verification calls
 * setPass. setPass picks the server call by whether a "uid" extra arrived: without one, SetPass
 * posts to setpassword.php; with one, Volley posts a bind request. On server success, sendToRn
 * passes the password and phone to React Native and closes the screen.
 */
package com.telmefen.nyzj.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.VolleyError;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.telmefen.nyzj.API.NyzjApi;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.React.MainApplication;
import com.telmefen.nyzj.Util.BaseTool;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_password extends Activity {
    private ImageView imageView_back;
    private EditText editText_p1, editText_sms, editText_id;
    private TextView textView, tvSms, textError;
    private Button button_submit;
    private BaseTool baseTool = new BaseTool();
    /**
     * Trimmed phone number, refreshed on every click of send or submit; setPass and sendToRn read
     * it after verification finishes.
     */
    private String id = "";
    /**
     * Null selects the password-reset path in setPass; any non-null value selects the
     * phone-binding path.
     */
    private String uid;
    private String username;
    private String userId;
    /**
     * Copied from the password field only after submit passes validation, so it is set before
     * submitCode starts and is ready when setPass runs.
     */
    private String password = "";
    /**
     * Used only as a busy spinner; the swipe gesture is disabled in initView, but setRefreshing
     * still shows and hides the indicator.
     */
    private SwipeRefreshLayout refreshLayout;
    private NyzjApi nyzjApi = new NyzjApi();
    private Context mcontext = MyApplication.getContext();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        initView();
        initEvent();
        Intent it = getIntent();
        uid = it.getStringExtra("uid");
        userId = it.getStringExtra("id");
        username = it.getStringExtra("username");
        // uid is tested for null first because equals is called on it. When it matches the
        // username, the title becomes "bind phone number".
        if (uid != null) {
            if (uid.equals(username)) {
                textView.setText("绑定手机号");
            }
        }
    }

    private void initView() {
        textError = (TextView) findViewById(R.id.id_error);
        textView = (TextView) findViewById(R.id.id_title);
        imageView_back = (ImageView) findViewById(R.id.id_back);
        editText_id = (EditText) findViewById(R.id.id_edittext_id);
        editText_p1 = (EditText) findViewById(R.id.id_edittext_pass);
        editText_sms = (EditText) findViewById(R.id.id_edittext_sms);
        button_submit = (Button) findViewById(R.id.id_button_submit);
        tvSms = (TextView) findViewById(R.id.id_tv_sms);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.greenyellow, R.color.rosybrown);
        refreshLayout.setEnabled(false);
    }

    private void initEvent() {
        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //发送短信
        tvSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!baseTool.checkNetWork()) {
                    baseTool.toast("请检查网络");
                } else {
                    id = editText_id.getText().toString().trim();
                    // Only the digit count is checked, and the country code is fixed at "86". For
                    // example "13800000000" (11 chars) sends; "1380000" shows the wrong-number
                    // toast.
                    if (id.length() == 11) {
                        sendCode("86", id);
                    } else {
                        baseTool.toast("请输入正确的手机号码");
                    }
                }
            }
        });

        //确定修改
        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String p1 = editText_p1.getText().toString().trim();
                String vefity = editText_sms.getText().toString().trim();
                id = editText_id.getText().toString().trim();
                // All three fields must be non-empty after trimming. Unlike the send path, the
                // phone length is not checked here.
                if (!p1.equals("") && !id.equals("") && !vefity.equals("")) {
                    password = p1;
                    // Cleared later by message 4 on verification failure, or by the setPass
                    // callbacks once the server answers.
                    refreshLayout.setRefreshing(true);
                    submitCode("86", editText_id.getText().toString().trim(), vefity);
                } else {
                    baseTool.toast("请输入正确的手机号，密码及验证码");
                }
            }
        });
    }

    //react native 模块传值
    private void sendToRn(final String result) {
        // Runs on a worker thread and waits 1000 ms before handing the values to React Native.
        new Thread() {
            @Override
            public void run() {
                //延迟后再向rn传值
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.i("result", "password sent to rn");
                WritableMap writableMap = new WritableNativeMap();
                writableMap.putString("password", result);
                // The phone number held in the field id is sent under the key "username".
                writableMap.putString("username", id);
                MainApplication.transMissonPackage.transMissonMoudle.sendRn("Activity_password", writableMap);
                finish();
            }
        }.start();
    }

    /**
     * Message codes: 1 code sent, 2 send failed, 3 code verified, 4 verification failed. The SMS
     * callbacks post here so that toasts and view updates run on the thread that created the
     * activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    baseTool.toast("发送成功");
                    // The view stays unclickable for the whole countdown, so no second code can be
                    // requested until onFinish.
                    tvSms.setClickable(false);
                    // A 60-second timer ticking every 1000 ms; onTick shows whole seconds, e.g.
                    // 59999 ms left is shown as "59秒".
                    new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            tvSms.setText(millisUntilFinished / 1000 + "秒");
                        }

                        @Override
                        public void onFinish() {
                            tvSms.setClickable(true);
                            tvSms.setText("重新发送");
                        }
                    }.start();
                    break;
                // Send failure leaves tvSms clickable, so the user can retry at once.
                case 2:
                    baseTool.toast("发送失败");
                    break;
                case 3:
                    // The spinner keeps running here; setPass's server callbacks stop it.
                    setPass();
                    break;
                // This is the only message that clears the spinner itself.
                case 4:
                    refreshLayout.setRefreshing(false);
                    baseTool.toast("验证失败");
            }
        }
    };

    /**
     * 发送短信验证码
     */
    public void sendCode(String country, String phone) {
        try {
            // Each registration handles a single callback and then removes itself at the end of
            // afterEvent.
            SMSSDK.registerEventHandler(new EventHandler() {
                public void afterEvent(int event, int result, Object data) {
                    // Any result other than RESULT_COMPLETE is reported as message 2; RESULT_ERROR
                    // also logs the callback data.
                    if (result == SMSSDK.RESULT_COMPLETE) { // 短信发送成功
                        Log.i("sms", "sucess");
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else { //失败
                        Log.i("sms", event + " " + result);
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                    if (result == SMSSDK.RESULT_ERROR) { //其他错误
                        Log.i("sms_error", data.toString());
                    }
                    SMSSDK.unregisterEventHandler(this);
                }
            });
            // The handler is registered before the request starts, so it is in place when the
            // result arrives.
            SMSSDK.getVerificationCode(country, phone);
        } catch (Exception e1) {
            Log.i("smsException", e1.toString());
        }
    }

    /**
     * 提交短信
     */
    public void submitCode(String country, String phone, String code) {
        Log.i("veryfiy:", country + ",phone:" + phone);
        // Same one-shot pattern as sendCode, but the outcomes map to messages 3 and 4, and there
        // is no surrounding try.
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {//验证成功
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);

                } else {
                    Message message = new Message();
                    message.what = 4;
                    handler.sendMessage(message);
                }
                if (result == SMSSDK.RESULT_ERROR) {
                    Log.i("sms_error", data.toString());
                }
                SMSSDK.unregisterEventHandler(this);
            }
        });
        SMSSDK.submitVerificationCode(country, phone, code);
    }

    /**
     * 修改密码
     */
    private void setPass() {
        if (uid == null) {
            // The reset path passes the phone and password as params[0] and params[1] of
            // SetPass.doInBackground.
            SetPass setPass = new SetPass();
            String[] strings = new String[]{id, password};
            setPass.execute(strings);
        } else {
            String php = "https://www.app-server.example/Mana/api/user/bindphone";
            Map<String, String> gpsPara = new HashMap<>();
            gpsPara.put("uid", uid);
            gpsPara.put("password", password);
            gpsPara.put("phone", id);
            // The "Id" value comes from the intent extra "id"; uid, password and phone come from
            // the fields.
            gpsPara.put("Id", userId);

            VolleyRequest.PostGps(php, "pass", gpsPara, new VolleyInterface() {
                @Override
                public void onMySuccess(String result) {
                    refreshLayout.setRefreshing(false);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws JSONException when "code" is missing or not numeric; the
                        // catch below shows that as a failure toast.
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            baseTool.toast("成功！");
                            sendToRn(password);
                        } else {
                            // Any server message that contains "phone" is shown as "an account for
                            // this phone already exists".
                            if (jsonObject.getString("msg").contains("phone")) {
                                baseTool.toast(code + " 修改失败:手机号码对应的账号已经存在了");
                            } else
                                baseTool.toast(code + " 修改失败:" + jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        baseTool.toast("修改失败:" + e.toString());
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    refreshLayout.setRefreshing(false);
                    baseTool.toast(error.toString());
                }
            });
        }
    }

    /**
     * doInBackground posts the form on a worker thread; onPostExecute runs on the UI thread, reads
     * "code" as a string and compares it with "200".
     */
    class SetPass extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                String code = new JSONObject(s).getString("code");
                if (code.equals("200")) {
                    refreshLayout.setRefreshing(false);
                    baseTool.toast("修改成功");
                    sendToRn(password);

                } else {
                    refreshLayout.setRefreshing(false);
                    baseTool.toast("修改失败，请检查账户是否存在");
                }
            } catch (Exception ex) {
                refreshLayout.setRefreshing(false);
                Log.d("jsonException", s + " " + ex.toString());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String id = params[0];
            String ps = params[1];
            String php = "setpassword.php";
            // The phone and password are encoded with NyzjApi.encode before they are joined into
            // the form body.
            String content = "username=" + NyzjApi.encode(id) + "&password=" + NyzjApi.encode(ps);
            return nyzjApi.getInfoByPost(php, content);
        }
    }
}
