/*
 * Shows a grid of tracked GPS devices followed by six fixed function tiles (add device, alarm,
 * fence, parameters, help, show all), and sends taps to map, fence, login, settings and help
 * screens. Device tiles always fill positions 0 to size minus 7, so each fixed tile is found by
 * its offset from the end of the device run. addItemDefault must run before getArray, because
 * getArray reads the alarm and fence tiles at positions 1 and 2 before it puts the stored devices
 * in front. A one-second timer drives an on-screen countdown, and every 15 ticks it starts one
 * background lookup per device; each result updates that device's tile, and when a fence is active
 * and the alarm is on, a device outside the fence radius raises a notification. The device list,
 * map choice and alarm flag are written to shared preferences on pause and reloaded on resume.
 */
package com.telmefen.nyzj.Fragment;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.telmefen.nyzj.GPS.Activity_baidu;
import com.telmefen.nyzj.GPS.Activity_fenceBaidu;
import com.telmefen.nyzj.GPS.Activity_google;
import com.telmefen.nyzj.GPS.Activity_gpslogin;
import com.telmefen.nyzj.GPS.Activity_help;
import com.telmefen.nyzj.GPS.Activity_setGps;
import com.telmefen.nyzj.GPS.GpsAdapter;
import com.telmefen.nyzj.GPS.GpsBean;
import com.telmefen.nyzj.GPS.GpsTool;
import com.telmefen.nyzj.GPS.NetTool;
import com.telmefen.nyzj.GPS.activity_fenceGoogle;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.Others.SoundandVibratorUtil;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UtilTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Locat extends Fragment {
    private CheckBox checkBox_b, checkBox_g;
    private TextView textView_fresh, textView_warn;

    private SharedPreferences preferences;
    private JSONArray gpsArray;

    Notification.Builder builder;
    private Notification notification;
    private NotificationManager updateNotificationManager = null;//通知管理器

    private UtilTool utilTool = new UtilTool();
    private GpsTool gpsTool = new GpsTool();
    private Context mcontext = MyApplication.getContext();
    /**
     * Number of fixed tiles kept after the device tiles; with n devices the list holds n + 6 items
     * and the add tile sits at index n.
     */
    private int minusItem = 6;
    private GridView gridView;
    private List<GpsBean> mlist = new ArrayList<>();
    private GpsAdapter adapter;

    private Timer timer;              //Timer对象
    private TimerTask timerTask;      //任务对象
    /**
     * The first tick runs at once, then one tick every 1000 ms, and each tick lowers the countdown
     * by one.
     */
    private int delay = 0;               //首次执行前的延迟
    private int period = 1000;            //与上一个任务的间隔时间
    private NetTool netTool = new NetTool();

    /**
     * These mirror the open flag on the alarm and fence tiles; FreshTask reads both to decide on
     * fence checks and notifications.
     */
    private boolean isSound = false, isFence = false;
    /**
     * Fence centre and radius parsed from the stored "fence" JSON; they are read only while
     * isFence is true.
     */
    private double FenceLat = 0, FenceLng = 0, FenceRadius = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment, so timer ticks posted here
     * change the countdown text off the timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The countdown lives only in the text view, so its text must parse as an
                    // integer. Example: "2" becomes 1, and "1" resets to 15 and triggers a
                    // refresh.
                    String str = textView_fresh.getText().toString();
                    int second = Integer.parseInt(str);
                    if (second > 1) {
                        second--;
                    } else {
                        second = 15;
                        // With the six fixed tiles always present the size check passes, so only a
                        // missing network skips the refresh; the countdown restarts either way.
                        if (utilTool.checkNetWork() && mlist.size() > 5)
                            FreshItems();
                    }
                    textView_fresh.setText(Integer.toString(second));
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup order matters: views and listeners first, then the fixed tiles, then stored state
        // and devices (getArray indexes the fixed tiles before devices are put in front), then the
        // timer and the warning lookup.
        View v = inflater.inflate(R.layout.fragment_locat, container, false);
        preferences = getActivity().getSharedPreferences("gpsinfo", Context.MODE_PRIVATE);
        adapter = new GpsAdapter(mcontext, mlist);

        initView(v);
        initEvent();
        addItemDefault();
        getArray();
        fresh();

        // If the server returns a warning, it replaces the fence status text that getArray has
        // just set.
        ShowWarn showWarn = new ShowWarn();
        showWarn.execute();
        return v;
    }

    private void initView(View view) {
        textView_fresh = (TextView) view.findViewById(R.id.id_textview_fresh);
        textView_warn = (TextView) view.findViewById(R.id.id_textview_warn);
        checkBox_b = (CheckBox) view.findViewById(R.id.id_checkbox_baidu);
        checkBox_g = (CheckBox) view.findViewById(R.id.id_checkbox_google);
        gridView = (GridView) view.findViewById(R.id.id_gps_gridview);
        // The adapter wraps mlist itself, so every change to the list is followed by
        // notifyDataSetChanged.
        gridView.setAdapter(adapter);
    }

    private void initEvent() {
        // Only device tiles (type 0) can be deleted. The removal changes only the in-memory list
        // and reaches preferences when onPause saves it. Returning true consumes the long press.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                GpsBean gpsBean = mlist.get(position);
                if (gpsBean.type == 0) {
                    String text = gpsBean.nickName;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("     是否删除设备:" + text + "?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mlist.remove(position);
                                    adapter.notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The tile type selects the action; a device tile opens a single-device map on
                // whichever map the checkboxes select.
                GpsBean gpsBean = mlist.get(position);
                if (gpsBean.type == 0) {//具体设备

                    if (checkBox_b.isChecked()) {
                        Intent baidu = new Intent(mcontext, Activity_baidu.class);
                        baidu.putExtra("logic", "1");
                        baidu.putExtra("userID", gpsBean.userId);
                        baidu.putExtra("deviceID", gpsBean.deviceId);
                        baidu.putExtra("text", gpsBean.nickName);
                        baidu.putExtra("isAddFence", "false");
                        // Sends just this device, as a one-element array from position up to
                        // position + 1.
                        baidu.putExtra("gpslist", gpsList(position, position + 1));
                        startActivity(baidu);
                    } else {
                        // The Google map screen gets only the IDs and name, not the gpslist array.
                        Intent google = new Intent(mcontext, Activity_google.class);
                        google.putExtra("logic", "1");
                        google.putExtra("userID", gpsBean.userId);
                        google.putExtra("deviceID", gpsBean.deviceId);
                        google.putExtra("text", gpsBean.nickName);
                        startActivity(google);
                    }
                }
                if (gpsBean.type == 1) {//添加设备
                    Intent it = new Intent(mcontext, Activity_gpslogin.class);
                    startActivity(it);
                }
                if (gpsBean.type == 2) {//警报
                    setSound();
                }
                if (gpsBean.type == 3) {//电子围栏
                    // The fence tile toggles: while a fence runs, a tap clears it; otherwise it
                    // opens the fence editor.
                    if (isFence) {//已开启围栏
                        setFence();
                    } else {
                        addFence();
                    }
                }
                if (gpsBean.type == 4) {//参数
                    Intent it = new Intent(mcontext, Activity_setGps.class);
                    startActivity(it);
                }
                if (gpsBean.type == 5) {//帮助
                    Intent it = new Intent(mcontext, Activity_help.class);
                    startActivity(it);
                }
                if (gpsBean.type == 6) {//查看全部
                    showAll();
                }
            }
        });

        // The two checkboxes act as a radio pair: clicking either leaves it checked and the other
        // unchecked, even if it was already checked. The choice is saved under "map" on pause.
        checkBox_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox_b.setChecked(true);
                checkBox_g.setChecked(false);
            }
        });
        checkBox_g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox_g.setChecked(true);
                checkBox_b.setChecked(false);
            }
        });
    }

    private void fresh() {
        // Each tick only posts message 1; the countdown and the refresh run in the handler.
        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message(); //创建消息对象
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, delay, period);
    }

    private void setSound() {
        int length = mlist.size();
        int k = length - minusItem + 1;
        // The alarm tile is the second fixed tile: with n devices the size is n + 6 and k = n + 1,
        // so 2 devices give size 8 and k = 3. The new flag is stored only on pause.
        GpsBean gpsBean = mlist.get(k);
        if (isSound) {//目前为打开 更改为关闭
            isSound = false;
            gpsBean.open = 0;
        } else {//目前为关闭 更改为打开
            isSound = true;
            gpsBean.open = 1;
        }
        mlist.set(k, gpsBean);
        adapter.notifyDataSetChanged();
    }

    private void setFence() {
        // The old centre and radius values stay in the fields but are ignored while isFence is
        // false.
        isFence = false;
        textView_warn.setText("您尚未设置电子围栏");
        int length = mlist.size();
        // The fence tile is the third fixed tile, at n + 2 with n devices.
        int k = length - minusItem + 2;
        GpsBean gpsBean = mlist.get(k);
        gpsBean.open = 0;
        mlist.set(k, gpsBean);
        adapter.notifyDataSetChanged();

        SharedPreferences.Editor editor = preferences.edit();
        // Removing the key leaves no stored fence, so getArray keeps the fence off on the next load.
        editor.remove("fence");
        editor.commit();
    }


    private void getArray() {
        // A missing device list reads as the string "null", which skips parsing below.
        String content = preferences.getString("gpslist", "null");
        Log.i("content", content);

        // Only an exact "baidu" selects Baidu; a missing or any other value selects Google.
        if (preferences.getString("map", "null").equals("baidu")) {
            checkBox_b.setChecked(true);
            checkBox_g.setChecked(false);
        } else {
            checkBox_b.setChecked(false);
            checkBox_g.setChecked(true);
        }

        String sound = preferences.getString("sound", "0");
        // Runs before the devices are inserted, so index 1 is still the alarm tile; a missing
        // "sound" counts as off.
        if (mlist.size() > 1) {
            GpsBean gpsBeanS = mlist.get(1);
            if (sound.equals("0")) {
                isSound = false;
                gpsBeanS.open = 0;
            } else {
                isSound = true;
                gpsBeanS.open = 1;
            }
            mlist.set(1, gpsBeanS);
            adapter.notifyDataSetChanged();
        }

        String fence = preferences.getString("fence", "null");
        if (fence.equals("null")) {
            isFence = false;
            textView_warn.setText("您尚未设置电子围栏");
        } else {
            try {
                // Index 2 is still the fence tile here. The tile is marked open before parsing,
                // but isFence and the warning text change only after all three fields parse.
                GpsBean gpsBeanF = mlist.get(2);
                gpsBeanF.open = 1;
                mlist.set(2, gpsBeanF);
                adapter.notifyDataSetChanged();

                JSONObject fenceObject = new JSONObject(fence);
                FenceLat = fenceObject.getDouble("lat");
                FenceLng = fenceObject.getDouble("lng");
                FenceRadius = fenceObject.getDouble("radius");
                isFence = true;
                textView_warn.setText("电子围栏运行中");
            } catch (Exception e) {
                Log.i("jsonException", e.toString());
            }
        }

        if (!content.equals("null")) {
            try {
                gpsArray = new JSONArray(content);
                // Walking backwards and inserting at 0 keeps the stored order: for [A, B], B goes
                // in first, then A in front of it, giving A, B and then the fixed tiles. A failure
                // partway leaves the devices already inserted.
                for (int i1 = gpsArray.length() - 1; i1 >= 0; i1--) {
                    JSONObject jsonObject = gpsArray.getJSONObject(i1);
                    GpsBean gpsBean = new GpsBean();
                    gpsBean.gpsId = jsonObject.getString("gpsId");
                    gpsBean.password = jsonObject.getString("password");
                    gpsBean.userId = jsonObject.getString("rId");
                    gpsBean.deviceId = jsonObject.getString("deviceId");
                    gpsBean.nickName = jsonObject.getString("nickName");
                    gpsBean.status = jsonObject.getString("status");
                    gpsBean.battery = jsonObject.getInt("battery");
                    gpsBean.gsm = jsonObject.getInt("gsm");
                    gpsBean.gps = jsonObject.getInt("gps");
                    // Type 0 marks a device tile. lat and lon are not read here; only FreshTask
                    // sets them.
                    gpsBean.type = 0;
                    mlist.add(0, gpsBean);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.i("jsonException-gps", e.toString());
            }
        }
    }

    //添加item
    private void addItemDefault() {
        // Appends the fixed tiles in the order the offset arithmetic assumes: add (type 1), alarm
        // (2), fence (3), parameters (4), help (5), show all (6). Each starts with open 0 except
        // help, whose open is left at the bean's default.
        GpsBean gpsBean = new GpsBean();
        gpsBean.open = 0;
        gpsBean.type = 1;
        mlist.add(gpsBean);

        GpsBean gpsBeanSound = new GpsBean();
        gpsBeanSound.open = 0;
        gpsBeanSound.type = 2;
        mlist.add(gpsBeanSound);

        GpsBean gpsBeanFence = new GpsBean();
        gpsBeanFence.open = 0;
        gpsBeanFence.type = 3;
        mlist.add(gpsBeanFence);

        GpsBean gpsBeanPara = new GpsBean();
        gpsBeanPara.open = 0;
        gpsBeanPara.type = 4;
        mlist.add(gpsBeanPara);

        GpsBean gpsBeanHelp = new GpsBean();
        gpsBeanHelp.type = 5;
        mlist.add(gpsBeanHelp);

        GpsBean gpsBeanShow = new GpsBean();
        gpsBeanShow.open = 0;
        gpsBeanShow.type = 6;
        mlist.add(gpsBeanShow);
        adapter.notifyDataSetChanged();

    }

    /**
     * Looks up one device's latest state off the main thread. The result list carries the response
     * text and the tile position as strings, so onPostExecute knows which tile to update.
     */
    class FreshTask extends AsyncTask<String, Void, List<String>> {
        @Override
        protected void onPostExecute(List<String> list) {
            super.onPostExecute(list);
            String json = list.get(0);
            try {
                // An empty response leaves the tile unchanged. loc is the tile's position when the
                // request was sent.
                if (!json.equals("")) {
                    int loc = Integer.parseInt(list.get(1));
                    JSONObject object = new JSONObject(json);
                    int stateCode = object.getInt("status");
                    GpsBean gpsBean = mlist.get(loc);
                    if (stateCode == 1 || stateCode == 2) {//在线 离线 更新power status
                        String infoString = object.getString("power");
                        Log.i("power", infoString);

                        // Splitting on an empty pattern yields one element per character, after
                        // the leading "0" put in as element 0, which is never read. A length of 4 is taken as gps, gsm and battery digits
                        // at 1..3, and a length of 3 as gsm and battery.
                        String[] info = ("0" + infoString).split("");
                        // Example: power "352" becomes "0352", read as gps 3, gsm 5 and battery 2;
                        // power "52" gives gsm 5 and battery 2; other lengths leave all three
                        // values as they were.
                        if (info.length == 4) {
                            int gps = Integer.parseInt(info[1]);
                            int gsm = Integer.parseInt(info[2]);
                            int battery = Integer.parseInt(info[3]);
                            gpsBean.gps = gps;
                            gpsBean.gsm = gsm;
                            gpsBean.battery = battery;
                        }
                        if (info.length == 3) {
                            int gsm = Integer.parseInt(info[1]);
                            int battery = Integer.parseInt(info[2]);
                            gpsBean.gsm = gsm;
                            gpsBean.battery = battery;
                        }
                        // The position is updated for both the online and offline states.
                        gpsBean.lat = object.getDouble("latitude");
                        gpsBean.lon = object.getDouble("longitude");
                        if (stateCode == 1)
                            gpsBean.status = "1";//在线
                        else gpsBean.status = "2";//离线
                        //判断电子围栏

                        if (isFence) {
                            // A device farther from the fence centre than the radius, in
                            // getDistance's units, gets status "6" in place of 1 or 2. With the
                            // alarm on, it also raises a notification on every refresh in which it
                            // is outside.
                            double dis = gpsTool.getDistance(gpsBean.lat, gpsBean.lon, FenceLat, FenceLng);
                            if (dis > FenceRadius) {
                                gpsBean.status = "6";//离开围栏
                                Log.i("fence", "dis:" + dis + " fence:" + FenceRadius);
                                if (isSound) {
                                    Notice(gpsBean.nickName);
                                }
                            }
                        }
                        mlist.set(loc, gpsBean);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Any other status clears the signal and battery values and stores the
                        // code itself as the status text; for example, 3 becomes "3".
                        gpsBean.gps = 0;
                        gpsBean.gsm = 0;
                        gpsBean.battery = 0;
                        gpsBean.status = stateCode + "";
                        mlist.set(loc, gpsBean);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected List<String> doInBackground(String... params) {
            // params are the device ID, map type and tile position, in that order.
            String deviceId = params[0];
            String mapType = params[1];
            String loc = params[2];
            String json = netTool.getXmlByDeviceId(deviceId, mapType);
            List<String> list = new ArrayList<>();
            list.add(json);
            list.add(loc);
            return list;
        }
    }

    //这个方法应该在刷新函数中调用，获取GPS设备最新状态值
    private void FreshItems() {
        // Starts one FreshTask per device tile, indices 0 to size - 7, each asking for the "baidu"
        // map type; with only the six fixed tiles nothing is sent.
        int length = mlist.size();
        if (length != minusItem) {
            for (int i = 0; i < length - minusItem; i++) {
                String deviceId = mlist.get(i).deviceId;
                String[] strings = {deviceId, "baidu", i + ""};
                FreshTask freshTask = new FreshTask();
                freshTask.execute(strings);
            }
        }
    }

    private void addFence() {
        // Needs at least one device; the editor opens for the device at index 0 only.
        if (mlist.size() > minusItem) {
            GpsBean gpsBean = mlist.get(0);
            if (checkBox_b.isChecked()) {//百度
                Intent baidu = new Intent(mcontext, Activity_fenceBaidu.class);
                baidu.putExtra("logic", "1");
                baidu.putExtra("userID", gpsBean.userId);
                baidu.putExtra("deviceID", gpsBean.deviceId);
                baidu.putExtra("text", gpsBean.nickName);
                // The Baidu fence editor takes the first device from the "gpslist" extra.
                baidu.putExtra("isAddFence", "true");
                baidu.putExtra("gpslist", gpsList(0, 1));
                startActivity(baidu);
            } else { //谷歌
                Intent googleFence = new Intent(mcontext, activity_fenceGoogle.class);
                // The Google fence screen receives only the user and device IDs.
                googleFence.putExtra("userID", gpsBean.userId);
                googleFence.putExtra("deviceID", gpsBean.deviceId);
                startActivity(googleFence);
            }
        } else {
            utilTool.toast("您尚未添加设备");
        }
    }

    /**
     * Joins the IDs and names of all device tiles with "|" in list order, so devices A and B give
     * "A|B". Nothing opens without network or without devices.
     */
    private void showAll() {
        int length = mlist.size();
        if (mlist.size() != minusItem) {
            String deviceIdList = "", userIdList = "", textList = "";
            for (int i = 0; i < length - minusItem; i++) {
                String deviceID = mlist.get(i).deviceId;
                String userID = mlist.get(i).userId;
                String text = mlist.get(i).nickName;
                if (i == 0) {
                    deviceIdList = deviceID;
                    userIdList = userID;
                    textList = text;
                } else {
                    deviceIdList = deviceIdList + "|" + deviceID;
                    userIdList = userIdList + "|" + userID;
                    textList = textList + "|" + text;
                }
            }
            if (utilTool.checkNetWork()) {
                if (length - minusItem > 0) {
                    // Google gets only the joined lists; Baidu also gets the gpslist array of
                    // every device tile.
                    if (checkBox_g.isChecked()) {
                        Intent oneMap = new Intent(mcontext, Activity_google.class);
                        oneMap.putExtra("logic", "2");
                        oneMap.putExtra("userIdList", userIdList);
                        oneMap.putExtra("deviceIdList", deviceIdList);
                        oneMap.putExtra("textList", textList);
                        startActivity(oneMap);
                    } else {
                        Intent baidu = new Intent(mcontext, Activity_baidu.class);
                        baidu.putExtra("logic", "2");
                        baidu.putExtra("userIdList", userIdList);
                        baidu.putExtra("deviceIdList", deviceIdList);
                        baidu.putExtra("textList", textList);
                        baidu.putExtra("gpslist", gpsList(0, length - minusItem));
                        startActivity(baidu);
                    }
                }
            }
        }
    }

    /**
     * Only a JSON reply with code 1 changes the warning line; any failure to parse is only logged.
     */
    class ShowWarn extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject object = new JSONObject(s);
                if (object.getInt("code") == 1) {
                    String content = object.getString("info");
                    textView_warn.setText(content);
                }
            } catch (Exception e) {
                Log.i("jsonException", e.toString());
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = MyApplication.getApiUrl() + "/gps/getWarn.php";
            return netTool.getString(url);
        }
    }

    /**
     * Plays the alarm sound, vibrates and posts a notification naming the device. The fixed id 0
     * makes each new alert replace the last one instead of adding to it.
     */
    private void Notice(String string) {
        SoundandVibratorUtil.startAlarm();
        SoundandVibratorUtil.Vibrate();

        updateNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new Notification.Builder(mcontext);
        // From Android 8 a notification without a channel is not shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            updateNotificationManager.createNotificationChannel(new NotificationChannel("fence", "电子围栏报警", NotificationManager.IMPORTANCE_HIGH));
            builder.setChannelId("fence");
        }
        builder.setContentText(string + "已经离开电子围栅");
        builder.setContentTitle("寻踪助手");
        builder.setSmallIcon(R.drawable.goat);
        builder.setTicker("报警");
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());//设置显示时间
        notification = builder.build();
        updateNotificationManager.notify(0, notification);
    }

    private void saveGpsInfo(String result) {
        // Writes the device list with the current map choice and alarm flag; commit writes
        // synchronously before it returns. The fence key is never written here, only removed by
        // setFence.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("gpslist", result);
        if (checkBox_g.isChecked()) {
            editor.putString("map", "google");
        } else {
            editor.putString("map", "baidu");
        }
        if (isSound) {
            editor.putString("sound", "1");//开启声音
        } else {
            editor.putString("sound", "0");//关闭声音
        }
        editor.commit();
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreateView, so the list built there is replaced by this rebuild from
        // preferences. Clearing first keeps the fixed tiles from being added twice, and deletions
        // survive because onPause saved the list before this point.
        mlist.clear();
        addItemDefault();
        getArray();
        // The rebuilt tiles have no position yet, and the map screens start from it.
        if (utilTool.checkNetWork())
            FreshItems();
    }

    /**
     * The device tiles from..to-1 as the JSON array the Baidu map and fence screens read from the
     * "gpslist" extra. The position is the last one the refresh got (WGS-84).
     */
    private String gpsList(int from, int to) {
        // gpsType and isNew carry the same flag from checkIsNew. to is exclusive, so (0, 1) yields
        // just the first device.
        JSONArray array = new JSONArray();
        try {
            for (int i = from; i < to; i++) {
                GpsBean bean = mlist.get(i);
                int isNew = gpsTool.checkIsNew(bean.gpsId) ? 1 : 0;
                array.put(new JSONObject().put("userId", bean.userId).put("deviceId", bean.deviceId).put("gpsId", bean.gpsId)
                        .put("nickName", bean.nickName).put("gpsType", isNew).put("isNew", isNew)
                        .put("lat", bean.lat).put("lon", bean.lon).put("updateTime", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView starts a new timer for each view, so this view's timer stops with it.
        timer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving comes before isSound is cleared, so the stored alarm setting survives and
        // getArray restores it on resume; until then the alarm stays off in memory.
        String array = gpsTool.transToArrayStr(mlist, minusItem);
        Log.i("store", array);
        saveGpsInfo(array);
        isSound = false;
        netTool.UpDateGps();
    }
}
