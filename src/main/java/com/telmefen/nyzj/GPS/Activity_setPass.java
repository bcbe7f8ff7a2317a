/*
 * Changes a device password through two chained background requests. changePass checks that all
 * four fields are filled, then MyAsyTask calls the login endpoint with the account and old
 * password. On a state-0 reply its onPostExecute checks that both new entries match, and only then
 * starts SetPwAsyn. SetPwAsyn posts the change using the deviceID returned by the login. Each path
 * that ends the flow stops the refresh indicator and shows a toast.
 */
package com.telmefen.nyzj.GPS;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UtilTool;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Activity_setPass extends Activity{

    private EditText editText_acc;
    private EditText editText_old;
    private EditText editText_new1;
    private EditText editText_new2;
    private ImageView imageView;
    private Button button;
    private SwipeRefreshLayout refreshLayout;
    private UtilTool utilTool=new UtilTool();
    private NetTool netTool=new NetTool();
    private String url_max = "http://gps-api.example:8080/OpenAPIV2.asmx";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);
        initView();
        initEvent();
    }

    private void initView() {
        editText_acc=(EditText)findViewById(R.id.id_editext_account);
        editText_old=(EditText)findViewById(R.id.id_editext_old);
        editText_new1=(EditText)findViewById(R.id.id_editext_new1);
        editText_new2=(EditText)findViewById(R.id.id_editext_new2);
        imageView=(ImageView)findViewById(R.id.id_back);
        button=(Button)findViewById(R.id.id_submit);
        refreshLayout=(SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,R.color.greenyellow,R.color.rosybrown);
        // Swipes are disabled so this view acts only as the progress indicator started in
        // changePass.
        refreshLayout.setEnabled(false);
    }
    private void initEvent() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePass();
            }
        });
    }
    private void changePass() {
        String id=editText_acc.getText().toString().trim();
        String old=editText_old.getText().toString().trim();
        String new1=editText_new1.getText().toString().trim();
        String new2=editText_new2.getText().toString().trim();
        // Fields are trimmed first, so input made only of whitespace counts as empty and no
        // request is sent.
        if(id.equals("")||old.equals("")||new1.equals("")||new2.equals("")){
            toast("请输入完整的账号密码");
        }else {
            // The old password doubles as the login password, so a wrong one fails at login before
            // any change is tried.
            String url="/Login?"+"Name="+encode(id)+"&"+"Pass="+encode(old)+"&"+"LoginType="+1;
            refreshLayout.setRefreshing(true);
            MyAsyTask myAsyTask=new MyAsyTask();
            myAsyTask.execute(url);
        }
    }
    private void toast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Percent-encodes a query value as UTF-8, for example "a b&c" becomes "a+b%26c"; both the
     * login query and the change request use it.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    class SetPwAsyn extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            refreshLayout.setRefreshing(false);
            Log.d("change",s);
            // Success is judged by whether the reply text contains "Success"; on success the
            // password fields are cleared but the account is kept.
            if(s.contains("Success")){
                toast("修改成功！");
                editText_old.setText("");
                editText_new1.setText("");
                editText_new2.setText("");
            }else{
                toast("修改失败，请联系客服处理");
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String id = params[0];
            String old = params[1];
            String newPw = params[2];
            String url1 = "/ChangeDevicePassword?";
            String url2 = "DeviceID="+encode(id)+"&"+"OldPass="+encode(old)+"&"+"NewPass="+encode(newPw);
            return netTool.getXmlByPost(url1, url2);
        }
    }
    /**
     * First stage of the chain. A missing field, malformed JSON or a null reply raises an
     * exception, which is handled the same way as a rejected login.
     */
    class MyAsyTask extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... params) {
            return netTool.getXmlString(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject=new JSONObject(s);
                int state=jsonObject.getInt("state");
                JSONObject jsonObject_user=jsonObject.getJSONObject("userInfo");
                String userID=jsonObject_user.getString("userID");
                String deviceID=jsonObject_user.getString("deviceID");
                Log.i("xmlstring",state+" "+userID+" "+deviceID);
                if(state==0){
                    // The fields are read again after the login returns, so any edits made while
                    // it ran are what get compared and sent.
                    String newPass1=editText_new1.getText().toString().trim();
                    String newPass2=editText_new2.getText().toString().trim();
                    String old=editText_old.getText().toString().trim();
                    // The new-password match is checked only after a successful login, so a
                    // mismatch still costs one network round trip.
                    if(!newPass1.equals(newPass2)){
                        refreshLayout.setRefreshing(false);
                        toast("失败：两次输入的密码不一致");
                    }else {
                        SetPwAsyn setPwAsyn=new SetPwAsyn();
                        String[] strings={deviceID,old,newPass1};
                        setPwAsyn.execute(strings);
                    }
                }else {
                    refreshLayout.setRefreshing(false);
                    toast("失败：请检查账号及密码是否错误");
                }
            } catch (Exception e) {
                refreshLayout.setRefreshing(false);
                Log.i("xmlstring",e.toString());
                toast("失败：请检查账号及密码是否错误");
            }
        }
    }
}
