/*
 * Lets the user place a circular fence on a Baidu map around one device and save it. onCreate
 * reads the device list from the launching intent, centers the map on the first device and draws a
 * circle there. After that, every map move redraws the circle at the map center. The plus and
 * minus icons and the seek bar change the radius in 100 m steps, zooming out when the circle is
 * wider than the screen. Submitting converts the center to WGS-84, stores the fence through
 * GpsTool, sends it to the React Native side and closes the screen.
 */
package com.telmefen.nyzj.GPS;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.React.MainApplication;
import com.telmefen.nyzj.Util.UtilTool;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_fenceBaidu extends Activity {

    private ImageView imageView_back, imageView_plus, imageView_minus, imageView_his;
    private TextView textView_fresh, textView_submit, tvDate1, tvDate2, tvTime1, tvTime2, tv_distance, tv_time;
    private RelativeLayout rl_topdetail;
    private Button button_showhis;
    private LinearLayout layout_his, layout_fence;
    private SeekBar mSeekBar;

    /**
     * Fence radius in meters, kept a multiple of 100. The plus and minus buttons hold it between
     * 100 and 5000, and it also drives the seek bar position and the circle label.
     */
    private int radius = 100;
    private int delay = 0;
    private int period = 1000;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Map coordinates of the screen's four corners, filled by initLatLng; the seek bar uses the
     * two top ones to measure the visible width.
     */
    private LatLng leftup,leftdown,rigthup,rightdowm;
    private UtilTool utilTool = new UtilTool();
    private Switch aSwitch;
    private boolean isFence = false;
    private boolean isHis = false;

    private BaiduMap baiduMap;
    private BitmapDescriptor bitmapDescriptor;

    private String text;
    private LocationManager locationManager;
    private BitmapDescriptor bitmapDescriptorPeo;
    private boolean stopZomm = false;


    /**
     * Center of the fence as last drawn. addCircle overwrites it on each redraw, and submit saves
     * whatever it holds.
     */
    private LatLng cenLatLng;
    /**
     * Zoom level, lowered by one step whenever the seek bar makes the circle wider than the
     * visible map.
     */
    private float zoomFence = 16f;
    private MapStatusUpdate center;
    private MapView mapView = null;


    private String serviceID, deviceID, gpsID, userID;
    private int second = 15;

    private NetTool netTool = new NetTool();
    private GpsTool gpsTool = new GpsTool();
    private Intent baidu;
    private LatLng latlngPeo = new LatLng(0.0, 0.0);
    private LatLng latlngCow = new LatLng(0.0, 0.0);
    private int isNew = 1;
    private String logic = "1";
    private float zoom = 18.0f;
    private boolean isFirst = true;

    /**
     * Views must be bound and listeners set before getFromInent, because setFence draws overlays
     * and registers the map listener on them. The final read of the map target can run while the
     * centering animation is still under way; the status-change callbacks later move cenLatLng to
     * where the map actually settles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidumap);
        initView();
        initEvent();

        baidu = getIntent();
        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.cow);
        bitmapDescriptorPeo = BitmapDescriptorFactory.fromResource(R.drawable.dot);


        getFromInent();

        MapStatus status = mapView.getMap().getMapStatus();
        cenLatLng = status.target;


    }


    private void initView() {


        mapView = (MapView) findViewById(R.id.id_baidumap_mapview);
        imageView_back = (ImageView) findViewById(R.id.id_back);

        // Satellite imagery is the starting map type; the switch below swaps between it and the
        // normal map.
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);

        aSwitch = (Switch) findViewById(R.id.id_baidu_swich);
        textView_fresh = (TextView) findViewById(R.id.id_baidu_test);
        // The refresh label, history icon and detail panel are hidden here so only the fence
        // controls are on screen.
        textView_fresh.setVisibility(View.GONE);


        imageView_his = (ImageView) findViewById(R.id.id_imageview_his);
        imageView_his.setVisibility(View.GONE);

        mSeekBar = (SeekBar) findViewById(R.id.id_seekbar);
        imageView_plus = (ImageView) findViewById(R.id.id_imageview_plus);
        imageView_minus = (ImageView) findViewById(R.id.id_imageview_minus);
        textView_submit = (TextView) findViewById(R.id.id_textview_submit);
        layout_fence = (LinearLayout) findViewById(R.id.layout_fence);


        tv_distance = (TextView) findViewById(R.id.id_tv_distance);
        tv_time = (TextView) findViewById(R.id.id_tv_time);
        rl_topdetail = (RelativeLayout) findViewById(R.id.id_rl_topdetail);
        tv_time.setVisibility(View.GONE);
        tv_distance.setVisibility(View.GONE);
        rl_topdetail.setVisibility(View.GONE);


    }


    private void initEvent() {

        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        layout_fence.setVisibility(View.VISIBLE);


        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                } else {

                    baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

                }
            }
        });


        imageView_his.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHis) {
                    layout_his.setVisibility(View.GONE);
                    isHis = false;
                    tv_time.setVisibility(View.VISIBLE);
                } else {
                    layout_his.setVisibility(View.VISIBLE);
                    isHis = true;
                    tv_time.setVisibility(View.GONE);
                }

            }
        });


        imageView_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adds 100 m while the radius is below 5000, so 4900 becomes 5000 and further taps
                // do nothing. The map is cleared first because addCircle only adds overlays and
                // would otherwise stack circles.
                if (radius < 5000) {
                    mapView.getMap().clear();
                    radius = radius + 100;


                    addCircle(cenLatLng, radius);

                    // Moving the seek bar fires onProgressChanged, which redraws the circle once
                    // more and may zoom out to keep it on screen.
                    mSeekBar.setProgress(radius);

                }


            }
        });

        imageView_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subtracts 100 m while the radius is above 100, so the radius never drops below
                // 100.
                if (radius > 100) {
                    mapView.getMap().clear();
                    radius = radius - 100;


                    addCircle(cenLatLng, radius);

                    mSeekBar.setProgress(radius);
                }

            }
        });



        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Integer division rounds the progress down to whole hundreds, e.g. progress 350
                // gives radius 300. A progress below 100 gives 0 until the touch ends and
                // onStopTrackingTouch raises it to 100.
                int hundreds= seekBar.getProgress()/100;
                radius= hundreds*100;
                mapView.getMap().clear();
                // Corners are recomputed so the check below uses the current viewport. dis is what
                // gpsTool.getDistance returns for the two top corners, that is, the span across
                // the top edge of the screen.
                initLatLng();
                double dis= gpsTool.getDistance(leftup.latitude,leftup.longitude,rigthup.latitude,rigthup.longitude);
                double diameter= radius*2;
                Log.i("zoomFence",zoomFence+" "+dis+" "+diameter);
                // When the diameter exceeds that span, the map zooms out one level, e.g. from 16
                // to 15, unless the result would be 1 or lower. Only one level is dropped per
                // progress change.
                if (diameter>dis){

                    MapStatus mapStatus=baiduMap.getMapStatus();
                    zoomFence= mapStatus.zoom-1;

                    if(zoomFence>1){
                        LatLng latLng=mapStatus.target;
                        MapStatusUpdate center = MapStatusUpdateFactory.newLatLngZoom(latLng, zoomFence);
                        // Once setFence has run, setMapStatus also fires the map status callbacks,
                        // which redraw the circle at the map center.
                        baiduMap.setMapStatus(center);
                    }


                }
                addCircle(cenLatLng,radius);


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Snaps the bar to a whole hundred with a floor of 100, e.g. 1260 becomes 1200 and
                // 40 becomes 100. Any resulting change re-runs onProgressChanged with the snapped
                // value.
                int progress= seekBar.getProgress()/100;
                if (progress == 0) progress = 1;
                mSeekBar.setProgress(progress * 100);


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress= seekBar.getProgress()/100;
                if (progress == 0) progress = 1;
                mSeekBar.setProgress(progress * 100);
            }
        });

        textView_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                utilTool.toast("电子围栏保存成功");


                // The circle was drawn in the map's BD-09 coordinates, so the center is converted
                // to WGS-84 before it is stored and sent.
                Gps gps= PositionUtil.bd09_To_Gps84(cenLatLng.latitude,cenLatLng.longitude);
                gpsTool.storeFence(radius, gps.getWgLat(), gps.getWgLon());

                sendToRn(radius,gps.getWgLat(),gps.getWgLon());


            }
        });
    }


    /**
     * Waits 500 ms on a new thread, then emits a "Fence" event with radius, latitude, longitude
     * and type 0 through the React Native module and closes the activity. An interrupted sleep is
     * only logged, so the event is still sent.
     */
    private void sendToRn(final int radius, final double lat, final double lon) {

        new Thread() {
            @Override
            public void run() {

                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                WritableMap writableMap = new WritableNativeMap();
                writableMap.putInt("radius", radius);
                writableMap.putDouble("lat", lat);
                writableMap.putDouble("lon", lon);
                writableMap.putInt("type", 0);
                MainApplication.transMissonPackage.transMissonMoudle.sendRn("Fence", writableMap);
                finish();

            }
        }.start();
    }


    /**
     * Reads the "gpslist" extra as a JSON array and uses only its first entry. An empty array
     * leaves the map at its default view with no fence. A missing or mistyped key throws
     * JSONException, which is only printed, so fields read before it keep their values and
     * setFence is not called.
     */
    private void getFromInent() {

        String gpslist = baidu.getStringExtra("gpslist");

        try {
            JSONArray array = new JSONArray(gpslist);
            if (array.length() > 0) {
                logic = "1";

                JSONObject jsonObject = array.getJSONObject(0);
                serviceID = jsonObject.getString("userId");
                deviceID = jsonObject.getString("deviceId");
                gpsID = jsonObject.getString("gpsId");
                text = jsonObject.getString("nickName");
                isNew = jsonObject.getInt("isNew");
                double lat= jsonObject.getDouble("lat");
                double lon= jsonObject.getDouble("lon");
                setFence(lat,lon);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Once setFence sets this, every map status callback redraws the circle at the new map center,
     * so panning the map moves the fence.
     */
    private boolean followCenter = false;

    /**
     * The device position goes through GpsTool.transLatLng before use, and the map animates to it
     * at zoom 18.
     */
    private void setFence(final double lat, final double lon) {



        followCenter=true;
        LatLng point=GpsTool.transLatLng(new LatLng(lat, lon));
        latlngCow=point;
        center = MapStatusUpdateFactory.newLatLngZoom(point, zoom);
        baiduMap.animateMapStatus(center);
        layout_fence.setVisibility(View.VISIBLE);
        mapView.getMap().clear();
        // The target is read right after animateMapStatus starts, so it can still be the old
        // center. The callbacks registered below redraw the circle at the map's real center as it
        // moves.
        MapStatus status = mapView.getMap().getMapStatus();
        cenLatLng = status.target;

        addCircle(status.target, 100);
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                if (followCenter) {
                    mapView.getMap().clear();
                    LatLng mCenterLatLng = mapStatus.target;
                    addCircle(mCenterLatLng, radius);
                }

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

                if (followCenter) {
                    mapView.getMap().clear();
                    LatLng mCenterLatLng = mapStatus.target;
                    addCircle(mCenterLatLng, radius);
                }

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

                if (followCenter) {
                    mapView.getMap().clear();
                    LatLng mCenterLatLng = mapStatus.target;
                    addCircle(mCenterLatLng, radius);
                    // Only the finish callback refreshes the corner coordinates, so the seek bar's
                    // width check uses the settled viewport.
                    initLatLng();
                }

            }
        });

    }


    /**
     * 为地图添加圆圈
     */
    private void addCircle(LatLng latLng, int radius) {

        // Storing the drawn center here is what lets the buttons, the seek bar and submit reuse
        // the center the map last moved to.
        cenLatLng = latLng;

        OverlayOptions ooCircle = new CircleOptions().fillColor(0x384D73B3)
                .center(latLng).stroke(new Stroke(4, 0xAA32CD99)).radius(radius);
        baiduMap.addOverlay(ooCircle);




        // The label sits at the circle's center and repeats the radius in meters.
        String text = "半径 " + radius + " 米";
        OverlayOptions ooText = new TextOptions().bgColor(0x4032CD32)
                .fontSize(42).fontColor(0xAAFF0000).text(text).rotate(0).position(latLng);
        baiduMap.addOverlay(ooText);


    }


    /**
     * Projects the four screen corners to map coordinates: 1 is top-left, 2 bottom-left, 3
     * top-right and 4 bottom-right.
     */
    private void initLatLng(){
        leftup=getSite(1);
        leftdown=getSite(2);
        rigthup=getSite(3);
        rightdowm=getSite(4);
    }

    private LatLng getSite(int type){

        WindowManager wm = this.getWindowManager();

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // The corners come from the full display size rather than the MapView's own bounds. A type
        // outside 1 to 4 leaves the point at (0, 0), the top-left corner.
        int width = outMetrics.widthPixels;

        int height = outMetrics.heightPixels;

        Point pt=new Point();

        if(type==1){
            pt.x=0;
            pt.y=0;
        }

        if(type==2){
            pt.x=0;
            pt.y=height;
        }

        if(type==3){
            pt.x=width;
            pt.y=0;
        }

        if(type==4){
            pt.x=width;
            pt.y=height;
            Log.i("pt",width+" "+height);
        }
        return baiduMap.getProjection().fromScreenLocation(pt);
    }


    @Override
    public void onResume() {
        super.onResume();

        if (logic.equals("1")) {

        }

        // The MapView must be told about resume, pause and destroy, which is why each lifecycle
        // method forwards to it.
        mapView.onResume();

    }


    @Override
    public void onPause() {
        super.onPause();

        if (logic.equals("1")) {

        }
        mapView.onPause();

    }


    @Override
    protected void onDestroy() {
        if (logic.equals("1")) {

        }

        super.onDestroy();
        mapView.onDestroy();

    }

    class GpsInfo {
        LatLng latLng;
        String name;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels requests on the shared HTTP queue that carry these three tags whenever the
        // screen stops.
        MainApplication.getHttpQueues().cancelAll("OneMarkerGps");
        MainApplication.getHttpQueues().cancelAll("activity_login_getgps");
        MainApplication.getHttpQueues().cancelAll("getHistoryNew");
    }



}
