/*
 * Drives the home screen's tracker tab and the map, fence and history screens under Robolectric,
 * with StubServer answering the app's requests. Each test first calls openTab, which clears and
 * seeds the "gpsinfo" preferences, builds Activity_home and opens the tracker tab; the controller,
 * home and grid fields it fills are what tile, tap and the assertions read. A tap on a grid tile
 * only queues an Intent, so a test builds the started screen itself from that Intent. Expected
 * values come from StubServer.data, the shared preferences and the "emit" lines logged under tag
 * "RCTDeviceEventEmitter".
 */
package com.telmefen.nyzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.telmefen.nyzj.Activity.Activity_home;
import com.telmefen.nyzj.GPS.Activity_baidu;
import com.telmefen.nyzj.GPS.Activity_fenceBaidu;
import com.telmefen.nyzj.GPS.Activity_google;
import com.telmefen.nyzj.GPS.GpsTool;
import com.telmefen.nyzj.GPS.activity_fenceGoogle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import nyzjstub.StubServer;

/** The tracker tab and the map screens: J31, J33-J37. Trackers are the seed's (stand-in server "trackers" and "map"). */
@RunWith(RobolectricTestRunner.class)
public class TrkMapTest {
    // stored offline, so "(运动)" on its tile shows that the tab's refresh (and its position) has come
    private static final String COW = "{gpsId:51230001,password:111111,rId:700101,deviceId:880001,nickName:大黄牛,status:3,battery:0,gsm:0,gps:0}";
    /**
     * Second seeded tracker; in the first test it is the one outside the fence, so its tile is the
     * one expected to show "(警告)".
     */
    private static final String SHEEP = "{gpsId:86320001,password:333333,rId:900201,deviceId:990001,nickName:头羊,status:1,battery:0,gsm:0,gps:0}";
    /**
     * Fence of radius 100 centred on 40.8421,111.749, the same point the Baidu test expects for
     * the cow's seeded position, so the cow is at the centre and only the sheep can raise the
     * leave-fence alarm.
     */
    private static final String COW_FENCE = "{radius:100,lat:40.8421,lng:111.749}";
    /**
     * Filled by openTab; tests later call pause/resume or destroy on it so the tab reloads from
     * preferences or shuts down.
     */
    private ActivityController<Activity_home> controller;
    private FragmentActivity home;
    private GridView grid;

    /**
     * Runs before every test, so each test begins with a TestSupport.startServer call.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private SharedPreferences prefs() {
        // The same "gpsinfo" file whose "gpslist", "map", "fence" and "sound" keys the tests seed
        // and later assert on.
        return RuntimeEnvironment.getApplication().getSharedPreferences("gpsinfo", Context.MODE_PRIVATE);
    }

    /** Opens the home's tracker tab with this stored list, map choice, fence and sound. */
    private void openTab(String gpslist, String map, String fence, String sound) {
        // clear() comes first so keys left by an earlier test can't leak in; "no trackers" and "no
        // fence" are written as the literal string "null".
        prefs().edit().clear().putString("gpslist", gpslist).putString("map", map).putString("fence", fence)
                .putString("sound", sound).commit();
        // setup() takes the activity through create, start and resume; the tab click then adds the
        // grid, which is why the next line waits for it instead of reading it at once.
        controller = Robolectric.buildActivity(Activity_home.class).setup();
        home = controller.get();
        home.findViewById(R.id.home_tab_locat).performClick();
        TestSupport.waitUntil(() -> home.findViewById(R.id.id_gps_gridview) != null);
        grid = home.findViewById(R.id.id_gps_gridview);
    }

    private String tile(int position) {
        // A null convertView makes the adapter build a fresh tile, so the text matches the
        // adapter's current data; the texts are joined with spaces so that contains() checks work.
        return String.join(" ", TestSupport.visibleTexts(grid.getAdapter().getView(position, null, grid)));
    }

    /** Taps the tile and returns the screen it starts. */
    private Intent tap(int position) {
        // The position is passed as the item id too; getNextStartedActivity pops the next queued
        // Intent and returns null when the tap started nothing.
        grid.performItemClick(null, position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    private static List<Overlay> overlays(Activity activity) {
        return ((MapView) activity.findViewById(R.id.id_baidumap_mapview)).getMap().getOverlays();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Matches on a prefix, so any logged event whose name begins with the given one also counts.
     */
    private static boolean emitted(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RCTDeviceEventEmitter")) {
            if (item.msg.startsWith("emit " + event)) {
                return true;
            }
        }
        return false;
    }

    /** J31: tiles with the platform's status and notice, the 15 s countdown, sound and fence switches, an out-of-fence tracker raising the alarm, deleting a tracker, the map choice. */
    @Test
    public void trackerTabShowsStatusRaisesTheFenceAlarmAndKeepsChanges() throws Exception {
        // Sound "1" and a stored fence make the notification tile and the fence tile show their on
        // states.
        openTab("[" + COW + "," + SHEEP + "]", "baidu", COW_FENCE, "1");
        String notice = StubServer.data.getJSONObject("trackers").getString("warn");
        // All three conditions must hold together: the sheep's warning, the cow's refreshed
        // position and the server's "warn" notice on the tab.
        TestSupport.waitUntil(() -> tile(1).contains("(警告)") && tile(0).contains("(运动)")
                && notice.equals(text(home, R.id.id_textview_warn)));
        // The control tiles come right after the tracker tiles: with two trackers the notification
        // tile is 3 and the fence tile is 4; with one tracker the fence tile moves to 3, and with
        // none to 2.
        assertEquals("关闭通知", tile(3));
        assertEquals("删除围栏", tile(4));
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The sheep left the fence, so notification id 0 carries its name and the vibrator runs.
        assertEquals("头羊已经离开电子围栅", shadowOf(notifications).getNotification(0).extras.getCharSequence("android.text").toString());
        assertTrue(shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Only a range is checked, because the countdown may already have ticked down from 15.
        int countdown = Integer.parseInt(text(home, R.id.id_textview_fresh));
        assertTrue(countdown >= 1 && countdown <= 15);

        // Each tap flips the tile's label; turning the fence off also replaces the notice with the
        // no-fence message.
        grid.performItemClick(null, 3, 3);
        assertEquals("开启通知", tile(3));
        grid.performItemClick(null, 4, 4);
        assertEquals("添加围栏", tile(4));
        assertEquals("您尚未设置电子围栏", text(home, R.id.id_textview_warn));
        // A long press on tile 1 only asks for confirmation; the dialog's positive button deletes
        // the sheep.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> !tile(1).contains("头羊"));
        // pause/resume reloads the tab, so with one tracker left tile 3 is now the fence tile and
        // still reads "添加围栏".
        home.findViewById(R.id.id_checkbox_google).performClick();
        controller.pause().resume();
        assertEquals("添加围栏", tile(3));
        String stored = prefs().getString("gpslist", "");
        assertTrue(stored.contains("880001") && !stored.contains("990001"));
        assertEquals("google", prefs().getString("map", ""));
        // "0" because the notification tile was turned off earlier in this test.
        assertEquals("0", prefs().getString("sound", ""));

        // the home closes: the countdown stops with the tab's view
        TextView countdownView = home.findViewById(R.id.id_textview_fresh);
        // destroy drops the tab's view; the countdown TextView was taken beforehand so it can
        // still be read.
        controller.pause().stop().destroy();
        // A condition that is already true returns at once; it is called here, and again after the
        // sleep, so that pending work has a chance to run before the text is read.
        TestSupport.waitUntil(() -> true);
        String left = countdownView.getText().toString();
        // The test waits 1.5 s of real time; the text must not change in that time, which shows no
        // update reached the view after destroy.
        Thread.sleep(1500);
        TestSupport.waitUntil(() -> true);
        assertEquals(left, countdownView.getText().toString());
    }

    /** J31: adding a fence, or showing all, with no tracker yet. */
    @Test
    public void fenceWithNoTrackerYetIsRefused() {
        // With no tracker, tile 2 is the fence tile; the test expects a toast and no started
        // screen.
        openTab("null", "baidu", "null", "0");
        ShadowToast.reset();
        grid.performItemClick(null, 2, 2);
        assertEquals("您尚未添加设备", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    /** J33: one tracker on the Baidu map: position, address, speed, direction, live refresh, map type, distance to the phone (after the permission). */
    @Test
    public void oneTrackerOnTheBaiduMap() {
        // The phone's network fix, used by the map screen for the distance to the tracker.
        TestSupport.giveFix(LocationManager.NETWORK_PROVIDER, 40.8400, 111.7450);
        openTab("[" + COW + "]", "baidu", "null", "0");
        TestSupport.waitUntil(() -> tile(0).contains("(运动)"));
        Intent intent = tap(0);
        assertEquals(Activity_baidu.class.getName(), intent.getComponent().getClassName());

        LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // Records how many location listeners already exist, so that after the map screen pauses
        // the count must be back to this number.
        int listening = shadowOf(locations).getLocationUpdateListeners().size();
        ActivityController<Activity_baidu> mapScreen = Robolectric.buildActivity(Activity_baidu.class, intent).setup();
        Activity map = mapScreen.get();
        // a fresh install: the screen asks for the location permission, and goes on once it is granted
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        assertTrue(List.of(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The results array has two entries; only the first is granted, and the screen still goes
        // on with fine location granted.
        map.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Speed and address arrive separately, so the wait needs both before the full address is
        // checked.
        TestSupport.waitUntil(() -> text(map, R.id.id_tv_speed).endsWith("km/h") && text(map, R.id.id_tv_address).contains("赛罕区"));
        assertEquals("地址：内蒙古自治区呼和浩特市赛罕区大学东路,农业大学试验牧场附近", text(map, R.id.id_tv_address));
        assertFalse(text(map, R.id.id_tv_time).isEmpty());
        // heading 129°: 39° south of east
        assertEquals("东偏南39°", text(map, R.id.id_tv_rangle));
        TestSupport.waitUntil(() -> text(map, R.id.id_tv_distance).endsWith("米"));
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.id_baidumap_mapview)).getMap();
        // the tracker's seeded position now, drawn in BD-09
        LatLng now = GpsTool.transLatLng(new LatLng(40.8421, 111.7490));
        assertEquals(now.latitude, baiduMap.getMapStatus().target.latitude, 0.00001);
        assertEquals(now.longitude, baiduMap.getMapStatus().target.longitude, 0.00001);
        // Satellite is the screen's starting type; unchecking the switch turns it to the normal
        // type.
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, baiduMap.getMapType());
        ((Switch) map.findViewById(R.id.id_baidu_swich)).setChecked(false);
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, baiduMap.getMapType());

        // measuring the distance again, then leaving: no location listener is left running
        map.findViewById(R.id.id_tv_distance).performClick();
        mapScreen.pause();
        assertEquals(listening, shadowOf(locations).getLocationUpdateListeners().size());
    }

    /** J34: all trackers on the Baidu map, one marker and label each. */
    @Test
    public void allTrackersOnTheBaiduMap() {
        openTab("[" + COW + "," + SHEEP + "]", "baidu", "null", "0");
        // Tile 7 is the show-all tile when two trackers are stored.
        Intent intent = tap(7);
        Activity map = Robolectric.buildActivity(Activity_baidu.class, intent).setup().get();
        // 4 overlays = one marker and one text label for each of the two trackers.
        TestSupport.waitUntil(() -> overlays(map).size() == 4);
        int markers = 0;
        StringBuilder labels = new StringBuilder();
        for (Overlay overlay : overlays(map)) {
            Marker marker = (Marker) overlay;
            // A label is a marker whose icon holds a view; a plain position marker's icon holds
            // none.
            if (marker.getPosition() != null && ((com.baidu.mapapi.map.MarkerOptions) marker.options).icon.view == null) {
                markers++;
            } else {
                labels.append(TestSupport.visibleTexts(((com.baidu.mapapi.map.MarkerOptions) marker.options).icon.view));
            }
        }
        assertEquals(2, markers);
        assertTrue(labels.toString().contains("大黄牛") && labels.toString().contains("头羊"));
        // In show-all mode the single-tracker detail panel stays hidden.
        assertEquals(View.GONE, map.findViewById(R.id.id_rl_topdetail).getVisibility());
    }

    /** J35: history of the newer platform's tracker: refused when the start is after the end, then the track plays to its end. */
    @Test
    public void historyTrackQueryAndPlayback() {
        openTab("[" + SHEEP + "]", "baidu", "null", "0");
        Activity map = Robolectric.buildActivity(Activity_baidu.class, tap(0)).setup().get();
        TestSupport.waitUntil(() -> text(map, R.id.id_tv_speed).endsWith("km/h"));
        map.findViewById(R.id.id_imageview_his).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.id_layout_his).getVisibility());
        ((TextView) map.findViewById(R.id.id_textview_time1)).setText("23:00:00");
        ((TextView) map.findViewById(R.id.id_textview_time2)).setText("01:00:00");
        map.findViewById(R.id.id_button_his).performClick();
        assertEquals("开始时间不能大于或等于结束时间", ShadowToast.getTextOfLatestToast());

        // 86400000 ms is one day; the query then spans yesterday from 00:00:00 to 23:59:00.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        ((TextView) map.findViewById(R.id.id_textview_date1)).setText(yesterday);
        ((TextView) map.findViewById(R.id.id_textview_time1)).setText("00:00:00");
        ((TextView) map.findViewById(R.id.id_textview_time2)).setText("23:59:00");
        map.findViewById(R.id.id_button_his).performClick();
        SeekBar seekBar = map.findViewById(R.id.id_moveseekbar);
        TestSupport.waitUntil(() -> map.findViewById(R.id.layout_moving).getVisibility() == View.VISIBLE);
        int points = 0;
        // If more than one polyline were present, the last one found would decide the count.
        for (Overlay overlay : overlays(map)) {
            if (overlay.options instanceof PolylineOptions) {
                points = ((PolylineOptions) overlay.options).points.size();
            }
        }
        // 10 track points give a seek bar from 0 to 9, and playback ends when progress reaches 9,
        // the last point.
        assertEquals(10, points);
        assertEquals(9, seekBar.getMax());
        TestSupport.waitUntil(() -> seekBar.getProgress() == 9);
    }

    /** J36: the fence editor opens at the first tracker, saves a 200 m fence (event "Fence"), and the tab runs it. */
    @Test
    public void baiduFenceEditorSavesTheFenceTheTabUses() throws Exception {
        openTab("[" + COW + "]", "baidu", "null", "0");
        TestSupport.waitUntil(() -> tile(0).contains("(运动)"));
        // With one tracker the fence tile is 3 and it opens the Baidu fence editor.
        Intent intent = tap(3);
        assertEquals(Activity_fenceBaidu.class.getName(), intent.getComponent().getClassName());
        Activity fence = Robolectric.buildActivity(Activity_fenceBaidu.class, intent).setup().get();
        // One tap on plus gives the 200 m radius saved below.
        fence.findViewById(R.id.id_imageview_plus).performClick();
        fence.findViewById(R.id.id_textview_submit).performClick();
        assertEquals("电子围栏保存成功", ShadowToast.getTextOfLatestToast());
        // Finishing and the "Fence" event can come later than the toast, so both are waited for.
        TestSupport.waitUntil(() -> fence.isFinishing() && emitted("Fence"));
        JSONObject stored = new JSONObject(prefs().getString("fence", ""));
        assertEquals(200, stored.getInt("radius"));
        // The saved centre equals the tracker's seeded position, so the editor opens at the first
        // tracker.
        assertEquals(40.8421, stored.getDouble("lat"), 0.0001);
        assertEquals(111.7490, stored.getDouble("lng"), 0.0001);

        // The resume reloads the stored fence, so the tab reports the fence running and offers to
        // delete it.
        controller.pause().resume();
        assertEquals("电子围栏运行中", text(home, R.id.id_textview_warn));
        assertEquals("删除围栏", tile(3));
    }

    /** J37: the Google map screens: one tracker, all trackers, and the fence for the first tracker. */
    @Test
    @Config(qualifiers = "de-rDE") // a phone that writes decimals with a comma
    public void googleMapScreens() throws Exception {
        // The map choice is "google", so taps start the WebView screens instead of the Baidu ones.
        openTab("[" + COW + "," + SHEEP + "]", "google", "null", "0");
        TestSupport.waitUntil(() -> tile(0).contains("(运动)"));
        Activity one = Robolectric.buildActivity(Activity_google.class, tap(0)).setup().get();
        WebView page = one.findViewById(R.id.id_google_webview);
        TestSupport.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        // A single tracker loads the bundled page with zoom 15 and radius 0.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/googlemap.html?zoom=15&radius=0&points="));

        Activity all = Robolectric.buildActivity(Activity_google.class, tap(7)).setup().get();
        WebView allPage = all.findViewById(R.id.id_google_webview);
        TestSupport.waitUntil(() -> shadowOf(allPage).getLastLoadedUrl() != null);
        // Decoded first so the Chinese names can be found; "{lat:40.84" with a dot shows the
        // coordinates are not written with the German decimal comma.
        String url = android.net.Uri.decode(shadowOf(allPage).getLastLoadedUrl());
        assertTrue(url.contains("大黄牛") && url.contains("头羊") && url.contains("{lat:40.84"));

        // With two trackers the fence tile is 4 and, with the Google map chosen, it opens
        // activity_fenceGoogle.
        Intent intent = tap(4);
        assertEquals(activity_fenceGoogle.class.getName(), intent.getComponent().getClassName());
        Activity fence = Robolectric.buildActivity(activity_fenceGoogle.class, intent).setup().get();
        WebView fencePage = fence.findViewById(R.id.id_google_webview);
        TestSupport.waitUntil(() -> shadowOf(fencePage).getLastLoadedUrl() != null);
        fence.findViewById(R.id.id_imageview_plus).performClick();
        assertEquals("半径 200 米", text(fence, R.id.id_textview_radius));
        fence.findViewById(R.id.id_textview_submit).performClick();
        // Unlike the Baidu editor this is checked at once after submit, with no wait.
        assertTrue(fence.isFinishing() && emitted("Fence"));
        assertEquals(200, new JSONObject(prefs().getString("fence", "")).getInt("radius"));
    }
}
