/*
 * Robolectric tests drive the forum screens (list, post, comments, collecting, sharing, writing,
 * search, my posts) through their views, against an in-process stub server. Tests read
 * StubServer.data to check what a screen's action stored, and sometimes write to it or call the
 * server over HTTP to set up a case. A typical test signs in through TestSupport, builds an
 * activity with Robolectric, clicks views, then polls with TestSupport.waitUntil until the
 * asynchronous reply shows in a list adapter. Several tests pause and stop a screen while a
 * request is out, sleep, then resume, to check that a reply arriving meanwhile still leaves the
 * screen consistent.
 */
package com.telmefen.nyzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.foamtrace.photopicker.PhotoPickerActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.telmefen.nyzj.Activity.Activity_collection;
import com.telmefen.nyzj.Activity.Activity_home;
import com.telmefen.nyzj.Activity.Activity_message;
import com.telmefen.nyzj.Activity.Activity_mypost;
import com.telmefen.nyzj.Forum.Activity_makepost;
import com.telmefen.nyzj.Forum.Activity_post;
import com.telmefen.nyzj.Forum.Activity_searchPost;
import com.telmefen.nyzj.Forum.CommBean;
import com.telmefen.nyzj.Forum.ForumBean;
import com.telmefen.nyzj.Forum.ForumListView;
import com.telmefen.nyzj.Forum.RichEditor;
import com.telmefen.nyzj.Fragment.Frag_collect_forum;
import com.telmefen.nyzj.Fragment.Frag_mess_forum;
import com.telmefen.nyzj.Fragment.Fragment_Forum;
import com.telmefen.nyzj.Util.UtilTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nyzjstub.StubServer;

/** The forum: list, reading a post, comments, collecting and sharing, writing, search and my posts. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @Before
    public void setUp() {
        // Runs before each test, so the server is up before any screen is built.
        TestSupport.startServer();
    }

    /** The server's post with that title, or null. */
    private static JSONObject post(String title) throws Exception {
        // Reads the server's JSON directly rather than through the app, so an assertion can
        // compare the screen with what was stored. The scan returns the first post whose title
        // matches, so with duplicate titles the earliest entry wins.
        JSONArray posts = StubServer.data.getJSONObject("forum").getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getString("title").equals(title)) {
                return posts.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Matches are kept in the array's order, so index 0 is the earliest stored comment for that
     * post; an unknown id gives an empty list, not null.
     */
    private static List<JSONObject> comments(int forumId) throws Exception {
        JSONArray all = StubServer.data.getJSONObject("forum").getJSONArray("comments");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("forumId") == forumId) {
                found.add(all.getJSONObject(i));
            }
        }
        return found;
    }

    /** The rows of a list of the given type, headers and footers left out. */
    private static <T> List<T> rows(ListView lv, Class<T> type) {
        // getItemAtPosition also returns header and footer items; isInstance rejects them,
        // including null ones, so only data rows of the type are kept.
        List<T> rows = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            if (type.isInstance(lv.getItemAtPosition(i))) {
                rows.add(type.cast(lv.getItemAtPosition(i)));
            }
        }
        return rows;
    }

    /**
     * Titles come out in list order, so indexOf on the result gives a data-row index, not an
     * adapter position when the list has a header.
     */
    private static List<String> titles(ListView lv) {
        List<String> titles = new ArrayList<>();
        for (ForumBean bean : rows(lv, ForumBean.class)) {
            titles.add(bean.title);
        }
        return titles;
    }

    private static void scrollToEnd(AbsListView lv) {
        // The cast needs the list itself to implement OnScrollListener; a plain ListView without
        // that would throw ClassCastException here.
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) lv;
        // Reporting first visible 0 with the whole count visible makes the last row count as
        // shown; the idle state comes after, as on a real fling that ends at the bottom, which is
        // what starts a load-more.
        listener.onScroll(lv, 0, lv.getCount(), lv.getCount());
        listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static Intent nextStarted() {
        // Robolectric queues started activities on the application's shadow; each call removes and
        // returns the oldest, or null when none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String toast() {
        // Returns null when no toast has been shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The forum tab's view in the home, once its first posts are listed. */
    private static View home() {
        // Does not sign in; the signed-in state is whatever the test set before calling.
        Activity_home activity = Robolectric.buildActivity(Activity_home.class).setup().get();
        activity.findViewById(R.id.home_tab_forum).performClick();
        // A condition that is already true gives TestSupport.waitUntil a single pass, letting the
        // tab switch's pending work run before the fragment is looked up.
        TestSupport.waitUntil(() -> true);
        View home = forum(activity).getView();
        // Needs at least one post on the server; an empty forum would never satisfy this wait.
        TestSupport.waitUntil(() -> rows(home.findViewById(R.id.lv), ForumBean.class).size() > 0);
        return home;
    }

    private static Fragment_Forum forum(Activity_home activity) {
        // get() throws NoSuchElementException if the forum tab has not added its fragment yet.
        return (Fragment_Forum) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Fragment_Forum).findFirst().get();
    }

    private static Activity_post openPost(Intent intent) {
        // Checks the target first so a wrong screen fails with a clear message instead of an odd
        // error while building the activity.
        assertEquals(Activity_post.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Activity_post.class, intent).setup().get();
    }

    /** Opens the post with that title as a user does: searching for it and tapping the result. */
    private static Activity_post open(String title) {
        Activity_searchPost search = Robolectric.buildActivity(Activity_searchPost.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(title);
        // The search results list has no header, so the title's index in titles() is also its
        // click position.
        search.findViewById(R.id.bt_confirm).performClick();
        ListView results = search.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> titles(results).contains(title));
        results.performItemClick(null, titles(results).indexOf(title), 0);
        Activity_post post = openPost(nextStarted());
        // A signed-out user may never see the collect button enabled, so the wait also ends when
        // UtilTool has no user.
        TestSupport.waitUntil(() -> post.findViewById(R.id.id_layout_collect).isEnabled() || new UtilTool().getUser() == null);
        return post;
    }

    private static List<String> commentTexts(Activity_post post) {
        List<String> texts = new ArrayList<>();
        for (CommBean bean : rows(post.findViewById(R.id.lv), CommBean.class)) {
            texts.add(bean.content);
        }
        return texts;
    }

    private static <F extends Fragment> F host(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists when the caller reads
        // it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Talks to the server as another client would, to change data behind the app's back or fetch
     * an uploaded file.
     */
    private static String http(String method, String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        if (form != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream()) {
            // ISO-8859-1 maps every byte to one char, so the string's length equals the byte count
            // even for binary bodies such as images.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** Whether the list's posts run newest first by last update or by creation. */
    private static boolean sorted(ListView lv, boolean updated) {
        // Times are compared as strings, which orders them correctly only for fixed-width formats
        // like the one seeded in myPostsListsOwnPosts. Any adjacent pair where the earlier row is
        // older makes it false.
        List<ForumBean> posts = rows(lv, ForumBean.class);
        for (int i = 1; i < posts.size(); i++) {
            ForumBean a = posts.get(i - 1), b = posts.get(i);
            if ((updated ? a.updatedTime.compareTo(b.updatedTime) : a.createdTime.compareTo(b.createdTime)) < 0) {
                return false;
            }
        }
        // Fewer than two posts counts as not sorted, so a wait on this needs at least two rows.
        return posts.size() > 1;
    }

    /** J12: the forum tab lists posts newest first; categories, order tabs, load-more, pull-down, prestige, search. */
    @Test
    public void forumListFiltersOrdersPagesAndRefreshes() throws Exception {
        TestSupport.signIn("1");
        View home = home();
        ForumListView lv = home.findViewById(R.id.lv);
        List<ForumBean> page = rows(lv, ForumBean.class);
        // The first page holds ten posts; scrolling to the end must fetch a second one.
        assertEquals(10, page.size());
        scrollToEnd(lv);
        TestSupport.waitUntil(() -> rows(lv, ForumBean.class).size() > 10);
        // Newest-first by creation must also hold across the page boundary.
        assertTrue(sorted(lv, false));

        home.findViewById(R.id.id_forum_layout_disease).performClick();
        // allMatch is true on an empty list, so this wait alone could pass before the category
        // loads; the containsAll check confirms real rows arrived.
        TestSupport.waitUntil(() -> rows(lv, ForumBean.class).stream().allMatch(bean -> bean.type == 1));
        assertTrue(titles(lv).containsAll(List.of("羔羊腹泻不止该如何处理", "春季羊群驱虫时间怎么安排")));
        home.findViewById(R.id.id_forum_header_layout3).performClick();
        TestSupport.waitUntil(() -> titles(lv).equals(List.of("羔羊腹泻不止该如何处理")));
        // The selected order tab is marked by its text color.
        assertEquals(home.getResources().getColor(R.color.toured),
                ((TextView) home.findViewById(R.id.id_forum_header_tv3)).getCurrentTextColor());
        // a pull-down on a list of one post: the first page replaces the list
        Fragment_Forum forum = forum((Activity_home) home.getContext());
        // The refresh must keep the chosen category and order, returning the same single post.
        pullDown(home, forum);
        assertEquals(List.of("羔羊腹泻不止该如何处理"), titles(lv));
        home.findViewById(R.id.id_forum_header_layout2).performClick();
        home.findViewById(R.id.id_forum_layout_all).performClick();
        // order by last reply: a post answered lately comes before newer posts
        TestSupport.waitUntil(() -> sorted(lv, true) && !sorted(lv, false));
        home.findViewById(R.id.id_forum_header_layout1).performClick();
        TestSupport.waitUntil(() -> sorted(lv, false));
        String newest = titles(lv).get(0);
        // User 2 posts directly to the server while user 1 is viewing; the assertions after the
        // pull-down expect that title to head the list.
        http("POST", "http://www.api-host.example/api/forum/uploadforum.php",
                "title=%E5%8F%A6%E4%B8%80%E4%BD%8D%E7%89%A7%E6%B0%91%E5%88%9A%E5%8F%91%E7%9A%84%E5%B8%96%E5%AD%90&html=x&img=&type=0&userId=2");
        pullDown(home, forum);
        assertEquals("另一位牧民刚发的帖子", titles(lv).get(0));
        assertEquals(newest, titles(lv).get(1));
        // The previous newest must appear once, so merging the fresh first page with rows already
        // shown must not duplicate it.
        assertEquals(1, titles(lv).stream().filter(newest::equals).count());

        home.findViewById(R.id.id_forum_img).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The prestige popup shows the signed-in user's weiwang as stored in UtilTool.
        assertTrue(TestSupport.visibleTexts(popup.getContentView()).contains("威望:" + new UtilTool().getUser().weiwang));

        home.findViewById(R.id.id_forum_layout_search).performClick();
        assertEquals(Activity_searchPost.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A pull-down on the forum tab, until its reply is listed. */
    private static void pullDown(View home, Fragment_Forum forum) {
        SwipeRefreshLayout refresh = home.findViewById(R.id.refresh_layout);
        // Setting the spinner first matters: the wait below ends when the fragment clears it, so
        // without this it would end at once.
        refresh.setRefreshing(true);
        // Calls the fragment directly as the layout's refresh listener would, without simulating a
        // swipe.
        forum.onRefresh();
        TestSupport.waitUntil(() -> !refresh.isRefreshing());
    }

    /** J12: leaving the forum tab while it loads and coming back, a pull-down during a change of category, a high prestige's icon. */
    @Test
    public void forumListAfterLeavingDuringALoad() throws Exception {
        // Raises user 3's prestige on the server before signing in, so the signed-in user carries
        // the higher value the popup's icon check needs.
        http("POST", "http://www.api-host.example/api/user/addweiwang.php", "id=3&num=12000");
        TestSupport.signIn("3");
        ActivityController<Activity_home> controller = Robolectric.buildActivity(Activity_home.class).setup();
        controller.get().findViewById(R.id.home_tab_forum).performClick();
        // Runs the tab transaction without waiting for the list, so the first page request is
        // still out when the screen is paused.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        Fragment_Forum forum = forum(controller.get());
        View home = forum.getView();
        ForumListView lv = home.findViewById(R.id.lv);
        SwipeRefreshLayout refresh = home.findViewById(R.id.refresh_layout);
        // the first page is on its way when the user leaves
        controller.pause().stop();
        Thread.sleep(300);
        TestSupport.waitUntil(() -> true);
        controller.restart().resume();
        // Exactly ten rows means the reply received while stopped was neither lost nor added
        // twice, and the spinner must end cleared.
        TestSupport.waitUntil(() -> rows(lv, ForumBean.class).size() == 10 && !refresh.isRefreshing());
        // a pull-down on its way when the user leaves: load-more still works on return
        refresh.setRefreshing(true);
        forum.onRefresh();
        controller.pause().stop();
        Thread.sleep(300);
        TestSupport.waitUntil(() -> true);
        controller.restart().resume();
        // Checked at once, without waiting: the refresh that finished while away must not leave
        // the spinner on.
        assertFalse(refresh.isRefreshing());
        scrollToEnd(lv);
        TestSupport.waitUntil(() -> rows(lv, ForumBean.class).size() > 10);
        // a pull-down while another category loads: that category's posts are listed
        home.findViewById(R.id.id_forum_layout_disease).performClick();
        // The refresh starts before the category's own load returns; the wait requires the final
        // list to be that category's posts only.
        forum.onRefresh();
        TestSupport.waitUntil(() -> titles(lv).contains("羔羊腹泻不止该如何处理")
                && rows(lv, ForumBean.class).stream().allMatch(bean -> bean.type == 1));

        home.findViewById(R.id.id_forum_img).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Robolectric remembers which resource a drawable came from, so the icon is identified by
        // resource id rather than by pixels.
        assertEquals(R.drawable.level, shadowOf(((ImageView) popup.findViewById(R.id.iv_level)).getDrawable()).getCreatedFromResId());
    }

    /** J12 signed out: writing a post and the prestige button ask to log in. */
    @Test
    public void forumTabSignedOutAsksToLogIn() {
        View home = home();
        // Tapping the write-post bar while signed out.
        home.findViewById(R.id.id_bar).performClick();
        assertEquals("请先登录", toast());
        // Clearing the toast makes the next assertion depend on the second click alone.
        ShadowToast.reset();
        home.findViewById(R.id.id_forum_img).performClick();
        assertEquals("请先登录", toast());
        // Neither click may start a screen.
        assertNull(nextStarted());
    }

    /** J13: a post from the list, with its comments, load-more and the view counter; from the messages by id. */
    @Test
    public void readPostFromListAndMessages() throws Exception {
        TestSupport.signIn("1");
        View home = home();
        ForumListView lv = home.findViewById(R.id.lv);
        home.findViewById(R.id.id_forum_layout_disease).performClick();
        String title = "羔羊腹泻不止该如何处理";
        TestSupport.waitUntil(() -> titles(lv).contains(title) && rows(lv, ForumBean.class).stream().allMatch(b -> b.type == 1));
        // The view count is read before opening so the increment can be checked exactly.
        int views = post(title).getInt("views");
        // Position 0 of the forum list is its header, hence the +1 on the data-row index.
        lv.performItemClick(null, titles(lv).indexOf(title) + 1, 0);
        Activity_post post = openPost(nextStarted());
        ListView comments = post.findViewById(R.id.lv);
        TestSupport.waitUntil(() -> commentTexts(post).size() == 10);
        // Child 0 of the comments list is the post's header row.
        List<String> header = TestSupport.visibleTexts(comments.getChildAt(0));
        assertTrue(header.containsAll(List.of(title, "评论:11", "03-03 10:30:00", "牧场老张")));
        // The counter shows the total comments while only the first ten are listed.
        assertEquals("11", ((TextView) post.findViewById(R.id.id_textview_num)).getText().toString());
        assertEquals("第1条回复：羔羊腹泻先补液再查原因", commentTexts(post).get(0));
        scrollToEnd(comments);
        TestSupport.waitUntil(() -> commentTexts(post).size() == 11);
        // Opening the post once must raise the stored view count by exactly one.
        assertEquals(views + 1, post(title).getInt("views"));
        comments.performItemClick(null, 0, 0);
        // A tap on the header row must not open the reply popup.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        Frag_mess_forum messages = host(new Frag_mess_forum());
        ListView mess = messages.getView().findViewById(R.id.id_listview);
        TestSupport.waitUntil(() -> rows(mess, CommBean.class).size() > 0);
        List<String> texts = new ArrayList<>();
        rows(mess, CommBean.class).forEach(bean -> texts.add(bean.content));
        assertTrue(texts.containsAll(List.of("改得不错，成本多少？", "第1条回复：羔羊腹泻先补液再查原因")));
        // Only the first of the numbered replies is listed among user 1's messages.
        assertFalse(texts.contains("第2条回复：羔羊腹泻先补液再查原因"));
        // The messages list has no header, so the data-row index is the click position.
        mess.performItemClick(null, texts.indexOf("改得不错，成本多少？"), 0);
        Intent byId = nextStarted();
        // From messages the post is opened by its id alone, as a one-entry para list.
        assertEquals(List.of("7"), byId.getStringArrayListExtra("para"));
        Activity_post seven = openPost(byId);
        TestSupport.waitUntil(() -> commentTexts(seven).contains("改得不错，成本多少？"));
        ListView sevenList = seven.findViewById(R.id.lv);
        assertTrue(TestSupport.visibleTexts(sevenList.getChildAt(0)).contains("羊舍漏缝地板改造前后对比"));
    }

    /** Whether the condition holds once the main looper's clock has moved on: the image loader hands pictures over 100 ms after they arrive. */
    private static boolean later(BooleanSupplier condition) {
        // The main looper is paused in these tests; advancing its clock runs callbacks posted with
        // a delay. Called inside waitUntil, each poll moves the clock another 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return condition.getAsBoolean();
    }

    /** J12, J13: a row shows its own pictures: the first of a post's two pictures, and no earlier portrait on a comment without one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowsShowTheirOwnPictures() throws Exception {
        // The two picture addresses are joined by four dashes into the post's single img field.
        String title = "两张照片看新羊舍内外", pictures = "http://www.nyzj123.example/forum/img/p3.png----http://www.nyzj123.example/forum/img/p4.png";
        http("POST", "http://www.api-host.example/api/forum/uploadforum.php", "title=" + URLEncoder.encode(title, "UTF-8")
                + "&html=x&img=" + URLEncoder.encode(pictures, "UTF-8") + "&type=2&userId=3");
        View home = home();
        ForumListView lv = home.findViewById(R.id.lv);
        TestSupport.waitUntil(() -> titles(lv).contains(title));
        // A null convertView makes the adapter build a fresh row; +1 skips the header.
        ImageView picture = lv.getAdapter().getView(titles(lv).indexOf(title) + 1, null, lv).findViewById(R.id.iv_img_1);
        // The wait ends when the row's first image view holds a bitmap 120 pixels wide, the size
        // this test expects for the first picture.
        TestSupport.waitUntil(() -> later(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 120));

        // a farmer who just signed up, without a portrait, comments after one who has one
        http("POST", "http://www.api-host.example/api/reg.php", "username=13900000019&password=abcdef&nickname=" + URLEncoder.encode("刚注册的牧民", "UTF-8"));
        String userId = TestSupport.serverUser("username", "13900000019").getString("Id");
        http("POST", "http://www.api-host.example/api/forum/uploadComm-v1-1.php", "id=2&atUserId=2&userId=" + userId
                + "&content=" + URLEncoder.encode("通风窗开在哪一侧好？", "UTF-8"));
        Activity_post post = open("新建牛舍的通风和采光经验");
        TestSupport.waitUntil(() -> commentTexts(post).contains("通风窗开在哪一侧好？"));
        ListView comments = post.findViewById(R.id.lv);
        // Position 1 is the first comment after the header; that row's portrait is expected to
        // load at 96 pixels wide.
        View row = comments.getAdapter().getView(1, null, comments);
        RoundedImageView portrait = row.findViewById(R.id.iv_portrait);
        TestSupport.waitUntil(() -> later(() -> ((RoundedDrawable) portrait.getDrawable()).getSourceBitmap().getWidth() == 96));
        // +1 turns the comment's data index into an adapter position past the header.
        int without = commentTexts(post).indexOf("通风窗开在哪一侧好？") + 1;
        RoundedImageView fresh = comments.getAdapter().getView(without, null, comments).findViewById(R.id.iv_portrait);
        // Recycles the row that showed a portrait for the comment without one; the assertion
        // requires the recycled view to match the fresh row, so the earlier portrait must not
        // linger.
        comments.getAdapter().getView(without, row, comments);
        assertTrue(((RoundedDrawable) fresh.getDrawable()).getSourceBitmap().sameAs(((RoundedDrawable) portrait.getDrawable()).getSourceBitmap()));
    }

    /** J14: signed out a comment is refused; signed in a comment and a reply are posted, with prestige +1 each. */
    @Test
    public void commentAndReplyOnPost() throws Exception {
        String title = "牧区冬季储草的几点体会";
        // Opened while signed out; open() accepts that the collect button may stay disabled.
        Activity_post guest = open(title);
        guest.findViewById(R.id.id_layout_makecomm).performClick();
        // The refusal shows a toast and no comment popup.
        assertEquals("请先登录！", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        TestSupport.signIn("2");
        int weiwang = TestSupport.serverUser("Id", "2").getInt("weiwang");
        int forumId = post(title).getInt("Id");
        Activity_post post = open(title);
        post.findViewById(R.id.id_layout_makecomm).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_ok).performClick();
        // An empty comment is refused before any request.
        assertEquals("评论不能为空", toast());
        ((EditText) popup.getContentView().findViewById(R.id.et_reply)).setText("青贮窖要压实密封");
        popup.getContentView().findViewById(R.id.tv_ok).performClick();
        TestSupport.waitUntil(() -> commentTexts(post).contains("青贮窖要压实密封"));
        assertEquals("发表成功", toast());
        // A successful comment closes the popup.
        assertFalse(popup.isShowing());
        JSONObject comment = comments(forumId).get(0);
        assertEquals(2, comment.getInt("userId"));
        // The stored comment is by user 2 and addressed to user 1.
        assertEquals(1, comment.getInt("atUserId"));
        // Posting a comment raises the author's prestige by one on the server.
        TestSupport.waitUntil(() -> userWeiwang("2") == weiwang + 1);

        ListView list = post.findViewById(R.id.lv);
        // Position 1 is the first comment; tapping it opens a reply popup whose hint names that
        // comment's author.
        list.performItemClick(null, 1, 0);
        PopupWindow reply = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText text = reply.getContentView().findViewById(R.id.et_reply);
        assertEquals("回复:草原小李", text.getHint().toString());
        text.setText("谢谢，记下了");
        reply.getContentView().findViewById(R.id.tv_ok).performClick();
        TestSupport.waitUntil(() -> commentTexts(post).contains("谢谢，记下了"));
        // The reply stores the quoted comment in its old field as author name, colon, then the
        // comment's text.
        assertEquals("草原小李:青贮窖要压实密封", comments(forumId).get(1).getString("old"));
        TestSupport.waitUntil(() -> userWeiwang("2") == weiwang + 2);
    }

    private static int userWeiwang(String id) {
        // Wraps checked exceptions so this can be called from a waitUntil lambda.
        try {
            return TestSupport.serverUser("Id", id).getInt("weiwang");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** J15: un-collect and collect a post (the collection tab lists it and opens it), and share it. */
    @Test
    public void collectUncollectAndSharePost() throws Exception {
        TestSupport.signIn("1");
        String title = "收购小尾寒羊母羊五十只";
        Activity_post post = open(title);
        ImageView icon = post.findViewById(R.id.id_imageview_collect);
        // User 1 has this post collected at the start, so the first click un-collects.
        assertEquals(R.drawable.collect_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        post.findViewById(R.id.id_layout_collect).performClick();
        TestSupport.waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.collect);
        // The icon change alone is not enough; the server must also have dropped the collection.
        assertFalse(collected(1, post(title).getInt("Id")));
        post.findViewById(R.id.id_layout_collect).performClick();
        TestSupport.waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.collect_on);
        assertEquals("收藏成功", toast());
        assertTrue(collected(1, post(title).getInt("Id")));

        Frag_collect_forum collection = host(new Frag_collect_forum());
        ListView list = collection.getView().findViewById(R.id.id_listview);
        TestSupport.waitUntil(() -> titles(list).size() > 0);
        // The re-collected post is expected first in the collection tab.
        assertEquals(title, titles(list).get(0));
        list.performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        // From the collection tab the para list carries 13 entries, unlike the id-only list from
        // messages.
        assertEquals(13, intent.getStringArrayListExtra("para").size());
        // Built without visible(), so the collect-state request is out when the screen is paused
        // just after.
        ActivityController<Activity_post> again = Robolectric.buildActivity(Activity_post.class, intent).create().start().resume();
        // the collect state is on its way when the user leaves
        again.pause().stop();
        Thread.sleep(300);
        TestSupport.waitUntil(() -> true);
        again.restart().resume().visible();
        // The button is enabled once the collect state has been read, so waiting on it ensures the
        // icon reflects the reply delivered while away.
        TestSupport.waitUntil(() -> again.get().findViewById(R.id.id_layout_collect).isEnabled());
        ImageView againIcon = again.get().findViewById(R.id.id_imageview_collect);
        assertEquals(R.drawable.collect_on, shadowOf(againIcon.getDrawable()).getCreatedFromResId());
        assertTrue(TestSupport.visibleTexts(((ListView) again.get().findViewById(R.id.lv)).getChildAt(0)).contains(title));

        post.findViewById(R.id.id_layout_share).performClick();
        // Sharing is observed through log lines under the ShareAction tag; the last one must name
        // the title, the post's share address with its id, and part of its content.
        List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("ShareAction");
        String log = shared.get(shared.size() - 1).msg;
        assertTrue(log, log.contains("title=" + title) && log.contains("shareForumById.php?Id=" + post(title).getInt("Id"))
                && log.contains("要两岁以内的母羊"));
    }

    private static boolean collected(int userId, int forumId) throws Exception {
        // True only for a row matching both user and post.
        JSONArray all = StubServer.data.getJSONObject("forum").getJSONArray("collections");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("userId") == userId && all.getJSONObject(i).getInt("forumId") == forumId) {
                return true;
            }
        }
        return false;
    }

    /** Picks the image file with the picker stand-in and hands the result back to the writing screen. */
    private static void pickImage(Activity_makepost make, File image) {
        make.findViewById(R.id.action_insert_image).performClick();
        // The insert-image button starts the picker for a result; its intent is replayed to build
        // the picker.
        Intent request = shadowOf(make).getNextStartedActivityForResult().intent;
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, request).setup().get();
        // The picker's list is taken as the first child of its content view.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            // Only an item whose value equals the file's absolute path is clicked; with no match
            // nothing is selected.
            if (image.getAbsolutePath().equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, 0);
            }
        }
        // Hands the picker's result intent back to the writing screen as if the picker had
        // finished.
        shadowOf(make).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** The editor's page has loaded, as the WebView tells its client. */
    private static void pageLoaded(RichEditor editor) {
        // Robolectric's WebView does not load pages, so the client is told the last loaded URL
        // finished, which the editor needs before inserting images.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, shadowOf(editor).getLastLoadedUrl());
    }

    /** What the editor's page reports after the user typed (its JavaScript does not run here). */
    private static void editorShows(RichEditor editor, String html) {
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + html);
    }

    private static boolean emitted(String event) {
        // Matches a log line under the RCTDeviceEventEmitter tag exactly, including the JSON text.
        return ShadowLog.getLogsForTag("RCTDeviceEventEmitter").stream().anyMatch(l -> l.msg.equals(event));
    }

    /** J16: a new post with a picture (short title refused first), then editing it from my posts (long press) with one more picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void writePostWithPictureThenEditIt() throws Exception {
        TestSupport.signIn("2");
        // Prestige is read before posting to check the gain afterwards.
        int weiwang = TestSupport.serverUser("Id", "2").getInt("weiwang");
        View home = home();
        home.findViewById(R.id.id_bar).performClick();
        Activity_makepost make = Robolectric.buildActivity(Activity_makepost.class, nextStarted()).setup().get();
        RichEditor editor = make.findViewById(R.id.editor);
        pageLoaded(editor);
        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/cow.png");
        // The picture is copied to external storage so the picker can list it by path.
        image.getParentFile().mkdirs();
        Files.copy(new File(StubServer.dataDir, "files/forum/img/p1.png").toPath(), image.toPath());
        pickImage(make, image);
        // The picture reaches the editor as a JavaScript call to insertImage with its path and
        // file name.
        TestSupport.waitUntil(() -> String.valueOf(shadowOf(editor).getLastEvaluatedJavascript())
                .equals("javascript:RE.insertImage('" + image.getAbsolutePath() + "', 'cow.png');"));
        // The HTML still points at the local file; sending must upload it and swap in the server
        // address.
        String html = "<p>新羊圈</p><br><img src=\"" + image.getAbsolutePath() + "\" alt=\"cow.png\">";
        editorShows(editor, html);

        EditText title = make.findViewById(R.id.et_title);
        title.setText("新羊圈");
        // Counting the server's log before the click shows the refused send made no upload
        // request.
        int requests = StubServer.log.size();
        make.findViewById(R.id.tv_ok).performClick();
        // A three-character title is refused with the length-rule toast.
        assertEquals("标题的数字不能小于8，大于24", toast());
        assertFalse(StubServer.log.subList(requests, StubServer.log.size()).stream().anyMatch(r -> r.contains("uploadforum")));

        title.setText("我家牧场新盖好的羊圈照片");
        ((Spinner) make.findViewById(R.id.spinner)).setSelection(1);
        make.findViewById(R.id.tv_ok).performClick();
        // A new post ends with an emitted event carrying 200, after which the screen finishes.
        TestSupport.waitUntil(() -> emitted("emit Activity_makePost {\"makepost\":\"200\"}"));
        assertTrue(make.isFinishing());
        JSONObject made = post("我家牧场新盖好的羊圈照片");
        assertEquals(2, made.getInt("userId"));
        String picture = made.getString("img");
        // The picture was uploaded and the stored img field points at the upload folder.
        assertTrue(picture, picture.startsWith("http://www.nyzj123.example/forum/upload/"));
        assertTrue(made.getString("html").contains("<img src=\"" + picture + "\""));
        // The stored HTML uses the uploaded address and keeps no local path.
        assertFalse(made.getString("html").contains(image.getAbsolutePath()));
        assertTrue(http("GET", picture, null).length() > 0);
        // A new post raises the author's prestige by five.
        TestSupport.waitUntil(() -> userWeiwang("2") == weiwang + 5);

        Activity_mypost mine = Robolectric.buildActivity(Activity_mypost.class).setup().get();
        ListView list = mine.findViewById(R.id.id_listview);
        String madeTitle = made.getString("title");
        TestSupport.waitUntil(() -> titles(list).contains(madeTitle));
        int row = titles(list).indexOf(madeTitle);
        // A long press on the user's own post starts the edit screen; the row is passed as both
        // position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        Intent edit = shadowOf(mine).getNextStartedActivity();
        // The edit intent carries user 2's login name, password and id as extras.
        assertEquals(List.of("13800000002", "654321", "2"), List.of(edit.getStringExtra("name"), edit.getStringExtra("pass"), edit.getStringExtra("uid")));
        Activity_makepost change = Robolectric.buildActivity(Activity_makepost.class, edit).setup().get();
        RichEditor editor2 = change.findViewById(R.id.editor);
        pageLoaded(editor2);
        // The editor opens with the stored HTML once its page reports loaded.
        assertEquals(made.getString("html"), editor2.getHtml());
        Spinner type = change.findViewById(R.id.spinner);
        // The spinner comes back at the stored type.
        assertEquals(1, type.getSelectedItemPosition());
        type.setSelection(2);
        pickImage(change, image);
        editorShows(editor2, made.getString("html") + "<img src=\"" + image.getAbsolutePath() + "\" alt=\"cow.png\">");
        ((EditText) change.findViewById(R.id.et_title)).setText("我家牧场新盖好的羊圈照片两张");
        change.findViewById(R.id.tv_ok).performClick();
        // An edit ends with an event carrying 300 instead of 200.
        TestSupport.waitUntil(() -> emitted("emit Activity_makePost {\"makepost\":\"300\"}"));
        JSONObject edited = post("我家牧场新盖好的羊圈照片两张");
        // Same Id: the edit updated the post rather than creating one.
        assertEquals(made.getInt("Id"), edited.getInt("Id"));
        assertEquals(2, edited.getInt("type"));
        // The first uploaded picture survives the edit, and the newly added local picture was
        // uploaded too.
        assertTrue(edited.getString("html").contains(picture));
        assertFalse(edited.getString("html").contains(image.getAbsolutePath()));
        assertTrue(edited.getString("img").startsWith("http://www.nyzj123.example/forum/upload/"));
    }

    /** J16: a picture that cannot be read stops the sending with a message; sent again with another picture, the post goes out. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void writePostWhosePictureFailsToUpload() throws Exception {
        TestSupport.signIn("3");
        home().findViewById(R.id.id_bar).performClick();
        Activity_makepost make = Robolectric.buildActivity(Activity_makepost.class, nextStarted()).setup().get();
        RichEditor editor = make.findViewById(R.id.editor);
        pageLoaded(editor);
        File broken = new File(Environment.getExternalStorageDirectory(), "DCIM/broken.jpg");
        broken.getParentFile().mkdirs();
        // A file with image name but text bytes, so the upload must fail.
        Files.write(broken.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        pickImage(make, broken);
        editorShows(editor, "<p>羊圈</p><br><img src=\"" + broken.getAbsolutePath() + "\" alt=\"broken.jpg\">");
        ((EditText) make.findViewById(R.id.et_title)).setText("一张打不开的照片的帖子");
        make.findViewById(R.id.tv_ok).performClick();
        // The send button is enabled again once the failure is handled.
        TestSupport.waitUntil(() -> make.findViewById(R.id.tv_ok).isEnabled());
        assertEquals("上传失败", toast());
        // A failed upload leaves no spinner running.
        assertFalse(((SwipeRefreshLayout) make.findViewById(R.id.refresh_layout)).isRefreshing());

        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/sheep.png");
        Files.copy(new File(StubServer.dataDir, "files/forum/img/p2.png").toPath(), image.toPath());
        // Replacing the broken picture in the HTML and sending again must succeed without
        // reopening the screen.
        editorShows(editor, "<p>羊圈</p><br><img src=\"" + image.getAbsolutePath() + "\" alt=\"sheep.png\">");
        make.findViewById(R.id.tv_ok).performClick();
        TestSupport.waitUntil(() -> emitted("emit Activity_makePost {\"makepost\":\"200\"}"));
        assertTrue(post("一张打不开的照片的帖子").getString("img").startsWith("http://www.nyzj123.example/forum/upload/"));
    }

    /** J17: search refuses a one-letter key, finds posts by a key, says when nothing is found, opens a result. */
    @Test
    public void searchPosts() {
        Activity_searchPost search = Robolectric.buildActivity(Activity_searchPost.class).setup().get();
        EditText key = search.findViewById(R.id.et_search);
        ListView results = search.findViewById(R.id.listview);
        // A one-character key is refused with a toast.
        key.setText("口");
        search.findViewById(R.id.bt_confirm).performClick();
        assertEquals("请输入关键词，字数不少于2", toast());
        key.setText("骆驼鞍具");
        search.findViewById(R.id.bt_confirm).performClick();
        // A key with no match shows the not-found toast.
        TestSupport.waitUntil(() -> "很抱歉，未能查询到相关帖子".equals(toast()));
        key.setText("口蹄疫");
        search.findViewById(R.id.bt_confirm).performClick();
        TestSupport.waitUntil(() -> titles(results).size() > 0);
        // Results come in this order for the key.
        assertEquals(List.of("牛口蹄疫的早期症状有哪些", "口蹄疫疫苗接种后的注意事项"), titles(results));
        // The results list has no header, so position 1 is the second title.
        results.performItemClick(null, 1, 0);
        Intent intent = nextStarted();
        // From search, the para list's first entry is the post's title.
        assertEquals("口蹄疫疫苗接种后的注意事项", intent.getStringArrayListExtra("para").get(0));
        assertEquals(Activity_post.class.getName(), intent.getComponent().getClassName());
    }

    /** Whether the list's loading row (its footer) shows. */
    private static boolean loadingRowShown(ListView lv) {
        // The footer is assumed to be the last adapter position; its view is built fresh and its
        // R.id.tr part checked.
        return lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.tr).getVisibility() == View.VISIBLE;
    }

    /** J12, J18, J25, J26: swiping up an empty list (a new user's collections, messages and posts, an empty filter) ends the loading row. */
    @Test
    public void emptyListsEndTheLoadingRow() {
        // User 4 has no collections, messages or posts, so these lists start empty.
        TestSupport.signIn("4");
        List<ListView> lists = new ArrayList<>();
        for (Class<? extends FragmentActivity> screen : List.of(Activity_collection.class, Activity_message.class)) {
            // Each tab fragment of the collection and message screens contributes its list.
            for (Fragment tab : Robolectric.buildActivity(screen).setup().get().getSupportFragmentManager().getFragments()) {
                lists.add(tab.getView().findViewById(R.id.id_listview));
            }
        }
        lists.add(Robolectric.buildActivity(Activity_mypost.class).setup().get().findViewById(R.id.id_listview));
        View home = home();
        ListView forum = home.findViewById(R.id.lv);
        home.findViewById(R.id.id_forum_layout_trade).performClick();
        // Trade category with header order 3 gives an empty forum list here.
        home.findViewById(R.id.id_forum_header_layout3).performClick();
        TestSupport.waitUntil(() -> rows(forum, ForumBean.class).isEmpty());
        lists.add(forum);
        // Fixing the count makes a tab that failed to appear fail the test rather than be skipped.
        assertEquals(6, lists.size());
        for (ListView lv : lists) {
            scrollToEnd(lv);
            // Swiping up an empty list must end with the loading row hidden, not spinning forever.
            assertFalse(loadingRowShown(lv));
        }
    }

    /** J18: my posts lists the signed-in user's own posts, newest first, and opens one; also when left while loading, or a post comes without a field. */
    @Test
    public void myPostsListsOwnPosts() throws Exception {
        TestSupport.signIn("2");
        JSONArray all = StubServer.data.getJSONObject("forum").getJSONArray("posts");
        // Seeds a post of user 2 with no views field, to check the list still loads; Id 0 puts it
        // last in id order.
        all.put(new JSONObject().put("Id", 0).put("userId", 2).put("type", 0).put("isGood", 0).put("img", "").put("title", "没有浏览数的帖子")
                .put("html", "x").put("createdTime", "2024-01-01 00:00:00").put("updatedTime", "2024-01-01 00:00:00"));
        ActivityController<Activity_mypost> controller = Robolectric.buildActivity(Activity_mypost.class).create().start().resume();
        Activity_mypost mine = controller.get();
        // the first page is on its way when the user leaves
        controller.pause().stop();
        Thread.sleep(300);
        TestSupport.waitUntil(() -> true);
        controller.restart().resume();
        ListView list = mine.findViewById(R.id.id_listview);
        TestSupport.waitUntil(() -> titles(list).size() > 0);
        // Removes the seeded post from the server data once it has been listed.
        all.remove(all.length() - 1);
        // The spinner must end cleared after the reply that arrived while away.
        assertFalse(((SwipeRefreshLayout) mine.findViewById(R.id.refresh_layout)).isRefreshing());
        List<ForumBean> posts = rows(list, ForumBean.class);
        assertTrue(posts.stream().allMatch(bean -> bean.userId == 2));
        assertTrue(titles(list).containsAll(List.of("出售二十头西门塔尔育肥牛", "分享一套简单的养殖记账方法")));
        for (int i = 1; i < posts.size(); i++) {
            // Ids fall strictly down the list, which is the newest-first order checked here.
            assertTrue(posts.get(i - 1).id > posts.get(i).id);
        }
        // a tap or a long press on the loading row at the bottom opens nothing
        list.performItemClick(null, list.getCount() - 1, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getCount() - 1, 0);
        assertNull(nextStarted());
        // The my posts list has no header, so the data-row index is the click position.
        list.performItemClick(null, titles(list).indexOf("出售二十头西门塔尔育肥牛"), 0);
        Activity_post post = openPost(nextStarted());
        assertTrue(TestSupport.visibleTexts(((ListView) post.findViewById(R.id.lv)).getChildAt(0)).contains("出售二十头西门塔尔育肥牛"));
    }
}
