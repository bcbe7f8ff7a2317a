/*
 * Lets the user send a sleep-time setting to one chosen GPS device. The device list arrives as a
 * JSON array in the "gpslist" intent extra and fills both mlist and the account spinner in the
 * same order, so a spinner position indexes mlist directly. On submit, gpsTool.checkIsNew picks
 * the path: a single Volley GET to a device server, or six identical POST commands on AsyncTasks
 * whose confirmations are counted in rep. The time value is the first two characters of the night
 * and day spinner entries joined by a colon, or "0" when the second checkbox is ticked. The swipe
 * layout serves only as a busy indicator and is cleared on every finishing path.
 */
package com.telmefen.nyzj.GPS;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_sleep extends Activity {
    private CheckBox checkBox_one, checkBox_two;
    /**
     * Shared by both AsyncTask classes; used only from their doInBackground methods.
     */
    private NetTool netTool = new NetTool();

    private Button button;
    private ImageView imageView;
    private Spinner spinner_night, spinner_day, spinner_account;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Counts confirmed replies among the six commands sent by setItem. It is only touched in
     * onPostExecute on the main thread, so the six tasks never update it at the same time.
     */
    private int rep = 0;

    private GpsTool gpsTool = new GpsTool();
    /**
     * Holds one entry per account spinner item, in the same order, so both can be indexed by the
     * spinner's selected position.
     */
    private List<GpsBean> mlist = new ArrayList<GpsBean>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, since every later step reads the views it looks up.
        setContentView(R.layout.activity_sleep);
        initView();
        initEvent();
        setCheckbox();
        initSpinner();
    }

    private void initView() {
        checkBox_one = (CheckBox) findViewById(R.id.id_checkbox_one);
        checkBox_two = (CheckBox) findViewById(R.id.id_checkbox_two);
        button = (Button) findViewById(R.id.id_submit);
        imageView = (ImageView) findViewById(R.id.id_back);
        spinner_night = (Spinner) findViewById(R.id.id_spinner_night);
        spinner_day = (Spinner) findViewById(R.id.id_spinner_day);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.greenyellow, R.color.rosybrown);
        // Swiping is switched off, so the spinner only appears when the code calls setRefreshing.
        refreshLayout.setEnabled(false);
        spinner_account = (Spinner) findViewById(R.id.id_spinner_accout);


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
                setSleep();
            }
        });

    }

    private void setSleep() {
        refreshLayout.setRefreshing(true);
        // mlist stays empty when the extra is missing, the array is empty or parsing failed, which
        // leads to the no-device message.
        if (mlist.size() > 0) {
            int index = spinner_account.getSelectedItemPosition();
            GpsBean bean = mlist.get(index);
            setItem(bean);
        } else {
            refreshLayout.setRefreshing(false);
            toast("亲，您暂时还没有添加设备");
        }

    }

    private void setItem(GpsBean bean) {
        // The device's gpsId decides the protocol: the GET to the device server, or repeated POST
        // commands.
        if (gpsTool.checkIsNew(bean.gpsId)) {
            setSleepTime(bean.deviceId);
        } else {

            String time = getTimeNight() + ":" + getTimeDay();
            if (checkBox_two.isChecked()) {
                time = "0";
            }

            // The command is sent several times; success is reported once five replies confirm it
            String[] strings = new String[]{bean.userId, bean.deviceId, time};
            // Reset before the batch so confirmations from a previous submit do not count toward
            // this one.
            rep = 0;
            SetIntevalTask task_1 = new SetIntevalTask();
            SetIntevalTask task_2 = new SetIntevalTask();
            SetIntevalTask task_3 = new SetIntevalTask();
            SetIntevalTask task_4 = new SetIntevalTask();
            SetIntevalTask task_5 = new SetIntevalTask();
            SetIntevalTask task_6 = new SetIntevalTask();
            task_1.execute(strings);
            task_2.execute(strings);
            task_3.execute(strings);
            task_4.execute(strings);
            task_5.execute(strings);
            task_6.execute(strings);
        }
    }

    private void initSpinner() {
        // Without the extra, nothing is parsed and mlist stays empty.
        String string = getIntent().getStringExtra("gpslist");
        if (string != null) {
            Log.i("gpslist", string);
            try {
                JSONArray jsonArray = new JSONArray(string);
                if (jsonArray.length() > 0) {
                    // Names are collected in their own array at the same index as the bean added
                    // to mlist, which keeps spinner positions and list indexes aligned.
                    String[] arr = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        GpsBean bean = new GpsBean();

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        bean.nickName = jsonObject.getString("nickName");
                        bean.gpsId = jsonObject.getString("gpsId");
                        bean.password = jsonObject.getString("password");
                        // The server's "rId" field is stored as the user id that is later sent
                        // with each command.
                        bean.userId = jsonObject.getString("rId");
                        bean.deviceId = jsonObject.getString("deviceId");
                        arr[i] = jsonObject.getString("nickName");
                        mlist.add(bean);
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr);
                    spinner_account.setAdapter(adapter);
                }
            } catch (JSONException e) {
                // The spinner got no adapter, so no device can be chosen.
                mlist.clear();
                e.printStackTrace();
            }
        }

    }

    private void setSleepTime(String deviceId) {
        String time = getTimeNight() + ":" + getTimeDay();
        if (checkBox_two.isChecked()) {
            time = "0";
        }

        // The device id and time value are appended without URL encoding, for example
        // did=D1&pname=NST&pvalue=22:07 for night "22…" and day "07…".
        String url = "http://gps.device-server.example:82/Conn/Szcs?did=" + deviceId + "&pname=NST&pvalue=" + time;

        VolleyRequest.GetGps(url, "setInter", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean state = jsonObject.getBoolean("success");
                    // A false success flag still means the server took the value, so the message
                    // only says it applies on the device's next connection rather than reporting
                    // an error.
                    if (state) {
                        toast("设置成功");
                    } else {
                        toast("发送成功，等待下一次设备联接服务器时生效");
                    }
                    refreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("请求失败");
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                toast("请求失败");
                refreshLayout.setRefreshing(false);
            }
        });

    }

    private void setCheckbox() {
        // Checked before the listeners are attached, so this initial state does not trigger them.
        checkBox_one.setChecked(true);

        // Together the two listeners keep exactly one box checked. Checking one unchecks the
        // other. Unchecking the only checked box checks it again, and that re-check fires this
        // listener with true, which only clears a box that is already clear.
        checkBox_one.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox_two.setChecked(false);
                } else {
                    if (!checkBox_two.isChecked()) {
                        checkBox_one.setChecked(true);
                    }
                }
            }
        });
        checkBox_two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox_one.setChecked(false);
                } else {
                    if (!checkBox_one.isChecked()) {
                        checkBox_two.setChecked(true);
                    }
                }
            }
        });
    }

    /**
     * Reads a reply with a numeric state and a userInfo object from the URL in params[0]. On state
     * 0 it sends the same six commands as setItem, using the user and device ids from the reply.
     * It does not reset rep before that batch.
     */
    class MyAsyTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return netTool.getXmlString(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("reurn", s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Any missing field or malformed JSON from here on lands in the catch below, which
                // shows the same account/password failure message.
                int state = jsonObject.getInt("state");

                JSONObject jsonObject_user = jsonObject.getJSONObject("userInfo");
                String userID = jsonObject_user.getString("userID");
                String deviceID = jsonObject_user.getString("deviceID");

                Log.i("xmlstring", state + " " + userID + " " + deviceID);

                if (state == 0) {

                    String time = getTimeNight() + ":" + getTimeDay();
                    if (checkBox_two.isChecked()) {
                        time = "0";
                    }

                    String[] strings = new String[]{userID, deviceID, time};
                    SetIntevalTask task_1 = new SetIntevalTask();
                    SetIntevalTask task_2 = new SetIntevalTask();
                    SetIntevalTask task_3 = new SetIntevalTask();
                    SetIntevalTask task_4 = new SetIntevalTask();
                    SetIntevalTask task_5 = new SetIntevalTask();
                    SetIntevalTask task_6 = new SetIntevalTask();
                    task_1.execute(strings);
                    task_2.execute(strings);
                    task_3.execute(strings);
                    task_4.execute(strings);
                    task_5.execute(strings);
                    task_6.execute(strings);

                } else {
                    refreshLayout.setRefreshing(false);
                    toast("失败：请检查账号及密码是否错误");
                }

            } catch (Exception exception) {
                refreshLayout.setRefreshing(false);
                Log.i("jsonException", exception.toString());
                toast("失败：请检查账号及密码是否错误");
            }

        }
    }

    /**
     * Each instance sends one SZCS command with NST set to the time value, as a POST to
     * /SendCmdToDevice. params must hold user id, device id and time in that order.
     */
    class SetIntevalTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String userId = params[0];
            String devieceId = params[1];
            String time = params[2];

            String url1 = "/SendCmdToDevice?";
            String url2 = "UserID=" + userId + "&DeviceID=" + devieceId + "&Command=SZCS&Parameter=NST=" + time;

            return netTool.getXmlByPost(url1, url2);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("commad", s);
            // The reply is matched by substring, not parsed, so any text containing both words
            // counts as a confirmation.
            if (s.contains("success") && s.contains("true")) {
                rep++;
                // Only the fifth confirmation shows the success message. A sixth confirmation
                // after the reset just leaves rep at 1.
                if (rep == 5) {
                    refreshLayout.setRefreshing(false);
                    toast("指令发送成功，等待设备响应！");
                    rep = 0;
                }
            } else {
                // Each failed reply hides the spinner and shows its own failure toast, even while
                // other commands in the same batch are still pending or succeeding.
                refreshLayout.setRefreshing(false);
                toast("修改失败，设备暂时未处理联网状态，无法接收到指令");
            }
        }
    }

    private String getTimeNight() {
        String[] times = getResources().getStringArray(R.array.time_night);
        int index = spinner_night.getSelectedItemPosition();
        // Keeps the first two characters of the selected resource entry, so an entry starting with
        // "22" gives "22". Entries shorter than two characters would throw here.
        return times[index].substring(0, 2);
    }

    private String getTimeDay() {
        String[] times = getResources().getStringArray(R.array.time_day);
        int index = spinner_day.getSelectedItemPosition();
        // Same rule as getTimeNight, applied to the day array and spinner. The result forms the
        // part after the colon.
        return times[index].substring(0, 2);
    }

    private void toast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }
}
