/*
 * Shows tracked devices on a Baidu map from the JSON array in the "gpslist" intent extra, and can
 * replay one device's history as a moving marker. With one entry, the first getFromInent call
 * draws the position it carries. After that, a one-second Timer started in onStart counts a label
 * down through handler; at zero it calls getFromInent again, which polls one of two servers chosen
 * by gpsType and redraws the device, plus a line and distance to the phone once the phone's
 * position is known. With several entries, GetMarkers fetches every position off the main thread
 * and fits the camera to the farthest pair once. A history query fills listLoc and listTime (or
 * listHis through the paged GetHistoryTask), handlerLoad passes them to startHis for speed
 * filtering, and ShowHisTrack draws the track and starts moveLooper, whose worker thread shares
 * currentIndex and isStop with the seek bar and the play image.
 */
package com.telmefen.nyzj.GPS;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.telmefen.nyzj.Others.LoadPop;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.React.MainApplication;
import com.telmefen.nyzj.Util.BaseTool;
import com.telmefen.nyzj.Util.UtilTool;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
  百度地图
 */
public class Activity_baidu extends Activity implements OnGetGeoCoderResultListener, SeekBar.OnSeekBarChangeListener, View.OnDragListener {
    private ImageView imageView_back;
    private BaiduMap baiduMap;
    private ImageView imageView_his;
    private Switch aSwitch;
    private TextView textView_fresh;
    private BitmapDescriptor bitmapDescriptor;
    private GeoCoder geocode;
    private LinearLayout layout_his, layout_fence;
    private Button button_showhis;
    private RelativeLayout rl_topdetail;
    private SeekBar mSeekBar;
    private ImageView imageView_plus, imageView_minus;
    private TextView textView_submit;
    private TextView tvDate1, tvDate2, tvTime1, tvTime2, tv_distance, tv_time, tv_speed, tv_address, tv_rangle;
    private int radius = 100;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * The refresh Timer fires at once and then every 1000 ms; each tick only posts message 1 to
     * handler, so all UI work happens on the main thread.
     */
    private int delay = 0;
    private int period = 1000;
    private UtilTool utilTool = new UtilTool();
    /**
     * isHis tracks whether the history form is open. stopZomm lets GetMarkers move the camera only
     * on its first result, so later multi-device refreshes keep the user's pan and zoom.
     */
    private boolean isFence = false, isHis = false, stopZomm = false;
    private float zoomFence = 16;
    private MapView mapView = null;
    /**
     * Countdown shown in textView_fresh. Starting at 1, the first tick shows 0 and the second tick
     * triggers a refresh; after that the value runs 15 down to 0, so refreshes come every 16
     * ticks, about 16 s apart.
     */
    private int second = 1;
    /**
     * Set true when a history track starts, and it blocks the timer-driven refresh so
     * baiduMap.clear() cannot wipe the replay; nothing in this class sets it back to false.
     */
    private boolean stopFresh = false;
    private NetTool netTool = new NetTool();
    private GpsTool gpsTool = new GpsTool();
    /**
     * The single device's ids, nickname, position and gpsType, filled by the first getFromInent
     * call that finds exactly one entry; gpsType 0 routes polling and history to the url_gps
     * endpoints, any other value to url_nyzj.
     */
    private GpsBean beanPu = new GpsBean();
    private LocationManager locationManager;
    /**
     * A latitude of exactly 0 serves as the "phone position not known yet" test in freshNyzj and
     * OneMarkerGps.
     */
    private LatLng latlngPeo = new LatLng(0.0, 0.0);  //手机定位点，百度坐标系
    private LatLng latlngCow = new LatLng(0.0, 0.0);  //牛的点，百度坐标系
    private static final double DISTANCE = 0.00002;
    private Intent baidu;
    private BitmapDescriptor bitmapDescriptorPeo;  //手机位置点
    private LocationListener listener;   //坐标监听类
    private static final int LOCATION_CODE = 100;  //定位权限码
    private ImageView imgMoving;   //动画移动点
    private LinearLayout layout_moving;
    private SeekBar moveseekBar;
    private Handler mHandler;
    /**
     * Pause after each replay step, so a 100-point track takes about 100 × 400 ms = 40 s to play
     * through.
     */
    private final static int TIME_INTERVAL = 400;     //画轨迹时间
    /**
     * Replay lists stored by ShowHisTrack and read by index from the moveLooper thread; the two
     * must have the same length.
     */
    private List<LatLng> mlatLngList;
    private List<Date> mdateList;
    /**
     * Marker moved along the track, created by drawPolyLine before moveLooper first runs.
     */
    private Marker mMoveMarker;
    private Polyline mPolyline;
    /**
     * Time label drawn over the replay marker; each step removes the previous one before adding
     * the next.
     */
    private Marker textMoveMarker;
    /**
     * Outer-loop flag of the replay thread, cleared when the last point is reached and in
     * onDestroy.
     */
    private boolean keepPlaying;
    /**
     * Pause flag toggled by the play image and set by releasing the seek bar; the replay thread
     * checks it before every step and exits when it is true.
     */
    private boolean isStop = false;
    /**
     * Resume point of the replay: the thread writes the index of each point it draws, and
     * releasing the seek bar overwrites it.
     */
    private int currentIndex = 0;
    private MapStatusUpdate center;
    /**
     * Set when the server's mac/find lookup for the connected network does not answer with status
     * 200; from then on every phone fix is uploaded by saveMacLoc with wifimac.
     */
    private boolean isWifiMac = false;
    private String wifimac = "";
    /**
     * Besides choosing the display mode, "1" gates location-listener registration in onResume,
     * onPause and onDestroy.
     */
    private String logic = "1";//1，单个；2，多个
    private float zoom = 18;
    /**
     * True until the first position has been drawn: it decides whether the camera zooms to `zoom`
     * or only recenters, and whether getFromInent parses the extra or polls a server.
     */
    private boolean isFirst = true;
    /**
     * Main-thread handler: message 1 comes from the refresh Timer, messages 2 and 3 come from the
     * replay thread to swap the play image.
     */
    private Handler handler = new Handler() {   //更新UI
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Example: with second at 3, three ticks show 2, 1 and 0; the fourth resets it to
                // 15 and refreshes.
                case 1:
                    if (second > 0) {
                        second = second - 1;
                        textView_fresh.setText(second + "");
                    } else {
                        second = 15;
                        isFirst = false;
                        // A refresh happens only when the network check passes and no history
                        // replay has started.
                        if ((utilTool.checkNetWork()) && !stopFresh) {
                            getFromInent();
                        }
                    }
                    break;
                case 2:   //播放中
                    imgMoving.setImageDrawable(getResources().getDrawable(R.drawable.play));
                    break;
                case 3:   //已暂停
                    imgMoving.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                    break;
            }
        }

        ;
    };
    /**
     * Start (nextTime) and end (overTime) of the history window; the form overwrites both before
     * any query, and GetHistoryTask advances nextTime while paging.
     */
    private String overTime = "2017-04-13 07:50:00", nextTime = "2017-04-13 07:30:00";
    /**
     * Raw rows gathered across GetHistoryTask pages; nothing in this class clears it.
     */
    private List<String> listHis = new ArrayList<>();
    /**
     * Parallel lists filled by the history callbacks: element i of listTime is the time of element
     * i of listLoc.
     */
    private List<LatLng> listLoc = new ArrayList<>();
    private List<Date> listTime = new ArrayList<>();
    /**
     * Parses device timestamps in the "yyyy-MM-dd HH:mm:ss" form used by both history servers.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private LoadPop loadPop;
    /**
     * Replay zoom, updated whenever the map finishes a status change, so replay recentering keeps
     * the zoom the user chose.
     */
    private float zoomlevel = 17;
    /**
     * Map coordinates of the screen corners, used by moveLooper to tell whether the current point
     * is off screen.
     */
    private LatLng leftup, leftdown, rigthup, rightdowm;//四个屏幕角度的坐标
    /**
     * Routes history results: 0 fetches the next GetHistoryTask page, 1 shows listHis, 2 shows
     * listLoc and listTime.
     */
    private MyHandler handlerLoad = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidumap);

        // Loading popup shown while a history query runs; every result path of the query callbacks
        // dismisses it.
        loadPop = new LoadPop(Activity_baidu.this);

        // Reverse-geocode answers arrive in onGetReverseGeoCodeResult, which fills the address
        // label.
        geocode = GeoCoder.newInstance();
        geocode.setOnGetGeoCodeResultListener(Activity_baidu.this);

        // initView must run first because initEvent attaches listeners to the views it looks up.
        initView();
        initEvent();

        // The intent is kept because getFromInent and GetMarkers re-read "gpslist" on every
        // refresh.
        baidu = getIntent();
        // Both icons must exist before getFromInent, since showMap draws with bitmapDescriptor
        // right away.
        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.gps_point);
        bitmapDescriptorPeo = BitmapDescriptorFactory.fromResource(R.drawable.dot);
        getFromInent();
        MapStatus status = mapView.getMap().getMapStatus();
        cenLatLng = status.target;
        // Fills the history form with today from 00:00:00 to 23:59:00.
        initDateTime();

        // Needed before checkMac, whose server reply may call getGpsInfo, and before onResume
        // calls getGpsInfo.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); //获取位置控制器
        checkMac();
        // The distance to the phone needs the location permission: it is asked for once here, and
        // getGpsInfo goes on in onRequestPermissionsResult when it is granted.
        if (logic.equals("1") && !locationGranted()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // getGpsInfo checks the permission itself, so a denied request ends with nothing
        // registered.
        if (requestCode == LOCATION_CODE) {
            getGpsInfo();
        }
    }

    private void initView() {
        mapView = findViewById(R.id.id_baidumap_mapview);
        imageView_back = findViewById(R.id.id_back);
        baiduMap = mapView.getMap();
        // The map opens in satellite mode; the switch changes between satellite and normal.
        baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        aSwitch = findViewById(R.id.id_baidu_swich);
        textView_fresh = findViewById(R.id.id_baidu_test);
        imageView_his = findViewById(R.id.id_imageview_his);
        mSeekBar = findViewById(R.id.id_seekbar);
        rl_topdetail = findViewById(R.id.id_rl_topdetail);
        imageView_plus = findViewById(R.id.id_imageview_plus);
        imageView_minus = findViewById(R.id.id_imageview_minus);
        textView_submit = findViewById(R.id.id_textview_submit);
        layout_fence = findViewById(R.id.layout_fence);
        tvDate1 = findViewById(R.id.id_textview_date1);
        layout_his = findViewById(R.id.id_layout_his);
        tvDate2 = findViewById(R.id.id_textview_date2);
        tvTime1 = findViewById(R.id.id_textview_time1);
        tvTime2 = findViewById(R.id.id_textview_time2);
        button_showhis = findViewById(R.id.id_button_his);
        tv_distance = findViewById(R.id.id_tv_distance);
        tv_distance.setText("开启距离测量");
        tv_time = findViewById(R.id.id_tv_time);
        tv_speed = findViewById(R.id.id_tv_speed);
        tv_address = findViewById(R.id.id_tv_address);
        tv_rangle = findViewById(R.id.id_tv_rangle);
        tv_time.setText("");
        tv_speed.setText("速度：未获取");
        tv_address.setText("地址：正在获取中……");
        tv_rangle.setText("");
        layout_moving = (LinearLayout) findViewById(R.id.layout_moving);
        imgMoving = (ImageView) findViewById(R.id.image_moving);
        moveseekBar = (SeekBar) findViewById(R.id.id_moveseekbar);
        // The replay bar stays hidden until ShowHisTrack shows it; the activity itself handles its
        // seek and drag callbacks.
        layout_moving.setVisibility(View.GONE);
        moveseekBar.setOnSeekBarChangeListener(this);
        moveseekBar.setOnDragListener(this);
    }

    private void initEvent() {
        // A tap works only for a single device: it opens the system location settings and starts
        // location updates; drawPolyLineDis later replaces this label with the distance.
        tv_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  //点击事件
                //判断一下位置信息有无打开
                if (isFence || !logic.equals("1")) {
                    return;
                }
                openGPSSettings();
                getGpsInfo();
                tv_distance.setText("开启距离测量");
            }
        });
        imageView_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // The history form and the fence layout both start hidden.
        layout_his.setVisibility(View.GONE);
        layout_fence.setVisibility(View.GONE);
        aSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                } else {
                    baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                }
            }
        });
        imageView_his.setOnClickListener(new OnClickListener() { //点击历史轨迹

            @Override
            public void onClick(View arg0) {
                // The history form and the top detail panel are shown alternately: opening one
                // hides the other.
                if (isHis) {
                    layout_his.setVisibility(View.GONE);
                    isHis = false;
                    rl_topdetail.setVisibility(View.VISIBLE);
                } else {
                    layout_his.setVisibility(View.VISIBLE);
                    isHis = true;
                    rl_topdetail.setVisibility(View.GONE);
                }
            }
        });
        // Taken once when listeners are set up, so the pickers open at that moment's date and
        // time, not at the time of the tap.
        final Calendar CD = Calendar.getInstance();
        tvDate1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(Activity_baidu.this, new OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String day, mon, yea;
                        int month = monthOfYear + 1;
                        if (month < 10) {
                            mon = "0" + month;
                        } else {
                            mon = "" + month;
                        }
                        if (dayOfMonth < 10) {
                            day = "0" + dayOfMonth;
                        } else {
                            day = "" + dayOfMonth;
                        }
                        if (year < 2000 || year >= 2100) {
                            yea = "2017";
                            utilTool.toast("不存在2000年之前的记录");
                        } else {
                            yea = year + "";
                        }
                        tvDate1.setText(yea + "-" + mon + "-" + day);

                    }
                }, CD.get(Calendar.YEAR), CD.get(Calendar.MONTH), CD.get(Calendar.DATE)).show();
            }

        });
        tvDate2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(Activity_baidu.this, new OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String day, mon, yea;
                        int month = monthOfYear + 1;
                        if (month < 10) {
                            mon = "0" + month;
                        } else {
                            mon = "" + month;
                        }
                        if (dayOfMonth < 10) {
                            day = "0" + dayOfMonth;
                        } else {
                            day = "" + dayOfMonth;
                        }
                        if (year < 2000 || year >= 2100) {
                            yea = "2017";
                            utilTool.toast("不存在2000年之前的记录");
                        } else {
                            yea = year + "";
                        }
                        tvDate2.setText(yea + "-" + mon + "-" + day);

                    }
                }, CD.get(Calendar.YEAR), CD.get(Calendar.MONTH), CD.get(Calendar.DATE)).show();
            }
        });
        tvTime1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new TimePickerDialog(Activity_baidu.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String hour, min;
                        if (hourOfDay < 10) {
                            hour = "0" + hourOfDay;
                        } else {
                            hour = "" + hourOfDay;
                        }
                        if (minute < 10) {
                            min = "0" + minute;
                        } else {
                            min = "" + minute;
                        }
                        // The end time uses the same "HH:mm:00" form as the start time.
                        tvTime1.setText(hour + ":" + min + ":00");
                    }
                }, CD.get(Calendar.HOUR_OF_DAY), CD.get(Calendar.MINUTE), true).show();
            }
        });
        tvTime2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new TimePickerDialog(Activity_baidu.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String hour, min;
                        if (hourOfDay < 10) {
                            hour = "0" + hourOfDay;
                        } else {
                            hour = "" + hourOfDay;
                        }
                        if (minute < 10) {
                            min = "0" + minute;
                        } else {
                            min = "" + minute;
                        }
                        tvTime2.setText(hour + ":" + min + ":00");
                    }
                }, CD.get(Calendar.HOUR_OF_DAY), CD.get(Calendar.MINUTE), true).show();

            }
        });
        button_showhis.setOnClickListener(new OnClickListener() {  //显示按钮

            @Override
            public void onClick(View v) {//开始获取数据
                String date1 = tvDate1.getText().toString();
                String date2 = tvDate2.getText().toString();
                String time1 = tvTime1.getText().toString();
                String time2 = tvTime2.getText().toString();
                //Judge the time interval
                boolean endIsLater = gpsTool.isLargeDate(date1, date2, time1, time2);
                try {
                    // A local date-only format that shadows the field sdf; it is used only for the
                    // day-gap check.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date_start = sdf.parse(date1);
                    Date date_end = sdf.parse(date2);
                    // A gap above 6 days is rejected. If either date fails to parse, the check is
                    // skipped and only the order check applies.
                    if (gpsTool.getDayGapCount(date_start, date_end) > 6) {
                        utilTool.toast("一次只能查看5天内的历史轨迹");
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (endIsLater) {
                    // Joins date and time into the "yyyy-MM-dd HH:mm:ss" strings sent to both
                    // history servers.
                    nextTime = date1 + " " + time1;
                    overTime = date2 + " " + time2;
                    loadPop.showAtLocation(findViewById(R.id.id_container), Gravity.CENTER, 0, 0);
                    // gpsType 0 queries carhis_bcs_load.do through GetHistoryNew; any other type
                    // queries history/find.
                    if (beanPu.gpsType == 0) {
                        showHisNew(beanPu.userId, beanPu.deviceId);
                    } else {
                        GetHistoryNyzj();
                    }
                    layout_his.setVisibility(View.GONE);
                    // The history icon comes back only when a live refresh or showLocation draws
                    // the device again.
                    imageView_his.setVisibility(View.INVISIBLE);
                } else {
                    utilTool.toast("开始时间不能大于或等于结束时间");
                }
            }
        });
        imgMoving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击移动控件
                isStop = !isStop;
                moveLooper();
            }
        });
    }

    /**
     * Re-reads the extra on each call. With one entry, the first call parses it into beanPu and
     * draws it, and later calls poll the server that matches gpsType. With any other count, the
     * single-device panels are hidden and GetMarkers runs. JSON errors are only printed.
     */
    private void getFromInent() {
        String gpslist = baidu.getStringExtra("gpslist");
        Log.i("gpslist", gpslist);
        try {
            JSONArray array = new JSONArray(gpslist);
            if (array.length() == 1) {     //只有一条记录
                logic = "1";
                if (isFirst) {
                    JSONObject jsonObject = array.getJSONObject(0);
                    beanPu.userId = jsonObject.getString("userId");
                    beanPu.deviceId = jsonObject.getString("deviceId");
                    beanPu.gpsId = jsonObject.getString("gpsId");
                    beanPu.nickName = jsonObject.getString("nickName");
                    //解析信息
                    double lat = jsonObject.getDouble("lat");
                    double lon = jsonObject.getDouble("lon");
                    beanPu.lat = lat;
                    beanPu.lon = lon;
                    beanPu.gpsType = jsonObject.getInt("gpsType");
                    String updateTime = jsonObject.getString("updateTime");
                    tv_time.setText(updateTime);
                    //更新地图信息
                    showMap(lat, lon);
                } else {
                    //刷新地图|
                    if (beanPu.gpsType == 0) {  //老点
                        OneMarkerGps();
                    } else {
                        freshNyzj();   //年翼智点
                    }
                }
            } else {
                logic = "2";
                rl_topdetail.setVisibility(View.GONE);
                tv_distance.setVisibility(View.GONE);  //隐藏距离
                imageView_his.setVisibility(View.INVISIBLE);
                ManyMarkerGps();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Recenters on the converted point (zooming only on the first draw), clears every overlay,
     * draws the marker and nickname label, and starts an address lookup.
     */
    private void showMap(double lat, double lon) {
        LatLng latLng = new LatLng(lat, lon);
        LatLng point = gpsTool.transLatLng(latLng);
        latlngCow = point;
        if (isFirst) {
            center = MapStatusUpdateFactory.newLatLngZoom(point, zoom);
            isFirst = false;
        } else {
            center = MapStatusUpdateFactory.newLatLng(point);
        }
        baiduMap.animateMapStatus(center);
        baiduMap.animateMapStatus(center);
        // clear() removes every overlay, including the phone marker and the distance line, so each
        // redraw starts from an empty map.
        baiduMap.clear();
        OverlayOptions options = new MarkerOptions().position(point).icon(bitmapDescriptor);
        baiduMap.addOverlay(options);
        setIdtext(point);
        getAddress(point);
    }

    /**
     * Asynchronous; the answer reaches onGetReverseGeoCodeResult.
     */
    private void getAddress(LatLng ll) {
        //获得地址
        ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(ll);
        geocode.reverseGeoCode(option);
    }

    /**
     * Each onStart creates a new Timer, and onStop cancels it. The TimerTask runs on the Timer's
     * own thread, which is why it only posts a message.
     */
    private void fresh() {
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, delay, period);
    }

    /**
     * Needs the map's current projection, so it is called again whenever a map status change
     * finishes.
     */
    private void initLatLng() {
        leftup = getSite(1);
        leftdown = getSite(2);
        rigthup = getSite(3);
        rightdowm = getSite(4);
    }

    /**
     * Maps a screen corner to map coordinates: 1 top-left, 2 bottom-left, 3 top-right, 4
     * bottom-right. Any other type leaves the point at (0, 0), the top-left. It uses the full
     * display size, not the map view's size.
     */
    private LatLng getSite(int type) {
        //获取一个手机屏幕的实际大小
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        Point pt = new Point();
        if (type == 1) {
            pt.x = 0;
            pt.y = 0;
        }
        if (type == 2) {
            pt.x = 0;
            pt.y = height;
        }
        if (type == 3) {
            pt.x = width;
            pt.y = 0;
        }
        if (type == 4) {
            pt.x = width;
            pt.y = height;
            Log.i("pt", width + " " + height);
        }
        return baiduMap.getProjection().fromScreenLocation(pt);
    }

    /**
     * GET status/find by serverId. On status 200 it shows speed, time and direction; the direction
     * is rounded before naming, e.g. 87.6 becomes "88" for BaseTool.RangleToDir. Then it redraws
     * the device the same way showMap does.
     */
    private void freshNyzj() { //新型年翼智点
        String url = netTool.url_nyzj + "status/find?serverId=" + beanPu.userId;
        VolleyRequest.GetGps(url, "oneMarkerGps", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                Log.i("freshGps", "result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("status");
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (code == 200) {
                        double speed = data.getDouble("speed");
                        String updateTime = data.getString("gpsTime");
                        double rangles = data.getDouble("direction");
                        int rang = (int) Math.round(rangles);
                        String rangle = BaseTool.RangleToDir(rang + "");
                        tv_time.setText(updateTime);
                        tv_speed.setText("速度：" + speed + "km/h");
                        tv_rangle.setText(rangle);
                        double lat = data.getDouble("latitude");
                        double lon = data.getDouble("longitude");
                        LatLng latLng = new LatLng(lat, lon);
                        LatLng point = gpsTool.transLatLng(latLng);
                        latlngCow = point;
                        if (isFirst) {
                            center = MapStatusUpdateFactory.newLatLngZoom(point, zoom);
                        } else {
                            center = MapStatusUpdateFactory.newLatLng(point);
                        }
                        baiduMap.animateMapStatus(center);
                        baiduMap.animateMapStatus(center);
                        baiduMap.clear();
                        OverlayOptions options = new MarkerOptions().position(point).icon(bitmapDescriptor);
                        baiduMap.addOverlay(options);
                        setIdtext(point);
                        imageView_his.setVisibility(View.VISIBLE);
                        // With a known phone position, the phone marker, its label and the
                        // connecting line are drawn. Otherwise the last network fix is only
                        // stored, so it appears on the next refresh.
                        if (latlngPeo.latitude != 0) {
                            OverlayOptions optPeo = new MarkerOptions().position(latlngPeo).icon(bitmapDescriptorPeo);
                            baiduMap.addOverlay(optPeo);
                            setMinetext(latlngPeo);
                            List<LatLng> latLngList = new ArrayList<>();
                            latLngList.add(latlngPeo);
                            latLngList.add(latlngCow);
                            drawPolyLineDis(latLngList);
                        } else {    //后置定位
                            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                LatLng origion = new LatLng(location.getLatitude(), location.getLongitude());
                                latlngPeo = gpsTool.transLatLng(origion);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /**
     * GET message_bcs_getPosition.do. Only the first row of "poss" is read, and only when it has
     * exactly 25 fields: index 2 is the time, 4 the longitude, 5 the latitude, 10 the speed and 11
     * the direction. Any other length leaves the map unchanged.
     */
    private void OneMarkerGps() {  //此点是老的点,
        String url = netTool.url_gps + "message_bcs_getPosition.do?serviceid=" + beanPu.userId + "&fornew=false&id=" + beanPu.deviceId;
        Log.i("url", url);
        VolleyRequest.GetGps(url, "OneMarkerGps", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                Log.i("freshGps", "result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray poss = jsonObject.getJSONArray("poss");
                    int length = poss.length();
                    if (length > 0) {
                        JSONArray gpsInfo = poss.getJSONArray(0);
                        Log.i("gpsinfo length", gpsInfo.length() + "");
                        if (gpsInfo.length() == 25) {
                            String speed = gpsInfo.getString(10);
                            String updateTime = gpsInfo.getString(2);
                            String rangles = gpsInfo.getString(11);
                            String rangle = BaseTool.RangleToDir(rangles);
                            tv_time.setText(updateTime);
                            tv_speed.setText("速度：" + speed + "km/h");
                            tv_rangle.setText(rangle);
                            double lat = gpsInfo.getDouble(5);
                            double lon = gpsInfo.getDouble(4);
                            LatLng latLng = new LatLng(lat, lon);
                            LatLng point = gpsTool.transLatLng(latLng);
                            latlngCow = point;
                            if (isFirst) {
                                center = MapStatusUpdateFactory.newLatLngZoom(point, zoom);
                            } else {
                                center = MapStatusUpdateFactory.newLatLng(point);
                            }
                            baiduMap.animateMapStatus(center);
                            baiduMap.animateMapStatus(center);
                            baiduMap.clear();
                            OverlayOptions options = new MarkerOptions().position(point).icon(bitmapDescriptor);
                            baiduMap.addOverlay(options);
                            setIdtext(point);
                            imageView_his.setVisibility(View.VISIBLE);
                            if (latlngPeo.latitude != 0) {
                                OverlayOptions optPeo = new MarkerOptions().position(latlngPeo).icon(bitmapDescriptorPeo);
                                baiduMap.addOverlay(optPeo);
                                setMinetext(latlngPeo);
                                List<LatLng> latLngList = new ArrayList<>();
                                latLngList.add(latlngPeo);
                                latLngList.add(latlngCow);
                                drawPolyLineDis(latLngList);
                            } else {                        //后置百度定位
                                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                if (location != null) {
                                    LatLng origion = new LatLng(location.getLatitude(), location.getLongitude());
                                    latlngPeo = gpsTool.transLatLng(origion);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volleyError", error.toString());
            }
        });
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {

    }

    private LatLng cenLatLng;

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A failed lookup leaves the previous address text in place, which at first is the
        // "正在获取中……" placeholder.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            if (result != null
                    && result.error == SearchResult.ERRORNO.NO_ERROR) {
                String address = result.getAddress();
                tv_address.setText("地址：" + address + "," + result.getSematicDescription());
            }
        }
    }

    @Override
    public boolean onDrag(View arg0, DragEvent arg1) {
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { //发现被拖动
        // Releasing the bar pauses playback and moves the resume point to the chosen index. The
        // running thread exits at its next check, and the next play tap continues from there.
        Log.i("seekBar", "" + seekBar.getProgress());
        isStop = true;
        handler.sendEmptyMessage(3);
        imgMoving.setImageDrawable(getResources().getDrawable(R.drawable.pause));
        currentIndex = seekBar.getProgress();
        if (currentIndex < 0) currentIndex = 0;
    }

    /**
     * Runs on every refresh in multi-device mode, so each cycle fetches all positions again.
     */
    private void ManyMarkerGps() {
        GetMarkers getMarkers = new GetMarkers();
        getMarkers.execute();
    }

    /**
     * POST history/find with serverId, start and end. On status 200 each "data" item gives
     * latitude, longitude and gpsTime. Both lists are cleared first so points from an earlier
     * query never mix in.
     */
    private void GetHistoryNyzj() {
        String url = netTool.url_nyzj + "history/find";
        Map<String, String> para = new HashMap<>();
        para.put("serverId", beanPu.userId);
        para.put("start", nextTime);
        para.put("end", overTime);
        VolleyRequest.PostGps(url, "getHistory", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                Log.i("getHistory", result);
                listLoc.clear();
                listTime.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 200) {
                        JSONArray his = jsonObject.getJSONArray("data");
                        Log.i("arry", "" + his.length());
                        for (int i = 0; i < his.length(); i++) {
                            JSONObject hisOb = his.getJSONObject(i);
                            double lat = hisOb.getDouble("latitude");
                            double lon = hisOb.getDouble("longitude");
                            Date date = sdf.parse(hisOb.getString("gpsTime"));
                            LatLng latLng = new LatLng(lat, lon);
                            LatLng latLngBaidu = gpsTool.transLatLng(latLng);
                            listLoc.add(latLngBaidu);
                            listTime.add(date);
                        }
                    } else {
                        loadPop.dismiss();
                        utilTool.toast("没有查询到记录");
                    }
                } catch (JSONException e) {
                    loadPop.dismiss();
                    e.printStackTrace();
                    utilTool.toast("没有查询到记录");

                } catch (ParseException e) {
                    e.printStackTrace();
                    loadPop.dismiss();
                    utilTool.toast("没有查询到记录");
                }

                // Points parsed before a failure still count: if any remain and both lists match,
                // they go to startHis through handlerLoad.
                if (listLoc.size() == listTime.size() && listLoc.size() > 0) {
                    handlerLoad.sendEmptyMessage(2);
                } else {
                    loadPop.dismiss();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                loadPop.dismiss();
                Log.i("getHistory", error.toString());
            }
        });
    }

    /**
     * POST carhis_bcs_load.do. With "success" true, each "history" entry is a comma string that
     * must split into 8 fields: 0 is the time, 1 the longitude, 2 the latitude. Entries with
     * another field count are skipped.
     */
    public void GetHistoryNew(String serId, String deiId, String start, String end) {
        String url = netTool.url_gps + "carhis_bcs_load.do";
        Map<String, String> para = new HashMap<>();
        para.put("serviceid", serId);
        para.put("cid", deiId);
        para.put("beginTime", start);
        para.put("endTime", end);
        VolleyRequest.PostGps(url, "getHistoryNew", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                listLoc.clear();
                listTime.clear();
                // A null or empty reply goes straight to the "no records" toast without parsing.
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean state = jsonObject.getBoolean("success");
                        if (state) {
                            JSONArray his = jsonObject.getJSONArray("history");
                            for (int i = 0; i < his.length(); i++) {
                                String[] hisInfo = his.getString(i).split(",");
                                if (hisInfo.length == 8) {
                                    double lat = Double.parseDouble(hisInfo[2]);
                                    double lon = Double.parseDouble(hisInfo[1]);
                                    LatLng latLng = new LatLng(lat, lon);
                                    LatLng latLng_baidu = gpsTool.transLatLng(latLng);
                                    Date date = sdf.parse(hisInfo[0]);
                                    listLoc.add(latLng_baidu);
                                    listTime.add(date);
                                }
                            }
                        } else {
                            loadPop.dismiss();
                            utilTool.toast("没有查询到记录");
                        }

                    } catch (JSONException e) {
                        loadPop.dismiss();
                        e.printStackTrace();
                    } catch (ParseException e) {
                        loadPop.dismiss();
                        e.printStackTrace();
                    }
                    if (listLoc.size() == listTime.size() && listLoc.size() > 0) {
                        handlerLoad.sendEmptyMessage(2);
                    } else {
                        loadPop.dismiss();
                    }
                } else {
                    loadPop.dismiss();
                    utilTool.toast("没有查询到记录");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                loadPop.dismiss();
                Log.i("history error", error.toString());
                utilTool.toast("查询失败");
            }
        });
    }

    /**
     * Speed filter in km/h, applied only when the lists match and hold more than 3 points. The
     * first point is dropped when reaching both the second and the third needs 5 km/h or more.
     * Each later point is then measured from the last kept point (the anchor): at 5 km/h or more
     * it is marked for removal, below that it becomes the new anchor.
     */
    private void startHis(List<LatLng> latLngList, List<Date> dateList) {
        Log.i("size", latLngList.size() + "");
        try {
            if (latLngList.size() == dateList.size() && dateList.size() > 3) { //作出判断
                Date date1 = dateList.get(0);
                Date date2 = dateList.get(1);
                Date date3 = dateList.get(2);
                LatLng latLng1 = latLngList.get(0);
                LatLng latLng2 = latLngList.get(1);
                LatLng latLng3 = latLngList.get(2);
                // Hours between points, e.g. 6 minutes give 360000 / 3600000 = 0.1 h.
                double itv12 = (double) (date2.getTime() - date1.getTime()) / (double) (60 * 60 * 1000);
                double itv13 = (double) (date3.getTime() - date1.getTime()) / (double) (60 * 60 * 1000);
                double dis12 = gpsTool.getDistance(latLng1.latitude, latLng1.longitude, latLng2.latitude, latLng2.longitude) / 1000;
                double dis13 = gpsTool.getDistance(latLng1.latitude, latLng1.longitude, latLng3.latitude, latLng3.longitude) / 1000;
                double speed12 = Math.abs(dis12 / itv12);
                double speed13 = Math.abs(dis13 / itv13);
                double speed = 5.0;
                if (speed12 >= speed && speed13 >= speed) { //前面的点有问题
                    latLngList.remove(0);
                    dateList.remove(0);
                }
                Date staD = dateList.get(0);
                LatLng staL = latLngList.get(0);
                // Local list of indexes to remove; it shadows the field listLoc.
                List<Integer> listLoc = new ArrayList<>();
                for (int i = 1; i < latLngList.size(); i++) {
                    Date dateInit = dateList.get(i);
                    LatLng latInit = latLngList.get(i);
                    // The anchor minus a later time is negative; Math.abs below removes the sign.
                    // A zero time gap gives Infinity (removed) if the distance is non-zero, or NaN
                    // (kept, since NaN >= 5 is false) if it is zero.
                    double timeInter = (double) (staD.getTime() - dateInit.getTime()) / (double) (60 * 60 * 1000);
                    double disInter = gpsTool.getDistance(staL.latitude, staL.longitude, latInit.latitude, latInit.longitude) / 1000;
                    double speedInter = Math.abs(disInter / timeInter);
                    // Example: an anchor at 08:00, then a point at 08:06 that is 0.3 km away gives
                    // 3 km/h, so it is kept and becomes the anchor. A point 0.1 h later that is
                    // 0.8 km away gives 8 km/h, so it is removed.
                    if (speedInter >= speed) {
                        listLoc.add(i);
                    } else {
                        staL = latInit;
                        staD = dateInit;
                    }
                }
                if (listLoc.size() > 0) { //移除数据，从后往前以免下标错位
                    for (int i = listLoc.size() - 1; i >= 0; i--) {
                        int loc = listLoc.get(i);
                        latLngList.remove(loc);
                        dateList.remove(loc);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, and whatever the lists hold at that point is still
            // shown.
            Log.i("histException", e.toString());
        }
        // A non-empty result stops live refresh and starts the replay; the lists may be the fields
        // listLoc and listTime, edited in place.
        if (latLngList != null && latLngList.size() > 0) {
            stopFresh = true;
            ShowHisTrack(latLngList, dateList);
        }
    }

    /**
     * Uses the window already stored in nextTime and overTime.
     */
    private void showHisNew(String serviceID, String deviceID) {
        GetHistoryNew(serviceID, deviceID, nextTime, overTime);
    }

    /**
     * Starts the paged GetHistoryTask query for the window, with "300" as its fourth argument.
     */
    private void showHis(String deviceID) {
        String[] para = new String[]{deviceID, nextTime, overTime, "300"};
        GetHistoryTask getHistoryTask = new GetHistoryTask();
        getHistoryTask.execute(para);
    }

    /**
     * Clears the map, centers on the first point, reads the screen corners, draws the track,
     * stores the lists and starts the replay, in that order, because moveLooper reads the corners,
     * the lists and mMoveMarker. currentIndex is not reset here.
     */
    private void ShowHisTrack(List<LatLng> latLngList, List<Date> dates) {
        layout_moving.setVisibility(View.VISIBLE);
        // Max is the last point's index, so a drag can never set an index past the track.
        moveseekBar.setMax(latLngList.size() - 1);
        mapView.getMap().clear();
        mHandler = new Handler(Looper.getMainLooper());
        LatLng latLng = latLngList.get(0);  //移动第一个点
        //to center
        MapStatusUpdate center = MapStatusUpdateFactory.newLatLngZoom(latLng, zoomlevel);
        baiduMap.animateMapStatus(center);
        initLatLng();
        drawPolyLine(latLngList, dates);
        mlatLngList = latLngList;
        mdateList = dates;
        moveLooper(); //轨迹移动

        // Each finished pan or zoom refreshes the corner box and stores the zoom, so the replay
        // recenters only when the marker really leaves the screen.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                initLatLng();
                zoomlevel = mapStatus.zoom;
            }
        });
    }

    /**
     * Draws a dotted red line, width 5, through every point, plus a flat marker centered on the
     * first point; that marker is kept in mMoveMarker for moveLooper to move.
     */
    private void drawPolyLine(List<LatLng> polylines, List<Date> dates) {
        final LatLng point = polylines.get(0);
        MapStatusUpdate center = MapStatusUpdateFactory.newLatLngZoom(point, zoomlevel);
        try {
            baiduMap.animateMapStatus(center);
        } catch (Exception e) {
        }
        //画轨迹点
        OverlayOptions polylineOptions = new PolylineOptions().dottedLine(true).points(polylines).width(5).color(getResources().getColor(R.color.red));
        mPolyline = (Polyline) baiduMap.addOverlay(polylineOptions);
        //添加Marker覆盖
        MarkerOptions markerOptions = new MarkerOptions().flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point)).position(polylines.get(0)).rotate(0);
        mMoveMarker = (Marker) baiduMap.addOverlay(markerOptions);
    }

    /**
     * Inflates a layout and sets the TextView with id "text" inside it; the layout must contain
     * such a view. The result is turned into label bitmaps by the callers.
     */
    public View LayoutToDrawable(int layout_id, String text) {
        View viewHelp = getLayoutInflater().inflate(layout_id, null);
        TextView moveTxt = (TextView) viewHelp.findViewById(R.id.text);
        moveTxt.setText(text);
        return viewHelp;
    }

    /**
     * The distance text comes from the latlngPeo and latlngCow fields, not from the list; the list
     * only shapes the blue line, width 10.
     */
    private void drawPolyLineDis(List<LatLng> polylines) {
        String disStr = gpsTool.getDisStr(latlngPeo, latlngCow);
        tv_distance.setText(disStr);
        OverlayOptions polylineOptions = new PolylineOptions().points(polylines).width(10).color(getResources().getColor(R.color.deepskyblue));
        mPolyline = (Polyline) baiduMap.addOverlay(polylineOptions);
    }

    /**
     * Each call starts a new thread. Every step checks isStop, signals "playing", moves the
     * marker, replaces the time label, recenters only when the point leaves the corner box,
     * records currentIndex and sleeps 400 ms. Reaching the last index ends the outer loop.
     */
    public void moveLooper() { //开启线程移动地图
        try {
            new Thread() {
                public void run() {
                    keepPlaying = true;
                    while (keepPlaying) {
                        //开始画轨迹
                        for (int i = currentIndex; i < mlatLngList.size(); i++) {
                            //如果暂停了，那么停止在这个点(问题),结束这个点
                            if (isStop) {
                                handler.sendEmptyMessage(3);
                                return;
                            }
                            //开始播放
                            handler.sendEmptyMessage(2);

                            //如果走到终点，循环停止
                            if (i == mlatLngList.size() - 1) {
                                stopFresh = true;
                                keepPlaying = false;
                            }
                            //移除之前的textview
                            if (textMoveMarker != null) {
                                textMoveMarker.remove();
                            }
                            final LatLng startPoint = mlatLngList.get(i);
                            moveseekBar.setProgress(i);
                            final View views = LayoutToDrawable(R.layout.popview, getDateStr(mdateList.get(i), null));
                            LinearLayout ll = new LinearLayout(Activity_baidu.this);
                            ll.addView(views);
                            // The label sits above the point: the marker is anchored at the center
                            // of a view with 240 px of bottom padding, so the text's center ends
                            // up about 120 px above the point.
                            ll.setPadding(0, 0, 0, 240);
                            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(ll);
                            OverlayOptions textmarkerOptions = new MarkerOptions().flat(true).anchor(0.5f, 0.5f).icon(descriptor).position(startPoint).rotate(0);
                            textMoveMarker = (Marker) baiduMap.addOverlay(textmarkerOptions);
                            //变化移动点的位置
                            mMoveMarker.setPosition(startPoint);
                            //把移动点放在屏幕中心（问题要避免屏幕来回波动）
                            if (startPoint.longitude < leftup.longitude || startPoint.longitude > rigthup.longitude
                                    || startPoint.latitude > leftup.latitude || startPoint.latitude < leftdown.latitude) {
                                MapStatusUpdate center = MapStatusUpdateFactory.newLatLngZoom(startPoint, zoomlevel);
                                try {
                                    baiduMap.animateMapStatus(center);
                                } catch (Exception e) {
                                }
                            }
                            currentIndex = i;
                            //设置循环时间间隔
                            try {
                                Thread.sleep(TIME_INTERVAL);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // mapView is assigned in initView, so this return only happens if it
                            // is set to null elsewhere.
                            if (null == mapView) {
                                return;
                            }
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.i("baiduhis", e.toString());
        }
    }


    /**
     * A null or empty format falls back to "yyyy-MM-dd HH:mm:ss"; a new formatter is made on each
     * call, e.g. 13 April 2017 07:30 gives "2017-04-13 07:30:00".
     */
    public static String getDateStr(Date date, String format) {
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }


    /**
     * Uses the same padding and year rule as the date pickers, so the form always starts from a
     * valid same-day window.
     */
    private void initDateTime() {
        String day, mon, yea;
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH) + 1;
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        int year = c.get(Calendar.YEAR);
        if (month < 10) {
            mon = "0" + month;
        } else {
            mon = "" + month;
        }
        if (dayOfMonth < 10) {
            day = "0" + dayOfMonth;
        } else {
            day = "" + dayOfMonth;
        }
        if (year < 2000 || year >= 2100) {
            yea = "2017";
            utilTool.toast("不存在2000年之前的记录");
        } else {
            yea = year + "";
        }
        tvDate1.setText(yea + "-" + mon + "-" + day);
        tvDate2.setText(yea + "-" + mon + "-" + day);
        tvTime1.setText("00:00:00");
        tvTime2.setText("23:59:00");
    }


    /**
     * Redraws from scratch: it clears the map, then draws the phone and the device with their
     * labels and the line with its distance. isFence is never set true in this class, so the guard
     * always passes.
     */
    private void showLocation() { //开启定位
        if (!isFence) {
            baiduMap.clear();
            tv_distance.setVisibility(View.VISIBLE);
            OverlayOptions optPeo = new MarkerOptions().position(latlngPeo).icon(bitmapDescriptorPeo);
            baiduMap.addOverlay(optPeo);
            setMinetext(latlngPeo);
            OverlayOptions options = new MarkerOptions().position(latlngCow).icon(bitmapDescriptor);
            baiduMap.addOverlay(options);
            setIdtext(latlngCow);
            imageView_his.setVisibility(View.VISIBLE);
            List<LatLng> latLngList = new ArrayList<>();
            latLngList.add(latlngPeo);
            latLngList.add(latlngCow);
            drawPolyLineDis(latLngList);
        }
    }

    private void setMinetext(LatLng latlngPeo) { //显示手机标注
        final View views = LayoutToDrawable(R.layout.popview, "您的位置");
        LinearLayout ll = new LinearLayout(Activity_baidu.this);
        ll.addView(views);
        // Bottom padding of 150 with a center anchor lifts the phone label about 75 px above the
        // point.
        ll.setPadding(0, 0, 0, 150);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(ll);
        OverlayOptions textmarkerOptions = new MarkerOptions().flat(true).anchor(0.5f, 0.5f).icon(descriptor).position(latlngPeo).rotate(0);
        baiduMap.addOverlay(textmarkerOptions);
    }

    private void setIdtext(LatLng latlngCow) { //显示GPS标注
        final View views = LayoutToDrawable(R.layout.popview, beanPu.nickName);
        LinearLayout ll = new LinearLayout(Activity_baidu.this);
        ll.addView(views);
        ll.setPadding(0, 0, 0, 240);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(ll);
        OverlayOptions textmarkerOptions = new MarkerOptions().flat(true).anchor(0.5f, 0.5f).icon(descriptor).position(latlngCow).rotate(0);
        baiduMap.addOverlay(textmarkerOptions);
    }

    /**
     * Same as the other setIdtext, but with caller-supplied text; GetMarkers uses it for each
     * device's nickname.
     */
    private void setIdtext(LatLng latlngCow, String text) { //显示GPS标注
        final View views = LayoutToDrawable(R.layout.popview, text);
        LinearLayout ll = new LinearLayout(Activity_baidu.this);
        ll.addView(views);
        ll.setPadding(0, 0, 0, 240);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(ll);
        OverlayOptions textmarkerOptions = new MarkerOptions().flat(true).anchor(0.5f, 0.5f).icon(descriptor).position(latlngCow).rotate(0);
        baiduMap.addOverlay(textmarkerOptions);
    }

    /**
     * The toast text warns that the distance can't be shown without GPS; the settings screen's
     * result is not read in this class.
     */
    private void openGPSSettings() { //打开位置信息
        Toast.makeText(this, "请开启GPS！否则将不能看到距离", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 0);
    }

    /**
     * Either the fine or the coarse permission is enough.
     */
    private boolean locationGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void getGpsInfo() { //开始获取
        // Nothing happens unless fine or coarse location permission is granted. The last
        // network fix is shown at once, and GPS updates follow at most every 1000 ms or every 3 m.
        if (locationGranted()) {
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                // The upload sends the raw provider coordinates, before transLatLng.
                saveMacLoc(location.getLatitude(), location.getLongitude());
                LatLng origion = new LatLng(location.getLatitude(), location.getLongitude());
                latlngPeo = gpsTool.transLatLng(origion);
                showLocation();
            }
            // The listener registered by an earlier call is removed before a new one replaces it.
            if (listener != null) {
                locationManager.removeUpdates(listener);
            }
            listener = new LocationListener() {

                @Override
                public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

                }

                @Override
                public void onProviderEnabled(String arg0) {

                }

                @Override
                public void onProviderDisabled(String arg0) {
                }

                @Override
                public void onLocationChanged(Location arg0) {
                    // Fixes with a latitude or longitude of exactly 0 are ignored.
                    if (arg0.getLatitude() != 0 && arg0.getLongitude() != 0) {
                        saveMacLoc(arg0.getLatitude(), arg0.getLongitude());
                        LatLng origion = new LatLng(arg0.getLatitude(), arg0.getLongitude());
                        latlngPeo = gpsTool.transLatLng(origion);
                        showLocation();
                    }
                }
            };
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 3, listener);
        }
    }

    /**
     * Looks up the connected network's BSSID with mac/find. Any status other than 200 starts
     * uploading phone positions for it. A "null" BSSID string skips the lookup.
     */
    public void checkMac() {
        //get BSSID
        String mac = getConnectedWifiMacAddress(this);
        if (!mac.equals("null")) {
            wifimac = mac;
            String url = netTool.url_nyzj + "mac/find?wifimac=" + mac;
            VolleyRequest.GetGps(url, "macwifi", new VolleyInterface() {
                @Override
                public void onMySuccess(String result) {
                    Log.i("wifi", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status != 200) {
                            isWifiMac = true;
                            openGPSSettings();
                            getGpsInfo();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onMyError(VolleyError error) {
                    Log.i("mac", error.toString());
                }
            });
        }
    }

    /**
     * get BSSID
     */
    public String getConnectedWifiMacAddress(Context context) {
        // The string "null", not Java null, stands for "no usable address": it is returned when
        // the service is missing, the BSSID is null, or it equals one of the two all-fixed values
        // below.
        String connectedWifiMacAddress = "null";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if(info.getBSSID()!=null)
            {
                Log.i("wifi info",info.getBSSID());
                connectedWifiMacAddress = info.getBSSID();
                if (connectedWifiMacAddress.equals("02:00:00:00:00:00") ||connectedWifiMacAddress.equals("00:00:00:00:00:00")) {
                    connectedWifiMacAddress = "null";
                }
            }
        }
        return connectedWifiMacAddress;
    }

    /**
     * Uploads only when checkMac has flagged the network; the BSSID and coordinates go in the
     * query string of a GET.
     */
    public void saveMacLoc(double lat, double lon) {
        if (isWifiMac) {
            String url = netTool.url_nyzj + "mac/save?wifimac=" + wifimac + "&lat=" + lat + "&lon=" + lon;
            VolleyRequest.GetGps(url, "uploadwifi", new VolleyInterface() {
                @Override
                public void onMySuccess(String result) {
                    Log.i("wifi", result);
                }

                @Override
                public void onMyError(VolleyError error) {
                    Log.i("wifi", error.toString());
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (logic.equals("1")) {
            // Re-registers GPS updates in single-device mode; getGpsInfo removes any earlier
            // listener first.
            getGpsInfo();
        }
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (logic.equals("1")) {
            // getGpsInfo keeps one listener registered at a time, and it is the one removed.
            if (locationManager != null && listener != null) {
                locationManager.removeUpdates(listener);
            }
        }
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing keepPlaying stops the replay thread once its current pass over the track ends.
        if (logic.equals("1")) {
            if (locationManager != null && listener != null) {
                locationManager.removeUpdates(listener);
            }
        }
        super.onDestroy();
        mapView.onDestroy();
        keepPlaying = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with timer.cancel() in onStop, so the countdown only runs while the activity is
        // visible.
        fresh();
    }


    @Override
    protected void onStop() {
        super.onStop();
        timer.cancel();
        // Cancels queued Volley requests by tag, so their callbacks don't run after the activity
        // stops.
        MainApplication.getHttpQueues().cancelAll("OneMarkerGps");
        MainApplication.getHttpQueues().cancelAll("activity_login_getgps");
        MainApplication.getHttpQueues().cancelAll("getHistoryNew");
        MainApplication.getHttpQueues().cancelAll("macwifi");
        MainApplication.getHttpQueues().cancelAll("uploadwifi");
    }

    /**
     * Runs on the main thread (created with the activity), so startHis and the map calls it makes
     * are safe to do here.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) { //处理网络的消息
            switch (msg.what) {
                case 0:
                    // Fetches the next page with the nextTime that GetHistoryTask just advanced.
                    String[] para = new String[]{beanPu.deviceId, nextTime, overTime, "300"};
                    GetHistoryTask getHistoryTask = new GetHistoryTask();
                    getHistoryTask.execute(para);
                    break;
                case 1: //显示在地图上
                    loadPop.dismiss();
                    // netTool converts the gathered raw rows into parallel point and time lists.
                    List<LatLng> latLngList = netTool.getLatLngList(listHis);
                    List<Date> dateList = netTool.getDateTimeList(listHis);
                    startHis(latLngList, dateList);
                    break;
                case 2:
                    loadPop.dismiss();
                    startHis(listLoc, listTime);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * netTool.getHis runs in the background. In the reply, element 0 is the next start time (empty
     * on the last page) and the remaining elements are rows appended to listHis. A null reply
     * shows what has been gathered so far.
     */
    class GetHistoryTask extends AsyncTask<String, Void, List<String>> {

        @Override
        protected void onPostExecute(List<String> list) {
            super.onPostExecute(list);
            if (list != null) {
                Log.i("history", list.get(1));
                for (int i = 1; i < list.size(); i++) {
                    listHis.add(list.get(i));
                }
                if (!list.get(0).equals("")) {
                    nextTime = list.get(0);
                    handlerLoad.sendEmptyMessage(0);
                } else {
                    handlerLoad.sendEmptyMessage(1);
                }
            } else {
                handlerLoad.sendEmptyMessage(1);
            }
        }

        @Override
        protected List<String> doInBackground(String... params) {
            return netTool.getHis(params[0], params[1], params[2], params[3], 1);
        }
    }

    class GetMarkers extends AsyncTask<Void, Void, List<GpsInfo>> {

        @Override
        protected void onPostExecute(List<GpsInfo> gpsInfos) {
            // Finds the farthest pair by comparing every pair, including i with itself, so dis
            // starts at 0. Ties go to the later pair because the comparison uses >=, and the zoom
            // string comes from gpsTool.getZoom for the largest distance.
            double dis = 0;
            String zoom = "16";
            int loc1 = 0;
            int loc2 = 0;
            // An empty list draws nothing and leaves the map uncleared.
            if (gpsInfos.size() != 0) {
                for (int i = 0; i < gpsInfos.size(); i++) {
                    LatLng latLng_i = gpsInfos.get(i).latLng;
                    for (int j = 0; j < gpsInfos.size(); j++) {
                        LatLng latLng_j = gpsInfos.get(j).latLng;
                        double temp = gpsTool.getDistance(latLng_i.latitude, latLng_i.longitude, latLng_j.latitude, latLng_j.longitude);
                        if (temp >= dis) {
                            loc1 = i;
                            loc2 = j;
                            dis = temp;
                            zoom = gpsTool.getZoom(dis);
                        }
                    }
                }
                LatLng center;
                if (gpsInfos.size() > 1) {
                    // Centers on the midpoint of the farthest pair, e.g. (30.0, 120.0) and (30.2,
                    // 120.4) give (30.1, 120.2).
                    double lat_middle = (gpsInfos.get(loc1).latLng.latitude + gpsInfos.get(loc2).latLng.latitude) / 2;
                    double lon_middle = (gpsInfos.get(loc1).latLng.longitude + gpsInfos.get(loc2).latLng.longitude) / 2;
                    center = new LatLng(lat_middle, lon_middle);
                } else {
                    center = new LatLng(gpsInfos.get(0).latLng.latitude, gpsInfos.get(0).latLng.longitude);
                    zoom = "16";
                }
                float zoom_float = Float.parseFloat(zoom);
                MapStatusUpdate center_point = MapStatusUpdateFactory.newLatLngZoom(center, zoom_float);
                baiduMap.clear();
                if (!stopZomm) {
                    try {
                        baiduMap.animateMapStatus(center_point);
                    } catch (Exception e) {
                        Log.i("baidu", e.toString());
                    }
                    stopZomm = true;
                }
                // Several devices get a marker and a padded nickname label each; a single device
                // gets a marker and a plain text overlay, size 36, in the color 0xAAFF3300.
                if (gpsInfos.size() > 1) {
                    List<OverlayOptions> optionsList = new ArrayList<>();
                    for (int i = 0; i < gpsInfos.size(); i++) {
                        OverlayOptions options = new MarkerOptions().position(gpsInfos.get(i).latLng).icon(bitmapDescriptor);
                        optionsList.add(options);
                        setIdtext(gpsInfos.get(i).latLng, gpsInfos.get(i).name);
                    }
                    baiduMap.addOverlays(optionsList);
                } else {
                    OverlayOptions options = new MarkerOptions().position(gpsInfos.get(0).latLng).icon(bitmapDescriptor);
                    baiduMap.addOverlay(options);
                    TextOptions textOptions = new TextOptions().position(gpsInfos.get(0).latLng).text(gpsInfos.get(0).name).fontSize(36).fontColor(0xAAFF3300);
                    baiduMap.addOverlay(textOptions);
                }
            }
        }

        @Override
        protected List<GpsInfo> doInBackground(Void... voids) {
            // Runs off the main thread: it parses the extra, then makes one blocking request per
            // device. Devices whose reply is empty, unparsable or not usable are left out of the
            // result.
            List<GpsBean> mlist = new ArrayList<>();
            List<GpsInfo> gpsInfos = new ArrayList<>();
            String gpslist = baidu.getStringExtra("gpslist");
            try {
                JSONArray gpsArray = new JSONArray(gpslist);
                for (int i = 0; i < gpsArray.length(); i++) {
                    JSONObject jsonObject = gpsArray.getJSONObject(i);
                    GpsBean gpsBean = new GpsBean();
                    gpsBean.gpsId = jsonObject.getString("gpsId");
                    gpsBean.userId = jsonObject.getString("userId");
                    gpsBean.deviceId = jsonObject.getString("deviceId");
                    gpsBean.nickName = jsonObject.getString("nickName");
                    gpsBean.gpsType = jsonObject.getInt("gpsType");
                    mlist.add(gpsBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < mlist.size(); i++) {
                GpsBean bean = mlist.get(i);
                if (bean.gpsType == 0) {  //老post是一样的
                    String url = netTool.url_gps + "message_bcs_getPosition.do?serviceid=" + bean.userId + "&fornew=false&id=" + bean.deviceId;
                    String result = netTool.getGpsString(url);
                    if (result.length() != 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray poss = jsonObject.getJSONArray("poss");
                            JSONArray infos = poss.getJSONArray(0);
                            // Here the first "poss" row needs at least 25 fields, while
                            // OneMarkerGps requires exactly 25.
                            if (infos.length() >= 25) {
                                double lat = infos.getDouble(5);
                                double lon = infos.getDouble(4);
                                LatLng latLng = new LatLng(lat, lon);
                                LatLng latLngBaidu = gpsTool.transLatLng(latLng);
                                GpsInfo gpsInfo = new GpsInfo();
                                gpsInfo.latLng = latLngBaidu;
                                gpsInfo.name = bean.nickName;
                                gpsInfos.add(gpsInfo);
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                } else {   //新型年翼智点
                    String url = netTool.url_nyzj + "status/find?serverId=" + bean.userId;
                    String result = netTool.getGpsString(url);
                    Log.i("gps:", result);
                    if (result.length() != 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("status");
                            if (code == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                double lat = data.getDouble("latitude");
                                double lon = data.getDouble("longitude");
                                LatLng latLng = new LatLng(lat, lon);
                                LatLng latLngBaidu = gpsTool.transLatLng(latLng);
                                GpsInfo gpsInfo = new GpsInfo();
                                gpsInfo.latLng = latLngBaidu;
                                gpsInfo.name = bean.nickName;
                                gpsInfos.add(gpsInfo);
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
            return gpsInfos;
        }
    }

    /**
     * One device ready to draw: its position after transLatLng and its nickname as the label.
     */
    class GpsInfo {
        LatLng latLng;
        String name;
    }
}
