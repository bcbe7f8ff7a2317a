/*
 * Shows the stored user's profile from the SharedPreferences file user. From here the user can
 * change nickname, phone, receiver and address, open the password and portrait screens, or log
 * out. onCreate binds the views, attaches the click handlers, fills the cached fields and draws
 * the portrait, then registers a key/value callback with KeywithValueUtil. Each editable row opens
 * an EditDialog seeded with the cached value, and the registered callback turns a submitted key
 * and value into a SetUserInfo task that posts to setuser.php. Only a 200 reply writes the new
 * value back into the preferences.
 */
package com.telmefen.nyzj.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.telmefen.nyzj.API.NyzjApi;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.PopupWindow.EditDialog;
import com.telmefen.nyzj.PopupWindow.KeywithValueUtil;
import com.telmefen.nyzj.PopupWindow.PublicInterface;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.BitmapCache;
import com.telmefen.nyzj.Util.UtilTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Activity_user extends Activity{

    /**
     * The activity itself, kept so the anonymous listeners can build intents and dialogs without
     * writing Activity_user.this.
     */
    private Context context = this;
    /**
     * Reassigned on every row click, so it refers only to the most recently opened edit dialog.
     */
    private EditDialog dialog;
    private SharedPreferences sharedPreferences;
    private UtilTool utilTool = new UtilTool();
    private ImageLoader imageLoader;

    private RelativeLayout layout_pass;
    private RelativeLayout layout_nick;
    private RelativeLayout layout_portrait;
    private RelativeLayout layout_phone;
    private RelativeLayout layout_person;
    private RelativeLayout layout_address;
    private RelativeLayout layout_loginout;
    private RoundedImageView imageView;
    private ImageView imageView_back;

    /**
     * Values cached by getUser_2: username and nickname fall back to the text null, and portrait,
     * phone, receiver and address fall back to an empty string.
     */
    private String username;
    private String nickname;
    private String portrait;
    private String phone;
    private String receiver;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        // The same preferences file that storeUser writes to and logout clears.
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        imageLoader = new ImageLoader(MyApplication.getHttpQueues(),new BitmapCache());

        // initView must run before initEvent and getUser_2, since both use the views it looks up;
        // getUser_2 fills the cached fields before any click can read them.
        initView();
        initEvent();
        getUser_2();

        // Routes on the key: a blank or whitespace-only nickname is rejected with a toast, phone,
        // receiver and address are sent as given, and any other key is ignored; the username sent
        // is the one getUser_2 read.
        KeywithValueUtil.setKeywithValueInterface(new PublicInterface() {
            @Override
            public void getkeywithvalue(String key, String value) {
                if (key.equals("nickname")){
                    if (value.trim().equals("")){
                        utilTool.toast("用户名不能为空");
                        return;
                    }
                    SetUserInfo setUserInfo = new SetUserInfo();
                    setUserInfo.execute(username,"nickname",value);
                }
                if (key.equals("phone")){
                    SetUserInfo setUserInfo = new SetUserInfo();
                    setUserInfo.execute(username,"phone",value);
                }
                if (key.equals("receiver")){
                    SetUserInfo setUserInfo = new SetUserInfo();
                    setUserInfo.execute(username,"receiver",value);
                }
                if (key.equals("address")){
                    SetUserInfo setUserInfo = new SetUserInfo();
                    setUserInfo.execute(username,"address",value);
                }
            }
        });
    }

    private void initView() {

        layout_portrait = (RelativeLayout) findViewById(R.id.id_user_layout_img);
        layout_pass = (RelativeLayout) findViewById(R.id.id_user_layout_password);
        layout_nick = (RelativeLayout) findViewById(R.id.id_user_layout_nick);
        layout_phone = (RelativeLayout) findViewById(R.id.id_user_layout_phone);
        layout_person = (RelativeLayout) findViewById(R.id.id_user_layout_person);
        layout_address = (RelativeLayout) findViewById(R.id.id_user_layout_address);
        layout_loginout = (RelativeLayout) findViewById(R.id.id_user_layout_loginout);

        imageView = (RoundedImageView) findViewById(R.id.id_user_roundimage);

        imageView_back = (ImageView) findViewById(R.id.id_back);


    }

    private void initEvent() {

        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layout_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context,Activity_password.class);
                // 没有手机号的账户（如QQ登录）先绑定手机号
                if (phone.equals("")){
                    // The same username goes out under both uid and username, and id is the stored
                    // userId, or an empty string if none is stored.
                    it.putExtra("uid",username);
                    it.putExtra("id",sharedPreferences.getString("userId",""));
                    it.putExtra("username",username);
                }
                startActivity(it);
            }
        });

        layout_nick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit dialog does not open without a network, so no change can be submitted
                // offline.
                if (!utilTool.checkNetWork()){
                    utilTool.toast("请检查网络");
                    return;
                }

                String keyword = "nickname";
                dialog = new EditDialog(context,keyword,nickname);
                dialog.show();

            }
        });

        layout_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!utilTool.checkNetWork()){
                    utilTool.toast("请检查网络");
                    return;
                }
                String keyword = "phone";
                dialog = new EditDialog(context,keyword,phone);
                dialog.show();
            }
        });

        // 修改资料
        layout_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!utilTool.checkNetWork()){
                    utilTool.toast("请检查网络");
                    return;
                }
                String keyword = "receiver";
                dialog = new EditDialog(context,keyword,receiver);
                dialog.show();
            }
        });


        layout_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!utilTool.checkNetWork()){
                    utilTool.toast("请检查网络");
                    return;
                }
                String keyword = "address";
                dialog = new EditDialog(context,keyword,address);
                dialog.show();
            }
        });

        layout_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context,Activity_portrait.class);
                it.putExtra("username",username);
                startActivity(it);
            }
        });

        // 退出登录
        layout_loginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Activity_user.this);
                alert.setTitle("是否退出登录状态？");
                alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // clear removes every key in the user file, not only the login name;
                        // commit writes synchronously, so the data is gone before finish.
                        editor.clear();
                        editor.commit();
                        utilTool.toast("注销成功");
                        finish();
                    }
                });
                alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alert.show();
            }
        });
    }

    /**
     * 直接从sharedpreferences获取用户信息
     */
    private void getUser_2(){
        // The literal string null is the missing-user marker checked just below.
        username = sharedPreferences.getString("username","null");
        nickname = sharedPreferences.getString("nickname","null");
        portrait = sharedPreferences.getString("portrait","");
        phone = sharedPreferences.getString("phone","");
        receiver = sharedPreferences.getString("receiver","");
        address = sharedPreferences.getString("address","");

        if (username.equals("null")){
            utilTool.toast("无法获取用户名");
            // finish does not return from this method, so the portrait request below still runs
            // for the closing activity.
            finish();
        }

        // The loading drawable is shown both while the image downloads and if the download fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,R.drawable.loading,R.drawable.loading);

        // The decoded bitmap is capped at 240 pixels wide and 160 high.
        imageLoader.get(portrait,listener,240,160);
    }

    private void storeUser(String key,String value){
        // commit blocks until the value is written, and its boolean result is ignored.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * Takes username, key and value in that order and returns a list of key, value and the server
     * reply, which onPostExecute reads by position.
     */
    class SetUserInfo extends AsyncTask<String,Void,List<String>>{

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);

            // Index 2 is the raw reply from getInfoByPost.
            String json = strings.get(2);

            Log.i("json",json);
            try{
                JSONObject jsonObject = new JSONObject(json);
                String code = jsonObject.getString("code");
                // Only 200 updates the local cache; for example, a new nickname is stored under
                // the key nickname, the same key getUser_2 reads.
                if (code.equals("200")){
                    utilTool.toast("修改成功");

                    String key = strings.get(0);
                    String value = strings.get(1);
                    storeUser(key,value);
                }
                // 304 is reported as a taken nickname whatever key was being changed.
                if (code.equals("304")){
                    utilTool.toast("该昵称已经被使用");
                }

            }catch(Exception e){
                // Ends here when the reply is not valid JSON or has no code field.
                utilTool.toast("修改失败");
                Log.d("jsonException",json+" "+e.toString());
            }
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            List<String> list = new ArrayList<String>();
            String username = strings[0];
            String key = strings[1];
            String value = strings[2];

            NyzjApi nyzjApi = new NyzjApi();
            String url = "setuser.php";
            // username and value go through NyzjApi.encode, while the key is inserted as is, which
            // holds for the four fixed keys the callback sends.
            String par = "username="+NyzjApi.encode(username)+"&key="+key+"&value="+NyzjApi.encode(value);
            String result = nyzjApi.getInfoByPost(url,par);

            // The order of these adds must match the get indexes used in onPostExecute.
            list.add(key);
            list.add(value);
            list.add(result);

            return list;
        }
    }

}
