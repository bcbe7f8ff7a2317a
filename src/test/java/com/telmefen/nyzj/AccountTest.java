/*
 * Robolectric tests of the account screens, run against a local stub HTTP server that starts
 * before each test. They cover login, sign-up with SMS codes, password reset and phone binding,
 * portrait upload, profile edits and logout, the me tab, collections, messages, settings with
 * update and about, and the QQ sign-in screen. Tests click views, wait for asynchronous answers
 * with TestSupport.waitUntil, and then check toasts, shared preferences, users stored on the
 * server, and log lines tagged by the SMS and React Native event code. Helpers at the end post to
 * the server directly, hold server data locks, and inspect pager tabs and list footers.
 */
package com.telmefen.nyzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.telmefen.nyzj.Activity.Activity_collection;
import com.telmefen.nyzj.Activity.Activity_home;
import com.telmefen.nyzj.Activity.Activity_login;
import com.telmefen.nyzj.Activity.Activity_message;
import com.telmefen.nyzj.Activity.Activity_mypost;
import com.telmefen.nyzj.Activity.Activity_page;
import com.telmefen.nyzj.Activity.Activity_password;
import com.telmefen.nyzj.Activity.Activity_portrait;
import com.telmefen.nyzj.Activity.Activity_sign;
import com.telmefen.nyzj.Activity.Activity_soft;
import com.telmefen.nyzj.Activity.Activity_umeng;
import com.telmefen.nyzj.Activity.Activity_us;
import com.telmefen.nyzj.Activity.Activity_user;
import com.telmefen.nyzj.Util.UtilTool;
import com.telmefen.nyzj.Util.VolleyRequest;
import com.telmefen.nyzj.wxapi.WXEntryActivity;
import com.foamtrace.photopicker.PhotoPickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import nyzjstub.StubServer;

/**
 * The Robolectric runner gives each test a simulated Android environment and application.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // The server must be up before any screen in a test sends a request.
        TestSupport.startServer();
    }

    /** J19: user 2 logs in; the stored user and the tracker list come from the server. */
    @Test
    public void loginStoresUserThenFetchesTrackers() {
        Activity login = Robolectric.buildActivity(Activity_login.class).setup().get();
        type(login, R.id.id_edittext_count, "13800000002");
        type(login, R.id.id_edittext_pass, "654321");
        login.findViewById(R.id.id_button_submit).performClick();
        // Waits for the screen to finish, which the asserts below take as the end of the login
        // requests.
        TestSupport.waitUntil(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("草原小李", prefs("user").getString("nickname", ""));
        // The tracker list is stored as one string under gpslist, and only one tracker number is
        // looked for in it.
        assertTrue(prefs("gpsinfo").getString("gpslist", "null").contains("86320001"));
    }

    /** J19: an empty field is refused before any request; a wrong password is refused by the server. */
    @Test
    public void loginRefusesEmptyFieldAndWrongPassword() {
        Activity login = Robolectric.buildActivity(Activity_login.class).setup().get();
        type(login, R.id.id_edittext_count, "13800000002");
        // Only the account is filled in, so the screen refuses at once and the toast can be read
        // without waiting.
        login.findViewById(R.id.id_button_submit).performClick();
        assertEquals("请输入完整的账号及密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.id_edittext_pass, "000000");
        login.findViewById(R.id.id_button_submit).performClick();
        // The wrong-password refusal comes back from the server, so the test waits for it rather
        // than reading it at once.
        TestSupport.waitUntil(() -> "登陆失败，请检查账号和密码是否正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // The "null" default shows that no username was stored.
        assertEquals("null", prefs("user").getString("username", "null"));
    }

    /** J20: a wrong SMS code is refused; the right one registers the account and tells React Native. */
    @Test
    public void signRefusesWrongCodeThenRegisters() throws Exception {
        Activity sign = Robolectric.buildActivity(Activity_sign.class).setup().get();
        type(sign, R.id.id_edittext_count, "13900000020");
        // The password contains + and &, which a form body would mangle unless encoded; the
        // stored-password check below catches that.
        type(sign, R.id.id_edittext_pass, "abc+de&f");
        type(sign, R.id.id_edittext_nick, "新来的牧民");
        // The real code is read from the SMS log, so the test can choose a code that is sure to be
        // wrong.
        String code = requestCode(sign, "13900000020");
        // Picks whichever of 0000 and 1111 differs from the real code.
        type(sign, R.id.id_edittext_sms, code.equals("0000") ? "1111" : "0000");
        sign.findViewById(R.id.id_button_submit).performClick();
        TestSupport.waitUntil(() -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));
        // The server holds no account for this phone after the refused attempt.
        assertEquals(null, TestSupport.serverUser("username", "13900000020"));
        type(sign, R.id.id_edittext_sms, code);
        sign.findViewById(R.id.id_button_submit).performClick();
        // Both conditions are waited on together, so neither assert below races the other.
        TestSupport.waitUntil(() -> event("Activity_sign") != null && sign.isFinishing());
        JSONObject user = TestSupport.serverUser("username", "13900000020");
        assertEquals("新来的牧民", user.getString("nickname"));
        assertEquals("abc+de&f", user.getString("password"));
        // The event message must contain the new account's server token.
        assertTrue(event("Activity_sign").contains(user.getString("token")));
    }

    /** J21: the password is reset after the SMS code, and the new one logs in. */
    @Test
    public void passwordResetWithSmsCode() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity_password.class).setup().get();
        type(activity, R.id.id_edittext_id, "13800000003");
        type(activity, R.id.id_edittext_sms, requestCode(activity, "13800000003"));
        type(activity, R.id.id_edittext_pass, "n3w+pass&1");
        activity.findViewById(R.id.id_button_submit).performClick();
        TestSupport.waitUntil(() -> event("Activity_password") != null && activity.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The expected event JSON fixes this key order, so a different key order in the emitted
        // map fails the check.
        assertEquals("emit Activity_password {\"password\":\"n3w+pass&1\",\"username\":\"13800000003\"}", event("Activity_password"));
        assertEquals("n3w+pass&1", TestSupport.serverUser("username", "13800000003").getString("password"));
    }

    /** J21: the profile's password row of an account with no phone binds a phone to it; with a phone it resets. */
    @Test
    public void passwordScreenBindsPhone() throws Exception {
        // This user has a phone, so the password row opens the reset screen without a uid extra.
        TestSupport.signIn("3");
        Activity withPhone = Robolectric.buildActivity(Activity_user.class).setup().get();
        withPhone.findViewById(R.id.id_user_layout_password).performClick();
        assertEquals(null, shadowOf(withPhone).getNextStartedActivity().getStringExtra("uid"));
        // This user has no phone, so the next screen opens in bind mode, with the title checked
        // below.
        TestSupport.signIn("4");
        Activity user = Robolectric.buildActivity(Activity_user.class).setup().get();
        user.findViewById(R.id.id_user_layout_password).performClick();
        // The intent the profile started is reused, so the password screen receives the same
        // extras.
        Activity activity = Robolectric.buildActivity(Activity_password.class, shadowOf(user).getNextStartedActivity()).setup().get();
        assertEquals("绑定手机号", ((TextView) activity.findViewById(R.id.id_title)).getText().toString());
        type(activity, R.id.id_edittext_id, "13900000021");
        type(activity, R.id.id_edittext_sms, requestCode(activity, "13900000021"));
        type(activity, R.id.id_edittext_pass, "bind-pass");
        activity.findViewById(R.id.id_button_submit).performClick();
        TestSupport.waitUntil(() -> event("Activity_password") != null);
        assertEquals("成功！", ShadowToast.getTextOfLatestToast());
        // The bound phone is looked up on the server by this user's QQ-style username.
        assertEquals("13900000021", TestSupport.serverUser("username", "qq_5f3a91").getString("phone"));
        // the password goes over HTTPS
        assertTrue(StubServer.log.contains("POST /Mana/api/user/bindphone (https)"));
    }

    /** J22: from the profile, pick a picture, upload it and set it as the portrait. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void portraitPickedUploadedAndSet() throws Exception {
        TestSupport.signIn("3");
        Activity user = Robolectric.buildActivity(Activity_user.class).setup().get();
        user.findViewById(R.id.id_user_layout_img).performClick();
        Activity portrait = Robolectric.buildActivity(Activity_portrait.class, shadowOf(user).getNextStartedActivity()).setup().get();
        // The file goes under external DCIM so that the photo picker lists it.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/pasture.png");
        picture.getParentFile().mkdirs();
        // A real PNG is copied from the server's data files so that the picture decodes.
        Files.copy(new File("stubs/server/data/files/file/youke5.png").toPath(), picture.toPath());
        portrait.findViewById(R.id.id_image_portrait).performClick();
        Intent pick = shadowOf(portrait).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        // The picker's content root is its ListView, and the loop finds the item whose path ends
        // with the file name.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int index = 0;
        while (!list.getItemAtPosition(index).toString().endsWith("pasture.png")) {
            index++;
        }
        // Clicking the item and feeding the picker's result back to the portrait screen simulates
        // the startActivityForResult round trip.
        list.performItemClick(null, index, index);
        shadowOf(portrait).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // an empty picture, which the server refuses, and a picture gone before the upload both end the spinner with a message
        byte[] bytes = Files.readAllBytes(picture.toPath());
        SwipeRefreshLayout spinner = portrait.findViewById(R.id.refresh_layout);
        Files.write(picture.toPath(), new byte[0]);
        portrait.findViewById(R.id.id_button_submit).performClick();
        TestSupport.waitUntil(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()) && !spinner.isRefreshing());
        // Cleared so the next wait cannot match the toast left by the first failure.
        ShadowToast.reset();
        picture.delete();
        portrait.findViewById(R.id.id_button_submit).performClick();
        TestSupport.waitUntil(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()) && !spinner.isRefreshing());
        // The saved bytes are restored so the third submit can succeed.
        Files.write(picture.toPath(), bytes);
        portrait.findViewById(R.id.id_button_submit).performClick();
        TestSupport.waitUntil(() -> event("Activity_portrait") != null && portrait.isFinishing());
        String url = TestSupport.serverUser("username", "13800000003").getString("portrait");
        assertTrue(url.contains("/file/portrait/"));
        // substring(23) skips "emit Activity_portrait ", which is 5 + 17 + 1 = 23 characters,
        // leaving the JSON.
        assertEquals(url, new JSONObject(event("Activity_portrait").substring(23)).getString("portrait"));
    }

    /** J23: a nickname edited in the dialog reaches the server and the stored user; logging out clears the user. */
    @Test
    public void profileEditThenLogout() throws Exception {
        TestSupport.signIn("3");
        Activity user = Robolectric.buildActivity(Activity_user.class).setup().get();
        user.findViewById(R.id.id_user_layout_nick).performClick();
        // ShadowDialog returns the most recently shown dialog, here the edit dialog for the
        // nickname.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("河谷老王", ((EditText) dialog.findViewById(R.id.id_dialog_edit)).getText().toString());
        ((EditText) dialog.findViewById(R.id.id_dialog_edit)).setText("河谷王师傅");
        dialog.findViewById(R.id.id_dialog_ok).performClick();
        TestSupport.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("河谷王师傅", prefs("user").getString("nickname", ""));
        assertEquals("河谷王师傅", TestSupport.serverUser("username", "13800000003").getString("nickname"));
        user.findViewById(R.id.id_user_layout_address).performClick();
        EditText address = ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_edit);
        // The & in the address checks that the form value is encoded on its way to the server.
        address.setText("河谷路3号&5号");
        ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_ok).performClick();
        // Waits on the stored preference instead of a toast, because the latest toast already
        // reads the same success text from the nickname edit.
        TestSupport.waitUntil(() -> "河谷路3号&5号".equals(prefs("user").getString("address", "")));
        assertEquals("河谷路3号&5号", TestSupport.serverUser("username", "13800000003").getString("address"));
        user.findViewById(R.id.id_user_layout_loginout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the logout in its AlertDialog.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(user::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertEquals("null", prefs("user").getString("username", "null"));
        assertTrue(user.isFinishing());
    }

    /** J24: logged out, the me tab asks to log in and its rows open the login; logged in, each row opens its screen. */
    @Test
    public void meTabRoutesByLoginState() {
        ActivityController<Activity_home> controller = Robolectric.buildActivity(Activity_home.class).setup();
        Activity home = controller.get();
        home.findViewById(R.id.home_tab_setting).performClick();
        // The me tab's views exist only once its fragment is attached, so the test waits for the
        // user row.
        TestSupport.waitUntil(() -> home.findViewById(R.id.id_setting_layout_user) != null);
        assertTrue(TestSupport.visibleTexts(home.getWindow().getDecorView()).contains("请登录"));
        home.findViewById(R.id.id_setting_layout_collect).performClick();
        assertEquals(Activity_login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        TestSupport.signIn("3");
        // Pausing and resuming makes the tab re-read the login state after signIn.
        controller.pause().resume();
        assertTrue(TestSupport.visibleTexts(home.getWindow().getDecorView()).contains("账号:13800000003"));
        // rows and screens are parallel arrays: index i pairs a row with the activity it must
        // start.
        int[] rows = {R.id.id_setting_layout_user, R.id.id_setting_layout_message, R.id.id_setting_layout_collect,
                R.id.id_setting_layout_forum, R.id.id_setting_layout_setting};
        Class<?>[] screens = {Activity_user.class, Activity_message.class, Activity_collection.class, Activity_mypost.class, Activity_soft.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** J25: the user's collected article and post are listed, also when the screen is left before the server answers; the article opens. */
    @Test
    public void collectionsListArticlesAndPosts() throws Exception {
        // As user 3, collects article 2 and post 6 through the server's own endpoints before the
        // screen opens.
        post("page/addPageCollect.php", "userId=3&pageId=2");
        post("forum/addForumCollect.php", "userId=3&forumId=6");
        TestSupport.signIn("3");
        // left before the first pages come: the spinners stop, and the first pages load on return
        ActivityController<Activity_collection> controller = Robolectric.buildActivity(Activity_collection.class);
        // The steps run while the server's news and forum data are locked, so the screen is set up
        // and left before its first pages come back.
        whileServerWaits(() -> controller.setup().pause().stop());
        Activity collection = controller.get();
        assertFalse(spinning(collection, 0) || spinning(collection, 1));
        // After returning, the screen loads its first pages again.
        controller.restart().resume();
        String title = newsPage(2).getString("title");
        TestSupport.waitUntil(() -> TestSupport.visibleTexts(collection.getWindow().getDecorView()).contains(title));
        ListView pages = list(collection, 0);
        leftWhileTheNextPageLoads(controller, pages);
        // The first row must open the article with pageId 2.
        pages.performItemClick(null, 0, 0);
        Intent article = shadowOf(collection).getNextStartedActivity();
        assertEquals(2, article.getIntExtra("pageId", 0));
        // Switching to the forum tab loads the collected post.
        collection.findViewById(R.id.layout_forum).performClick();
        TestSupport.waitUntil(() -> TestSupport.visibleTexts(collection.getWindow().getDecorView()).contains("口蹄疫疫苗接种后的注意事项"));
    }

    /** J26: opening messages clears the unread flag; replies to the user's article and post comments are listed, also when the screen is left before the server answers; the article opened from one shares its title (J8). */
    @Test
    public void messagesListRepliesToTheUser() throws Exception {
        // User 1 replies to a comment by user 3 on an article and on a post, so both tabs have an
        // entry.
        post("pagecomm/upLoadComm-v1-1.php", "userId=1&pageId=2&content=回复老王：说得在理&nick=牧场老张&img=&old=河谷老王:好文章&toId=3");
        post("forum/uploadComm-v1-1.php", "userId=1&id=7&atUserId=3&content=回复老王：地板改得好&old=null");
        TestSupport.signIn("3");
        // Stores one unread message, so the clearing on open can be checked.
        new UtilTool().storeMess(1);
        ActivityController<Activity_message> controller = Robolectric.buildActivity(Activity_message.class);
        whileServerWaits(() -> controller.setup().pause().stop());
        Activity message = controller.get();
        assertEquals(0, new UtilTool().getMess());
        assertFalse(spinning(message, 0) || spinning(message, 1));
        controller.restart().resume();
        TestSupport.waitUntil(() -> TestSupport.visibleTexts(message.getWindow().getDecorView()).contains("回复老王：说得在理"));
        ListView replies = list(message, 0);
        leftWhileTheNextPageLoads(controller, replies);
        list(message, 0).performItemClick(null, 0, 0);
        Intent article = shadowOf(message).getNextStartedActivity();
        assertEquals(2, article.getIntExtra("pageId", 0));
        // The intent must also carry byId set to true.
        assertTrue(article.getBooleanExtra("byId", false));
        // the article, loaded by its id, is what sharing hands on
        Activity page = Robolectric.buildActivity(Activity_page.class, article).setup().get();
        // Waits until the article's HTML is put into the WebView, which happens only after its
        // fetch.
        TestSupport.waitUntil(() -> shadowOf((WebView) page.findViewById(R.id.id_webview)).getLastLoadDataWithBaseURL() != null);
        page.findViewById(R.id.id_layout_share).performClick();
        // Sharing logs its title and URL under the ShareAction tag, and the last entry is the
        // share just made.
        List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("ShareAction");
        assertTrue(shared.get(shared.size() - 1).msg.startsWith("title=" + newsPage(2).getString("title") + " url="));
        message.findViewById(R.id.layout_forum).performClick();
        TestSupport.waitUntil(() -> TestSupport.visibleTexts(message.getWindow().getDecorView()).contains("回复老王：地板改得好"));
    }

    /** J27: the push switch is stored; a newer server version downloads the package and opens its install; about opens. */
    @Test
    public void settingsPushUpdateAndAbout() throws Exception {
        Activity soft = Robolectric.buildActivity(Activity_soft.class).setup().get();
        Switch push = soft.findViewById(R.id.id_switch);
        // Push starts out on; one click turns it off and stores 0 under notice.
        assertTrue(push.isChecked());
        push.performClick();
        assertEquals(0, prefs("message").getInt("notice", 1));
        soft.findViewById(R.id.id_soft_update).performClick();
        // The update check answers asynchronously, so the test waits until an AlertDialog is the
        // latest dialog.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.visibleTexts(prompt.getWindow().getDecorView()).contains("1.1：新增牧场定位围栏提醒，修复已知问题"));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] install = new Intent[1];
        TestSupport.waitUntil(() -> (install[0] = shadowOf(soft).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The downloaded package file must not be empty.
        assertTrue(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()).length > 0);
        soft.findViewById(R.id.id_soft_us).performClick();
        Intent about = shadowOf(soft).getNextStartedActivity();
        Activity us = Robolectric.buildActivity(Activity_us.class, about).setup().get();
        assertTrue(((TextView) us.findViewById(R.id.id_textview_about)).getText().toString().contains("牛羊之家"));
    }

    /** J28: the QQ sign-in test screen reports the sign-in service's failure; the WeChat callback is declared. */
    @Test
    public void qqSignInReportsFailure() throws Exception {
        Activity umeng = Robolectric.buildActivity(Activity_umeng.class).setup().get();
        umeng.findViewById(R.id.id_button_submit).performClick();
        // Only the prefix is checked, since the rest of the message depends on the failure.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("失败："));
        // getActivityInfo throws NameNotFoundException if the WeChat entry activity is not
        // declared, which fails the test.
        umeng.getPackageManager().getActivityInfo(new ComponentName(umeng, WXEntryActivity.class), 0);
    }

    /** Changes the stand-in server's state through its own endpoint, as another user of the app would. */
    private static void post(String php, String form) throws Exception {
        StringBuilder body = new StringBuilder();
        // Each value is URL-encoded separately. Values must not contain & or =, because only the
        // text between the first and second = is kept. The -1 limit keeps a trailing empty value,
        // so "img=" yields ["img", ""] rather than failing on kv[1].
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", -1);
            body.append(body.length() > 0 ? "&" : "").append(kv[0]).append('=').append(URLEncoder.encode(kv[1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(VolleyRequest.urlRoot + php).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // The server answers with JSON whose code must be 200.
        assertEquals(200, new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("code"));
    }

    private static JSONObject newsPage(int id) throws Exception {
        // Reads the server's in-memory data so that expected titles match what it serves; returns
        // null when no page has that Id.
        JSONArray pages = StubServer.data.getJSONObject("news").getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            if (pages.getJSONObject(i).getInt("Id") == id) {
                return pages.getJSONObject(i);
            }
        }
        return null;
    }

    /** The list of the pager's tab at that position. */
    private static ListView list(Activity activity, int position) {
        // Fragments are taken in the order the fragment manager lists them, which the tests treat
        // as the pager's tab order.
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(position).getView().findViewById(R.id.id_listview);
    }

    /** Runs the steps while the stand-in server holds back its news and forum answers, as a slow network would. */
    /** Leaves the screen while the list's next page loads: on return the loading row has ended, and swiping up asks again. */
    private static void leftWhileTheNextPageLoads(ActivityController<?> controller, ListView list) throws Exception {
        whileServerWaits(() -> {
            // Scrolling to the end asks for the next page, which stays unanswered while the locks
            // are held and the screen is left.
            scrollToEnd(list);
            controller.pause().stop();
        });
        controller.restart().resume();
        // After returning, the footer must be hidden; a second scroll shows it again until the
        // page arrives.
        assertFalse(loadingRowShown(list));
        scrollToEnd(list);
        assertTrue(loadingRowShown(list));
        TestSupport.waitUntil(() -> !loadingRowShown(list));
    }

    private static void whileServerWaits(Runnable steps) throws Exception {
        // Both data objects stay locked, news first and then forum, for the whole of steps, and
        // are released even if steps throws.
        synchronized (StubServer.data.getJSONObject("news")) {
            synchronized (StubServer.data.getJSONObject("forum")) {
                steps.run();
            }
        }
    }

    /** Whether the loading spinner of the pager's tab at that position turns. */
    private static boolean spinning(Activity activity, int position) {
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(position).getView()
                .<SwipeRefreshLayout>findViewById(R.id.refresh_layout).isRefreshing();
    }

    private static void scrollToEnd(AbsListView lv) {
        // The list must be its own scroll listener, otherwise this cast fails.
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) lv;
        // Reports every item as visible, from first position 0 through count, then an idle state,
        // simulating a stop at the bottom.
        listener.onScroll(lv, 0, lv.getCount(), lv.getCount());
        listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Whether the list's loading row (its footer) shows. */
    private static boolean loadingRowShown(ListView lv) {
        // The footer sits at the adapter's last position, and its child with id tr carries the
        // visibility.
        return lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.tr).getVisibility() == View.VISIBLE;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static SharedPreferences prefs(String name) {
        // Reads the app's private preferences of that name, the same file the screens write.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Taps "get code" and returns the code of the SMS the stand-in sent to the phone. */
    private static String requestCode(Activity activity, String phone) {
        activity.findViewById(R.id.id_tv_sms).performClick();
        TestSupport.waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        String prefix = "SMS to +86 " + phone + ": ";
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // The last SMSSDK log line is the message just sent to this phone, as the prefix check
        // confirms.
        String msg = logs.get(logs.size() - 1).msg;
        assertTrue(msg.startsWith(prefix));
        return msg.substring(prefix.length());
    }

    /** The last React Native event of that name, as logged by the emitter, or null. */
    private static String event(String name) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RCTDeviceEventEmitter")) {
            // Scanning every entry keeps the last match, so a later emit of the same name wins.
            if (item.msg.startsWith("emit " + name + " ")) {
                found = item.msg;
            }
        }
        return found;
    }
}
