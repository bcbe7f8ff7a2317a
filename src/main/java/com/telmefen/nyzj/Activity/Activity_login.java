/*
 * Login screen: it requires both fields to be filled and the network to be up, then posts name and
 * password with Volley. On a 200 reply with a non-empty data array it copies the first user record
 * into the "user" preferences and reloads userBean. Then, only when the "gpsinfo" gpslist value
 * reads as "null", it fetches that user's GPS list and fence and passes them to GpsTool before
 * closing; otherwise it closes at once. The swipe layout serves only as a busy spinner.
 * GetUserTask and GetGpsTask do the same login and GPS steps over NyzjApi and NetTool with
 * AsyncTask, and onStop cancels the tagged Volley requests.
 */
package com.telmefen.nyzj.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.API.NyzjApi;
import com.telmefen.nyzj.GPS.GpsTool;
import com.telmefen.nyzj.GPS.NetTool;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UserBean;
import com.telmefen.nyzj.Util.UtilTool;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_login extends Activity {

    private EditText editText_id;
    private ImageView imageView;
    private Button button_submit;
    private EditText editText_pass;
    private TextView tv_pass;
    private TextView tv_sign;
    private NyzjApi nyzjApi = new NyzjApi();
    private SharedPreferences sharedPreferences;
    /**
     * Read only for its "gpslist" key, to decide whether a successful login must fetch GPS data
     * before closing.
     */
    private SharedPreferences preferGps;
    private UtilTool utilTool = new UtilTool();
    /**
     * The application context, used to build the intents for the sign-up and password screens.
     */
    private Context mcontext = MyApplication.getContext();
    private SwipeRefreshLayout refreshLayout;

    private NetTool netTool = new NetTool();
    private GpsTool gpsTool = new GpsTool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // These private preference files are where storeUser writes the account fields and where
        // the gpslist check reads from.
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        preferGps = getSharedPreferences("gpsinfo", Context.MODE_PRIVATE);
        initView();
        initEvent();
    }

    private void initView() {
        editText_id = (EditText) findViewById(R.id.id_edittext_count);
        editText_pass = (EditText) findViewById(R.id.id_edittext_pass);
        button_submit = (Button) findViewById(R.id.id_button_submit);
        imageView = (ImageView) findViewById(R.id.id_back);
        tv_pass = (TextView) findViewById(R.id.id_tv_pass);
        tv_sign = (TextView) findViewById(R.id.id_tv_sign);
        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.greenyellow, R.color.rosybrown);
        // Disabled so that a pull gesture cannot start a refresh; the spinner is driven only by
        // setRefreshing around the login request.
        refreshLayout.setEnabled(false);
    }

    private void initEvent() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces counts as empty, and a
                // password with leading or trailing spaces is sent without them.
                String id = editText_id.getText().toString().trim();
                String pass = editText_pass.getText().toString().trim();
                if (id.equals("") || pass.equals("")) {
                    utilTool.toast("请输入完整的账号及密码");
                } else {
                    if (utilTool.checkNetWork()) {
                        // The spinner is turned on only when a request actually goes out, and both
                        // Volley callbacks turn it off again.
                        refreshLayout.setRefreshing(true);
                        GetUser(id, pass);
                    } else {
                        utilTool.toast("请检查网络");
                    }
                }
            }
        });
        tv_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mcontext, Activity_sign.class);
                startActivity(it);
            }
        });
        tv_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mcontext, Activity_password.class);
                startActivity(it);
            }
        });
    }

    /**
     * name is final because the success callback passes it on to GetGps; the
     * "activity_login_getuser" tag lets onStop cancel the request.
     */
    private void GetUser(final String name, String pass) {
        Map<String, String> para = new HashMap<>();
        para.put("name", name);
        para.put("password", pass);
        String php = "getUserByPost.php";
        VolleyRequest.Post(php, "activity_login_getuser", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                Log.d("getuser", "login response received");
                refreshLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Code 200 with an empty data array counts as wrong credentials, 202 as a
                    // disabled account, and any other code or a malformed body also as wrong
                    // credentials.
                    if (code == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            // Only the first record is used; if any of the ten fields read below
                            // is missing, JSONException lands in the catch and the failure toast
                            // appears even though the code was 200.
                            JSONObject object = jsonArray.getJSONObject(0);

                            String userId = object.getString("Id");
                            String username = object.getString("username");
                            String password = object.getString("password");
                            String phone = object.getString("phone");
                            String nickname = object.getString("nickname");
                            int weiwang = object.getInt("weiwang");
                            String portrait = object.getString("portrait");
                            String token = object.getString("token");
                            String receiver = object.getString("receiver");
                            String address = object.getString("address");

                            storeUser(userId, username, password, nickname, weiwang, portrait, phone, token, receiver, address);
                            rongConnect(token);
                            // The default is the text "null", so a missing key and a stored "null"
                            // both lead to GetGps; any other stored value skips the fetch and
                            // closes the screen.
                            String gpslist = preferGps.getString("gpslist", "null");
                            utilTool.toast("登录成功");
                            if (gpslist.equals("null")) {
                                // finish is left to GetGps, which calls it in both callbacks, so
                                // the screen stays open until the GPS reply or error arrives.
                                GetGps(name);
                            } else {
                                finish();
                            }
                        } else {
                            utilTool.toast("登陆失败，请检查账号和密码是否正确");
                        }
                    } else if (code == 202) {
                        utilTool.toast("此账号已经被禁用，请联系客服");
                    } else {
                        utilTool.toast("登陆失败，请检查账号和密码是否正确");
                    }
                } catch (JSONException e) {
                    Log.i("jsonException", e.toString());
                    utilTool.toast("登陆失败，请检查账号和密码是否正确");
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // On a network or server error the spinner is cleared and a generic failure toast
                // is shown; nothing is stored.
                Log.i("volleyError", error.toString());
                refreshLayout.setRefreshing(false);
                utilTool.toast("登陆失败，请检查账号密码");
            }
        });
    }

    /**
     * AsyncTask login over NyzjApi.getInfoByPost: params are the name, then the password, both
     * URL-encoded into the form body, and success is judged by the message field equalling
     * "sucess" rather than by a numeric code.
     */
    class GetUserTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String name = params[0];
            String pass = params[1];
            String content, php;
            content = "name=" + NyzjApi.encode(name) + "&password=" + NyzjApi.encode(pass);
            php = "getUserByPost.php";
            return nyzjApi.getInfoByPost(php, content);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Log.d("post", "login response received");
            try {
                // An empty or non-JSON reply, or an empty data array (getJSONObject(0) throws),
                // ends in the catch with only a log entry and no toast, and the screen stays as it
                // was.
                JSONObject jsonObject = new JSONObject(s);
                String status = jsonObject.getString("message");
                if (status.equals("sucess")) {
                    utilTool.toast("登录成功");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONObject object = jsonArray.getJSONObject(0);

                    String userId = object.getString("Id");
                    String username = object.getString("username");
                    String password = object.getString("password");
                    String phone = object.getString("phone");
                    String nickname = object.getString("nickname");
                    int weiwang = object.getInt("weiwang");
                    String portrait = object.getString("portrait");
                    String token = object.getString("token");
                    String receiver = object.getString("receiver");
                    String address = object.getString("address");

                    storeUser(userId, username, password, nickname, weiwang, portrait, phone, token, receiver, address);
                    rongConnect(token);
                    String gpslist = preferGps.getString("gpslist", "null");
                    if (gpslist.equals("null")) {
                        GetGpsTask getGpsTask = new GetGpsTask();
                        // This path keys the GPS lookup on the username from the server record,
                        // whereas the Volley path uses the name that was typed.
                        getGpsTask.execute(username);
                    } else {
                        finish();
                    }
                } else {
                    utilTool.toast("账户不存在或密码错误");
                }
            } catch (Exception ex) {
                Log.d("jsonException", ex.toString());

            }
        }
    }

    /**
     * Writes each account field into the "user" preferences; commit writes synchronously on the
     * calling thread, so the values are persisted before the next step of the login runs.
     */
    private void storeUser(String userId, String username, String password, String nickname, int weiwang, String portrait, String phone, String token, String receiver, String address) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userId", userId);
        editor.putString("username", username);
        editor.putString("password", password);
        editor.putString("nickname", nickname);
        editor.putInt("weiwang", weiwang);
        editor.putString("portrait", portrait);
        editor.putString("phone", phone);
        editor.putString("token", token);
        editor.putString("receiver", receiver);
        editor.putString("address", address);
        editor.commit();
    }

    /**
     * Set by rongConnect and read by getToken and storeToken, which dereference it, so rongConnect
     * must run before either of them.
     */
    private UserBean userBean;

    public void rongConnect(String token) {
        // only reloads the stored user; the token is not used here
        userBean = utilTool.getUser();
    }

    /**
     * Requests a token for userBean's username, nickname and portrait; on code 200 it first
     * rewrites the stored user with the new token through UtilTool.storeUser, then sends the token
     * to the server through storeToken.
     */
    private void getToken() {
        String php = "getToken.php";
        Map<String, String> para = new HashMap<>();
        para.put("username", userBean.username);
        para.put("nickname", userBean.nickname);
        para.put("portrait", userBean.portrait);
        VolleyRequest.Post(php, "getToken", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                Log.i("getToken", "token response received");
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if (code == 200) {
                        // The token is read from data.token; a missing key throws JSONException,
                        // and then nothing is stored or sent.
                        String token = object.getJSONObject("data").getString("token");
                        Log.i("token", "token received");
                        utilTool.storeUser(userBean.userId, userBean.username, userBean.password, userBean.nickname, userBean.weiwang, userBean.portrait,
                                userBean.phone, token, userBean.receiver, userBean.address);
                        storeToken(token);
                    }
                } catch (JSONException e) {
                    Log.i("jsonException", e.toString());
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.d("Error", error.toString());
            }
        });
    }

    /**
     * Asks setuser.php to set the key "token" to the new value for userBean.username; the reply is
     * only logged.
     */
    private void storeToken(String token) {
        String php = "setuser.php";
        Map<String, String> para = new HashMap<>();
        para.put("username", userBean.username);
        para.put("key", "token");
        para.put("value", token);
        VolleyRequest.Post(php, "storeToken", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                Log.i("storeToken", result);
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());
            }
        });
    }

    private void GetGps(String id) {
        // id is the typed login name, URL-encoded into the query string.
        String url = "getGps.php?username=" + NyzjApi.encode(id);
        VolleyRequest.Get(url, "activity_login_getgps", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                Log.d("getuser", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("code");
                    if (status == 200) {
                        String data = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        // Only the first record is read, and an empty array or a gpslist equal to
                        // the text "null" leaves GpsTool untouched.
                        if (jsonArray.length() > 0) {
                            JSONObject object = jsonArray.getJSONObject(0);
                            String gpslist = object.getString("gpslist");
                            String fence = object.getString("fence");
                            Log.i("gpslist", "from " + gpslist);
                            if (!gpslist.equals("null")) {
                                gpsTool.addGpsFromWeb(gpslist, fence);

                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.i("jsonException", e.toString());
                    e.printStackTrace();
                }
                // Reached after both success and a JSON failure, and onMyError also calls finish,
                // so the screen closes whatever the outcome.
                finish();
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volleyError", error.toString());
                finish();
            }
        });
    }

    /**
     * Same lookup done over NetTool with an absolute URL built from MyApplication.getApiUrl() plus
     * "api/", instead of the Volley root used by GetGps.
     */
    class GetGpsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String id = params[0];
            String url = MyApplication.getApiUrl() + "api/getGps.php?username=" + NyzjApi.encode(id);
            return netTool.getString(url);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("jsonGps", s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                int status = jsonObject.getInt("code");
                if (status == 200) {
                    String data = jsonObject.getString("data");
                    JSONArray jsonArray = new JSONArray(data);
                    // There is no length check here, so an empty array throws into the catch, and
                    // finish below still closes the screen.
                    JSONObject object = jsonArray.getJSONObject(0);
                    String gpslist = object.getString("gpslist");
                    String fence = object.getString("fence");
                    Log.i("gpslist", "from " + gpslist);
                    if (!gpslist.equals("null")) {
                        gpsTool.addGpsFromWeb(gpslist, fence);
                    }
                }
            } catch (Exception ex) {
                Log.i("jsonException", ex.toString());
            }
            finish();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag keeps Volley from delivering these callbacks to a stopped activity;
        // getToken and storeToken use other tags and are not cancelled here.
        MyApplication.getHttpQueues().cancelAll("activity_login_getuser");
        MyApplication.getHttpQueues().cancelAll("activity_login_getgps");
    }
}
