/*
 * Drives the add-tracker screen and the tracker settings screens, with StubServer answering the
 * app's requests. The settings tests store trackers through GpsTool the same way the add-tracker
 * screen does, start each screen from the menu's tab with the Intent the menu sends, press submit
 * and wait for the toast. The commands the app sends are then read back as the last entry of the
 * server's "trackers.commands" array, and account and device changes are read from StubServer.data
 * under its lock.
 */
package com.telmefen.nyzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.telmefen.nyzj.GPS.Activity_about;
import com.telmefen.nyzj.GPS.Activity_gpslogin;
import com.telmefen.nyzj.GPS.Activity_help;
import com.telmefen.nyzj.GPS.Activity_sendM;
import com.telmefen.nyzj.GPS.Activity_setGps;
import com.telmefen.nyzj.GPS.Activity_setInter;
import com.telmefen.nyzj.GPS.Activity_setPass;
import com.telmefen.nyzj.GPS.Activity_sleep;
import com.telmefen.nyzj.GPS.GpsBean;
import com.telmefen.nyzj.GPS.GpsTool;
import com.telmefen.nyzj.Util.UtilTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import nyzjstub.StubServer;

/** The tracker settings area: add a tracker (J32) and the settings screens (J38). */
@RunWith(RobolectricTestRunner.class)
public class TrkSetTest {

    /**
     * Runs before every test, so each test begins with a TestSupport.startServer call.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The toast is reset before the click so a toast from an earlier step can't satisfy the wait;
     * only an exact match ends it.
     */
    private static void toastAfterClick(Activity activity, int id, String toast) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        TestSupport.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static JSONObject lastCommand() throws Exception {
        // The read holds the lock on StubServer.data, as the other reads of it in this file do.
        synchronized (StubServer.data) {
            JSONArray commands = StubServer.data.getJSONObject("trackers").getJSONArray("commands");
            // The newest command is the last element; with no commands at all, index -1 makes
            // getJSONObject throw.
            return commands.getJSONObject(commands.length() - 1);
        }
    }

    /** Stores trackers as the add-tracker screen does. */
    private static void storeTrackers(String... idNickUserDevice) {
        // Arguments come in groups of four: id, nickname, user id, device id; for example eight
        // arguments store two trackers, and a count that isn't a multiple of four fails with an
        // index error.
        for (int i = 0; i < idNickUserDevice.length; i += 4) {
            GpsBean bean = new GpsBean();
            bean.gpsId = idNickUserDevice[i];
            bean.password = "0";
            bean.nickName = idNickUserDevice[i + 1];
            bean.userId = idNickUserDevice[i + 2];
            bean.deviceId = idNickUserDevice[i + 3];
            // transToJson turns the bean into JSON and addGps stores it; the password is always
            // "0" here.
            GpsTool gpsTool = new GpsTool();
            gpsTool.addGps(gpsTool.transToJson(bean));
        }
    }

    /** Opens a tab of the settings menu and starts the screen it asks for, with the extras it passes. */
    private static Activity openTab(int tab, Class<? extends Activity> expected) {
        // Built afresh on each call, so the started screen reads whatever tracker list is stored
        // at that moment.
        Activity_setGps menu = Robolectric.buildActivity(Activity_setGps.class).setup().get();
        menu.findViewById(tab).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** J32: a wrong password is refused; the right one stores the tracker and syncs the list to the account. */
    @Test
    public void addTrackerStoresItAndSyncsTheAccount() throws Exception {
        // The account is later looked up under "13800000001" to check the sync.
        TestSupport.signIn("1");
        Activity_gpslogin login = Robolectric.buildActivity(Activity_gpslogin.class).setup().get();
        type(login, R.id.id_edittext_count, "51230001");
        type(login, R.id.id_edittext_pass, "999999");
        toastAfterClick(login, R.id.id_button_submit, "请检查账号及密码是否正确");
        // After the refusal the stored list is still the literal "null".
        assertEquals("null", login.getSharedPreferences("gpsinfo", Context.MODE_PRIVATE).getString("gpslist", "null"));

        type(login, R.id.id_edittext_pass, "011111");
        toastAfterClick(login, R.id.id_button_submit, "登录成功");
        assertTrue(login.isFinishing());
        JSONObject stored = new JSONArray(login.getSharedPreferences("gpsinfo", Context.MODE_PRIVATE).getString("gpslist", "")).getJSONObject(0);
        // Nickname, rId and deviceId are not typed in; they come back from the server with the
        // accepted login, while the password is the one typed.
        assertEquals("ID0001", stored.getString("nickName"));
        assertEquals("011111", stored.getString("password"));
        assertEquals("700101", stored.getString("rId"));
        assertEquals("880001", stored.getString("deviceId"));
        // Syncing the account happens after the screen finishes, so the test waits for the
        // server's account record to list the device.
        TestSupport.waitUntil(() -> {
            synchronized (StubServer.data) {
                JSONObject account = StubServer.data.optJSONObject("trackers").optJSONObject("accounts").optJSONObject("13800000001");
                return account != null && account.optString("gpslist").contains("880001");
            }
        });
    }

    /** J38 password: the tracker's old password is checked, the two new ones must match, then it changes. */
    @Test
    public void changeTrackerPassword() throws Exception {
        Activity pass = openTab(R.id.id_tab_pass, Activity_setPass.class);
        type(pass, R.id.id_editext_account, "51230002");
        type(pass, R.id.id_editext_old, "000000");
        type(pass, R.id.id_editext_new1, "246810");
        type(pass, R.id.id_editext_new2, "246810");
        // The checks run in order: wrong old password first, then two new passwords that differ,
        // and only then the change.
        toastAfterClick(pass, R.id.id_submit, "失败：请检查账号及密码是否错误");
        type(pass, R.id.id_editext_old, "222222");
        type(pass, R.id.id_editext_new2, "246811");
        toastAfterClick(pass, R.id.id_submit, "失败：两次输入的密码不一致");
        type(pass, R.id.id_editext_new2, "246810");
        toastAfterClick(pass, R.id.id_submit, "修改成功！");
        synchronized (StubServer.data) {
            // The change is checked in the second entry of the server's "devices" array.
            assertEquals("246810", StubServer.data.getJSONObject("trackers").getJSONArray("devices").getJSONObject(1).getString("password"));
        }
    }

    /** J38 interval: an old tracker gets SZCS SLEEPT over the tracker API, a new one over Conn/Szcs; none stored says so. */
    @Test
    public void setReportIntervalForBothGenerations() throws Exception {
        Activity inter = openTab(R.id.id_tab_location, Activity_setInter.class);
        // No trackers are stored yet, so submit only shows the no-device toast.
        toastAfterClick(inter, R.id.id_submit, "亲，您暂时还没有添加设备");

        storeTrackers("51230001", "大黄牛", "700101", "880001", "86320002", "小马驹", "900202", "990002");
        inter = openTab(R.id.id_tab_location, Activity_setInter.class);
        ((Spinner) inter.findViewById(R.id.id_spinner)).setSelection(2);
        toastAfterClick(inter, R.id.id_submit, "指令发送成功，等待设备响应！");
        assertEquals("880001 SLEEPT 30", lastCommand().getString("deviceId") + " " + lastCommand().getString("name") + " " + lastCommand().getString("value"));

        ((Spinner) inter.findViewById(R.id.id_spinner_accout)).setSelection(1);
        ((CheckBox) inter.findViewById(R.id.id_checkbox_two)).setChecked(true);
        type(inter, R.id.id_edittext_time, "5000");
        // With the second tracker and the checkbox set, the screen answers with a different toast,
        // and the command read back names a host and 1140 in place of the typed 5000.
        toastAfterClick(inter, R.id.id_submit, "发送成功，等待下一次设备联接服务器时生效");
        assertEquals("gps.example 990002 SLEEPT 1140", lastCommand().getString("host") + " " + lastCommand().getString("deviceId")
                + " " + lastCommand().getString("name") + " " + lastCommand().getString("value"));

        // a stored list whose second tracker lacks its ids offers no tracker
        RuntimeEnvironment.getApplication().getSharedPreferences("gpsinfo", Context.MODE_PRIVATE).edit()
                .putString("gpslist", "[{gpsId:\"51230001\",password:\"0\",rId:\"700101\",deviceId:\"880001\",nickName:\"大黄牛\"},{gpsId:\"86320002\",nickName:\"小马驹\"}]").commit();
        // A new screen rereads the list; since the second entry has no rId or deviceId, not even
        // the complete first tracker is offered.
        inter = openTab(R.id.id_tab_location, Activity_setInter.class);
        toastAfterClick(inter, R.id.id_submit, "亲，您暂时还没有添加设备");
    }

    /** J38 sleep: the night window to an old tracker, sleep off to a new one (Conn/Szcs on the other host). */
    @Test
    public void setNightSleepForBothGenerations() throws Exception {
        storeTrackers("51230001", "大黄牛", "700101", "880001", "86320001", "头羊", "900201", "990001");
        Activity sleep = openTab(R.id.id_tab_sleep, Activity_sleep.class);
        ((Spinner) sleep.findViewById(R.id.id_spinner_night)).setSelection(4);
        ((Spinner) sleep.findViewById(R.id.id_spinner_day)).setSelection(1);
        toastAfterClick(sleep, R.id.id_submit, "指令发送成功，等待设备响应！");
        // Night index 4 and day index 1 produce "NST 22:06" for the first tracker.
        assertEquals("880001 NST 22:06", lastCommand().getString("deviceId") + " " + lastCommand().getString("name") + " " + lastCommand().getString("value"));

        ((Spinner) sleep.findViewById(R.id.id_spinner_accout)).setSelection(1);
        ((CheckBox) sleep.findViewById(R.id.id_checkbox_two)).setChecked(true);
        toastAfterClick(sleep, R.id.id_submit, "设置成功");
        // The second tracker with the checkbox set gets "NST 0" on the host named in the command.
        assertEquals("gps.device-server.example 990001 NST 0", lastCommand().getString("host") + " " + lastCommand().getString("deviceId")
                + " " + lastCommand().getString("name") + " " + lastCommand().getString("value"));
    }

    /** J38 SMS commands, about and manual. */
    @Test
    public void smsCommandAboutAndManual() {
        // With only a phone number typed the screen refuses; once a command is added it hands off
        // to the SMS app instead of sending itself.
        Activity sms = openTab(R.id.id_tab_sms, Activity_sendM.class);
        type(sms, R.id.id_edittext_phone, "13900001111");
        toastAfterClick(sms, R.id.id_submit, "请输入定位器号码和指令");
        type(sms, R.id.id_edittext_command, "SZCS#SLEEPT=30");
        sms.findViewById(R.id.id_submit).performClick();
        Intent intent = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        // The number goes in the smsto: URI and the command in the "sms_body" extra.
        assertEquals("smsto:13900001111", intent.getDataString());
        assertEquals("SZCS#SLEEPT=30", intent.getStringExtra("sms_body"));

        Activity about = openTab(R.id.id_tab_about, Activity_about.class);
        assertTrue(TestSupport.visibleTexts(about.getWindow().getDecorView()).toString().contains("020-55500000"));
        // The help screen is built directly, not through the settings menu.
        Activity help = Robolectric.buildActivity(Activity_help.class).setup().get();
        assertTrue(TestSupport.visibleTexts(help.getWindow().getDecorView()).toString().contains("添加设备"));
        help.findViewById(R.id.id_back).performClick();
        assertTrue(help.isFinishing());
    }
}
