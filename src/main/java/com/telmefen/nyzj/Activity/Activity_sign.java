/*
 * Registers a new account after checking the phone number with an SMS code. Tapping the code label
 * asks SMSSDK to send a code. The submit button checks the fields and asks SMSSDK to verify the
 * code. SDK callbacks post numbered Messages to handler, which does the UI work. After a
 * successful check it picks a random portrait and runs MakekUser to post the registration. On
 * success it saves the token in MyApplication, passes the reply data to the React Native side, and
 * closes the screen. The submit button stays unclickable from the tap until the flow ends.
 */
package com.telmefen.nyzj.Activity;

import android.app.Activity;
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

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.telmefen.nyzj.API.NyzjApi;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.React.MainApplication;
import com.telmefen.nyzj.Util.BaseTool;

import java.util.Random;

import org.json.JSONObject;

public class Activity_sign extends Activity {
    private BaseTool baseTool=new BaseTool();

    private EditText editText_id;
    private EditText editText_pass;
    private EditText editText_nick;
    private EditText editText_sms;
    private TextView tv_sms;
    private Button button_submit;
    private ImageView imageView_back;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Filled by submit and read later by MakekUser on its background thread, so submit must run
     * before a MakekUser is started.
     */
    private String id;
    private String pass;
    private String nick;
    private String smsCode;

    private String apiUrl= MyApplication.getApiUrl();
    private NyzjApi nyzjApi=new NyzjApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        initView();
        initEvent();
    }

    private void initView(){
        tv_sms= findViewById(R.id.id_tv_sms);
        button_submit= findViewById(R.id.id_button_submit);

        editText_id = findViewById(R.id.id_edittext_count);
        editText_pass= findViewById(R.id.id_edittext_pass);
        editText_nick = findViewById(R.id.id_edittext_nick);
        editText_sms= findViewById(R.id.id_edittext_sms);

        imageView_back= findViewById(R.id.id_back);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,R.color.greenyellow,R.color.rosybrown);
        refreshLayout.setEnabled(false);
    }

    private void initEvent() {
        tv_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!baseTool.checkNetWork()){
                    toast("无法连接网络");
                }else{
                    String phone_t= editText_id.getText().toString();
                    // The number must be exactly 11 characters; otherwise the tap is only logged
                    // and no code is requested.
                    if((phone_t.equals("")||phone_t.length()!=11)){
                        Log.i("toast","phone");
                    }else {
                        // Country code "86" is used both here and in submitCode; the two calls
                        // must use the same country and phone for the check to match.
                        sendCode("86", phone_t);
                    }
                }
            }
        });

        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!baseTool.checkNetWork()){
                    toast("无法连接网络");
                }else{
                    // Stops repeat submissions. It is made clickable again on every failed field
                    // check, on handler case 4, and in onPostExecute.
                    button_submit.setClickable(false);
                    submit();
                }
            }
        });

        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void submit() {
        id = this.editText_id.getText().toString();
        pass = this.editText_pass.getText().toString().trim();
        nick = this.editText_nick.getText().toString().trim();
        smsCode=this.editText_sms.getText().toString().trim();
        // The checks run in order and only the first failure shows its toast; for example, a
        // password "12345" has length 5 and fails the six-character rule.
        if (id.equals("") || id.length()!=11) {
            toast("请输入正确的手机号码");
            button_submit.setClickable(true);
        } else if(pass.equals("")||pass.length()<6){
            toast("密码格式不正常，密码长度至少为6位数");
            button_submit.setClickable(true);
        }else if(nick.length()<2){
            toast("昵称长度至少为2位数");
            button_submit.setClickable(true);
        }else if(nick.equals("null")){
            toast("不允许使用此昵称");
            button_submit.setClickable(true);
        }else if(smsCode.equals("")){
            toast("请输入验证码");
            button_submit.setClickable(true);
        }else{
            refreshLayout.setRefreshing(true);
            // The spinner started here is stopped in handler case 4 or in MakekUser.onPostExecute.
            submitCode("86", id, smsCode);
        }
    }

    /**
     * Posts the registration form off the main thread; params[0] is the portrait URL, and
     * onPostExecute runs back on the main thread to update the UI.
     */
    class MakekUser extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            refreshLayout.setRefreshing(false);
            button_submit.setClickable(true);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Success requires the message field to equal this exact string. The token is then
                // taken from the nested data object, and the whole data object is forwarded as a
                // string.
                if (jsonObject.getString("message").equals("sucess")) {
                    toast("注册成功");
                    String token = jsonObject.getJSONObject("data").getString("token");
                    MyApplication.isLogin = true;
                    MyApplication.token = token;
                    sendToRn(jsonObject.getString("data"));
                }else{
                    toast("注册失败,请重试");
                }

            } catch (Exception e) {
                Log.i("jsonExcption", e.toString());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String php;

            String pic = params[0];
            String content;
            // An empty portrait falls back to a default image under MainApplication's API URL.
            if (pic.equals(""))
                pic = MainApplication.getApiUrl() + "api/app/nyzj.png";

            // Each value is passed through NyzjApi.encode before it is joined into the form body.
            content = "username=" + NyzjApi.encode(id) + "&password=" + NyzjApi.encode(pass)
                    + "&nickname=" + NyzjApi.encode(nick) + "&portrait=" + NyzjApi.encode(pic);
            php = "reg.php";
            return nyzjApi.getInfoByPost(php, content);
        }
    }

    public void sendCode(String country, String phone) {
        try{
            // The callback only posts Message codes 1 or 2; all view changes are left to handler.
            EventHandler eventHandler = new EventHandler() {
                public void afterEvent(int event, int result, Object data) {
                    // Any result other than RESULT_COMPLETE counts as a send failure; RESULT_ERROR
                    // also logs the SDK's data.
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        Log.i("sms", "sucess");
                        Message message=new Message();
                        message.what=1;
                        handler.sendMessage(message);
                    } else {
                        Log.i("sms", event + " " + result);
                        Message message=new Message();
                        message.what=2;
                        handler.sendMessage(message);
                    }
                    if (result == SMSSDK.RESULT_ERROR) {
                        Log.i("sms_error", data.toString());
                    }
                    // Each handler removes itself after its first event, so repeated taps do not
                    // pile up registered handlers.
                    SMSSDK.unregisterEventHandler(this);
                }
            };
            SMSSDK.registerEventHandler(eventHandler);
            //获取验证码，成功后回调eventHandler
            SMSSDK.getVerificationCode(country, phone);
        }catch (Exception e){
            Log.i("smsException",e.toString());
        }
    }

    public void submitCode(String country, String phone, String code) {
        Log.i("veryfiy:",country+",phone:"+phone+",code:"+code);
        EventHandler eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    Message message=new Message();
                    message.what=3;
                    handler.sendMessage(message);
                } else {
                    Message message=new Message();
                    message.what=4;
                    handler.sendMessage(message);
                }
                if (result == SMSSDK.RESULT_ERROR) {
                    Log.i("sms_error", data.toString());
                }
                SMSSDK.unregisterEventHandler(this);
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
        //验证验证码，成功或失败eventHandler
        SMSSDK.submitVerificationCode(country, phone, code);
    }

    /**
     * Created in a field initializer, so it is bound to the main thread's looper and handleMessage
     * may touch views. The codes are 1 for code sent, 2 for send failed, 3 for code verified and 4
     * for verification failed.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgId=msg.what;
            switch (msgId){
                case 1:
                    toast("发送成功");
                    tv_sms.setClickable(false);
                    // Locks the resend label for 60 seconds and shows the remaining seconds each
                    // second, for example 59000 ms gives "59秒". When it finishes, the label is
                    // clickable again.
                    new CountDownTimer(60000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            tv_sms.setText( millisUntilFinished / 1000+"秒");
                        }
                        public void onFinish() {
                            tv_sms.setClickable(true);
                            tv_sms.setText("重新发送");
                        }
                    }.start();
                    break;
                case 2:
                    toast("发送失败,验证短信每天不能超过10条");
                    break;
                case 3:
                    Random random = new Random();
                    // nextInt(6) returns 0 to 5, % 6 leaves it unchanged, and + 1 gives 1 to 6;
                    // for example, 4 becomes 5 and selects portrait file 5.
                    int picCode = random.nextInt(6) % 6 + 1;
                    String portrait = "http://www.app-host.example/file/youke" + picCode + ".png";
                    Log.i("portrait", portrait);
                    Activity_sign.MakekUser makekUser = new Activity_sign.MakekUser();
                    makekUser.execute(portrait);
                    break;
                case 4:
                    button_submit.setClickable(true);
                    refreshLayout.setRefreshing(false);
                    toast("验证失败");
                    break;
            }

        }
    };


    private void sendToRn(final String result) {
        // Waits 500 ms on a new thread, then sends the data under the key "result" through sendRn
        // with the tag "Activity_sign", and finally closes the screen.
        new Thread(){
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                WritableMap writableMap = new WritableNativeMap();
                writableMap.putString("result",result);
                MainApplication.transMissonPackage.transMissonMoudle.sendRn("Activity_sign",writableMap);
                finish();
            }
        }.start();
    }

    /**
     * Every message on this screen is shown through BaseTool.toast.
     */
    private void toast(String string) {
        baseTool.toast(string);
    }
}
