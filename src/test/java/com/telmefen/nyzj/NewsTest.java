/*
 * Robolectric tests for the news feature: the category tabs, the headline list with its weather
 * header, article and video screens, comments and replies, collecting, sharing and search. Each
 * test runs against the stub server that setUp starts. The helpers at the bottom read and change
 * the server's shared "news" JSON (pages, comments, collections) while holding that object's lock,
 * and the server picks up those changes. List checks go through the adapter wrapped by
 * HeaderViewListAdapter, so rows and row ignore header and footer views. Screens opened by a click
 * are built from the intent caught by getNextStartedActivity. send, popup and scrollToEnd
 * reproduce typing in the reply popup and scrolling to the end of a list.
 */
package com.telmefen.nyzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telmefen.nyzj.Activity.Activity_home;
import com.telmefen.nyzj.Activity.Activity_mj_weather;
import com.telmefen.nyzj.Activity.Activity_page;
import com.telmefen.nyzj.Activity.Activity_pageComm;
import com.telmefen.nyzj.Activity.Activity_page_test;
import com.telmefen.nyzj.Activity.Activity_searchPage;
import com.telmefen.nyzj.Activity.Activity_video;
import com.telmefen.nyzj.Adapter.PageCommBean;
import com.telmefen.nyzj.Adapter.pageBean;
import com.telmefen.nyzj.Fragment.Frag_news_feed;
import com.telmefen.nyzj.Fragment.Frag_news_house;
import com.telmefen.nyzj.Fragment.Frag_news_title;
import com.telmefen.nyzj.Fragment.MyIndicator;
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
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nyzjstub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Runs before each test, so every test starts with the server up.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** J3: nine titled tabs; a category tab loads its list, pull-down loads newer, the end of the list older. */
    @Test
    public void newsTabsLoadNewerAndOlder() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(Activity_home.class).setup().get();
        // The tab views are the children of the indicator's first child; the count includes the
        // recommended tab at position 0.
        ViewGroup tabs = (ViewGroup) ((MyIndicator) home.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(9, tabs.getChildCount());
        assertEquals("推荐", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("场舍", ((TextView) tabs.getChildAt(8)).getText().toString());
        // Clicking a tab must move the pager to the same index and mark that tab as selected.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        Frag_news_feed feed = fragment(home, Frag_news_feed.class);
        ListView list = feed.getView().findViewById(R.id.lv);
        // The first page of a category holds ten articles.
        TestSupport.waitUntil(() -> rows(list) == 10);
        scrollToEnd(list);
        TestSupport.waitUntil(() -> rows(list) > 10);
        // Every loaded row, including the older ones, must carry the same category label.
        for (int i = 0; i < rows(list); i++) {
            assertEquals("饲养管理", ((TextView) row(list, i).findViewById(R.id.tv_type)).getText().toString());
        }
        // addPage gives the new article an id one above the current last page, so after a refresh
        // it must be the first row.
        int newest = addPage("羔羊开食料的选择");
        feed.onRefresh();
        TestSupport.waitUntil(() -> ((pageBean) list.getItemAtPosition(0)).pageId == newest);
        assertEquals("羔羊开食料的选择", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
    }

    /** J3: a tab left while it loads loads again on return, and so does a load-more; a reply with a bad item still shows the items before it. */
    @Test
    public void newsTabLeftWhileLoadingAndBadItem() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network during setup, the feed skips its first load; the network is restored
        // right after, so the refresh below makes the first request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<Activity_home> home = Robolectric.buildActivity(Activity_home.class).setup();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        View feed = fragment(home.get(), Frag_news_feed.class).getView();
        ListView list = feed.findViewById(R.id.lv);
        SwipeRefreshLayout refresh = feed.findViewById(R.id.refresh_layout);
        fragment(home.get(), Frag_news_feed.class).onRefresh();
        // The activity is left and resumed before the reply can land; the list must still reach
        // ten rows with the spinner off.
        home.pause().stop().restart().resume();
        TestSupport.waitUntil(() -> rows(list) == 10 && !refresh.isRefreshing());
        // The same check for a load-more: it is left mid-load, and the second scrollToEnd must
        // still bring older rows.
        scrollToEnd(list);
        home.pause().stop().restart().resume();
        scrollToEnd(list);
        TestSupport.waitUntil(() -> rows(list) > 10);

        int good = addPage("牧草收储的防霉办法");
        // The second page added, whose id is higher, has a null views count; the list must still
        // open with the good page.
        page(addPage("羊舍消毒的周期")).put("views", JSONObject.NULL);
        try {
            fragment(home.get(), Frag_news_feed.class).onRefresh();
            TestSupport.waitUntil(() -> ((pageBean) list.getItemAtPosition(0)).pageId == good && !refresh.isRefreshing());
            // The list's own count must match its adapter after the refresh.
            assertEquals(list.getAdapter().getCount(), list.getCount());
        } finally {
            // Only the last page, the bad one, is removed; the good page added above stays in the
            // server data.
            synchronized (news()) {
                news().getJSONArray("pages").remove(news().getJSONArray("pages").length() - 1);
            }
        }
    }

    /** J3, J10: a row reused before its picture arrives (a fast scroll) keeps the picture of the item it shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reusedRowsKeepTheirOwnPicture() throws Exception {
        int id = addPage("冬季羊舍的保温");
        // This page's picture path is later served slowly by reuseBeforePicture, so its row starts
        // without a picture.
        page(id).put("imgs", "http://www.app-host.example/news/img/late.png");
        FragmentActivity home = Robolectric.buildActivity(Activity_home.class).setup().get();
        ListView list = fragment(home, Frag_news_feed.class).getView().findViewById(R.id.lv);
        TestSupport.waitUntil(() -> rows(list) > 0 && ((pageBean) list.getItemAtPosition(0)).pageId == id);
        // Searches from position 1 for the first row of view type 1; that row is rendered first
        // and its view is then reused.
        int other = 1;
        while (((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItemViewType(other) != 1) {
            other++;
        }
        reuseBeforePicture(list, other, 0, R.id.iv_img_1, "/news/img/late.png");

        // Appends a comment on page 6 whose image path is the slow one, with an id one above the
        // current last comment.
        synchronized (news()) {
            JSONArray comments = news().getJSONArray("comments");
            comments.put(new JSONObject().put("Id", comments.getJSONObject(comments.length() - 1).getInt("Id") + 1)
                    .put("pageId", 6).put("userId", "3").put("nickname", "河谷老王").put("content", "药浴池多深合适")
                    .put("img", "http://www.app-host.example/file/late.png").put("old", "").put("toId", "")
                    .put("good", "").put("createdTime", "2024-03-28 09:00:00"));
        }
        Activity video = Robolectric.buildActivity(Activity_video.class, articleIntent(page(6))).setup().get();
        video.findViewById(R.id.id_layout_showcomm).performClick();
        // The comments screen is built from the intent started by the video screen's comment link.
        Activity screen = Robolectric.buildActivity(Activity_pageComm.class, shadowOf(video).getNextStartedActivity()).setup().get();
        ListView comments = screen.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> rows(comments) > 1);
        // In the comments list, position 1 is shown first and position 0 waits for its picture.
        reuseBeforePicture(comments, 1, 0, R.id.id_item_img, "/file/late.png");
    }

    /** J4: headline with pinned items and the weather header; cached first page and retry banner when offline. */
    @Test
    public void headlineWeatherCacheAndOfflineRetry() {
        // A GPS fix at these coordinates lets the header resolve the current district and its
        // weather.
        TestSupport.giveFix(LocationManager.GPS_PROVIDER, 40.80, 111.69);
        ActivityController<Activity_home> online = Robolectric.buildActivity(Activity_home.class).setup();
        View title = fragment(online.get(), Frag_news_title.class).getView();
        ListView list = title.findViewById(R.id.lv);
        TestSupport.waitUntil(() -> rows(list) > 1
                && "当前:赛罕区".equals(((TextView) title.findViewById(R.id.id_tv_city)).getText().toString()));
        // The top row carries the pinned marker.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_top).getVisibility());
        assertEquals("家庭牧场的记账经验", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("非常适宜放牧", ((TextView) title.findViewById(R.id.id_tv_tittle)).getText().toString());
        assertEquals("12℃/-2℃", ((TextView) title.findViewById(R.id.id_tv_temp_today)).getText().toString());
        assertEquals("9℃/0℃", ((TextView) title.findViewById(R.id.id_tv_temp_to)).getText().toString());
        // The city id resolved from the fix is stored and read back through UtilTool.
        assertEquals("2437", new UtilTool().getCityBean().id);
        title.findViewById(R.id.id_layout_weather).performClick();
        Intent weather = shadowOf(online.get()).getNextStartedActivity();
        assertEquals(Activity_mj_weather.class.getName(), weather.getComponent().getClassName());
        // The weather page's url carries the stored city id.
        assertTrue(weather.getStringExtra("url").contains("cityid=2437"));
        Activity page = Robolectric.buildActivity(Activity_mj_weather.class, weather).setup().get();
        // Checks that the weather screen loads exactly the url it was given.
        assertEquals(weather.getStringExtra("url"), lastUrl(page));
        // The online home is destroyed before the offline one is built, so the offline rows can
        // come only from what the first run stored.
        online.pause().stop().destroy();

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View offline = fragment(Robolectric.buildActivity(Activity_home.class).setup().get(), Frag_news_title.class).getView();
        ListView cached = offline.findViewById(R.id.lv);
        assertTrue(rows(cached) > 1);
        assertEquals("当前:赛罕区", ((TextView) offline.findViewById(R.id.id_tv_city)).getText().toString());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.id_layout_net).getVisibility());
        // Retrying while still offline only repeats the toast and keeps the banner.
        offline.findViewById(R.id.id_textview_net).performClick();
        assertEquals("网络无法连接", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Only requests logged after this index count, so requests from the first run cannot
        // satisfy the wait.
        int before = StubServer.log.size();
        // With the network back, a retry hides the banner, shows the list and asks for the newest
        // headline page.
        offline.findViewById(R.id.id_textview_net).performClick();
        assertEquals(View.GONE, offline.findViewById(R.id.id_layout_net).getVisibility());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.refresh_layout).getVisibility());
        TestSupport.waitUntil(() -> logged(before, "/api/page/loadPage-v1-1.php?isNew=2"));
    }

    /** J5: an article opened from a list: page, comment count, comments with load-more, views, font size, jump. */
    @Test
    public void readArticleFromListAndFromMessage() throws Exception {
        // Read before opening, so the +1 check below measures only this visit.
        int views = page(25).getInt("views");
        FragmentActivity home = Robolectric.buildActivity(Activity_home.class).setup().get();
        ((ViewGroup) ((MyIndicator) home.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(8).performClick();
        ListView list = fragment(home, Frag_news_house.class).getView().findViewById(R.id.lv);
        TestSupport.waitUntil(() -> rows(list) > 0);
        list.performItemClick(row(list, 0), 0, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(25, intent.getIntExtra("pageId", 0));
        Activity page = Robolectric.buildActivity(Activity_page.class, intent).setup().get();
        ListView comments = page.findViewById(R.id.id_pagelistview);
        // The article screen loads ten comments at first; the count label shows 12, the full
        // total.
        TestSupport.waitUntil(() -> rows(comments) == 10);
        WebView web = page.findViewById(R.id.id_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("牛舍地面与排污设计"));
        assertEquals("12", ((TextView) page.findViewById(R.id.id_textview_num)).getText().toString());
        TestSupport.waitUntil(() -> page(25).optInt("views") == views + 1);
        scrollToEnd(comments);
        // A load-more brings the remaining two comments.
        TestSupport.waitUntil(() -> rows(comments) == 12);
        comments.performItemClick(null, 0, 0);

        page.findViewById(R.id.id_set).performClick();
        // The third size is checked by default; picking the fifth sets a text zoom of 200 and
        // stores size "4".
        RadioGroup sizes = popup().getContentView().findViewById(R.id.rg_font);
        assertTrue(((android.widget.RadioButton) sizes.getChildAt(2)).isChecked());
        sizes.getChildAt(4).performClick();
        assertEquals(200, web.getSettings().getTextZoom());
        assertEquals("4", new UtilTool().getTextSize());
        // Layout runs before and after the jump so that the list has real positions to scroll to;
        // the jump must leave position 1 first visible.
        layout(page);
        page.findViewById(R.id.id_layout_showcomm).performClick();
        layout(page);
        assertEquals(1, comments.getFirstVisiblePosition());

        // A message opens an article with only its id and byId, so the page content must come from
        // the server.
        Intent message = new Intent().putExtra("pageId", 24).putExtra("byId", true);
        Activity byId = Robolectric.buildActivity(Activity_page.class, message).setup().get();
        ListView messageComments = byId.findViewById(R.id.id_pagelistview);
        TestSupport.waitUntil(() -> rows(messageComments) >= 2);
        assertTrue(shadowOf((WebView) byId.findViewById(R.id.id_webview)).getLastLoadDataWithBaseURL().data
                .contains("繁殖母牛的体况评分与饲养"));
    }

    /** J6: comment and reply on an article, refused without a user and when empty. */
    @Test
    public void commentAndReplyOnArticle() throws Exception {
        Intent intent = articleIntent(page(23));
        // Without a user, opening the comment box only shows a login toast.
        Activity anonymous = Robolectric.buildActivity(Activity_page.class, intent).setup().get();
        anonymous.findViewById(R.id.id_layout_makecomm).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        TestSupport.signIn("1");
        Activity page = Robolectric.buildActivity(Activity_page.class, intent).setup().get();
        ListView list = page.findViewById(R.id.id_pagelistview);
        TestSupport.waitUntil(() -> rows(list) > 0);
        int before = rows(list);
        page.findViewById(R.id.id_layout_makecomm).performClick();
        // Text made only of spaces is refused, so trimming happens before the emptiness check.
        send("   ");
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        send("燕麦草晾晒几天合适");
        TestSupport.waitUntil(() -> rows(list) == before + 1);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // The server's last comment must hold the new text and this page's id.
        JSONObject comment = lastComment();
        assertEquals("燕麦草晾晒几天合适", comment.getString("content"));
        assertEquals(23, comment.getInt("pageId"));

        // The loop runs from 1 through rows(list) because the list has one header ahead of the
        // items; it clicks the comment with the matching text.
        for (int i = 1; i <= rows(list); i++) {
            if (((PageCommBean) list.getItemAtPosition(i)).comment.equals("苜蓿几月份播种最好？")) {
                list.performItemClick(null, i, 0);
            }
        }
        // Replying pre-fills the popup hint with the target comment's author.
        assertEquals("回复:草原小李", ((EditText) popup().getContentView().findViewById(R.id.et_reply)).getHint().toString());
        send("四月上旬");
        TestSupport.waitUntil(() -> rows(list) == before + 2);
        JSONObject reply = lastComment();
        assertEquals("四月上旬", reply.getString("content"));
        // A reply records the target user in toId and quotes the original as author:content in
        // old.
        assertEquals("2", reply.getString("toId"));
        assertEquals("草原小李:苜蓿几月份播种最好？", reply.getString("old"));
    }

    /** J7: un-collect and collect again an article that the user (草原小李) has collected. */
    @Test
    public void uncollectAndCollectArticle() throws Exception {
        // User 2 already has page 22 collected, so the icon must turn on once the state loads.
        TestSupport.signIn("2");
        Activity page = Robolectric.buildActivity(Activity_page.class, articleIntent(page(22))).setup().get();
        ImageView icon = page.findViewById(R.id.id_imageview_collect);
        TestSupport.waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.collect_on);
        // Each click flips the icon at once; the server's collections list follows later.
        page.findViewById(R.id.id_layout_collect).performClick();
        assertEquals(R.drawable.collect, shadowOf(icon.getDrawable()).getCreatedFromResId());
        TestSupport.waitUntil(() -> !collected(22, "2"));
        page.findViewById(R.id.id_layout_collect).performClick();
        assertEquals(R.drawable.collect_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        TestSupport.waitUntil(() -> collected(22, "2"));

        // The article is taken down (the server no longer finds its id) while it is read: collecting fails.
        page.findViewById(R.id.id_layout_collect).performClick();
        TestSupport.waitUntil(() -> !collected(22, "2"));
        JSONObject article = page(22);
        synchronized (news()) {
            // A negative id makes the server miss the article; the lock keeps the change atomic
            // for the server thread.
            article.put("Id", -22);
        }
        try {
            page.findViewById(R.id.id_layout_collect).performClick();
            TestSupport.waitUntil(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
            // After a failed collect the icon goes back to not collected.
            assertEquals(R.drawable.collect, shadowOf(icon.getDrawable()).getCreatedFromResId());
        } finally {
            synchronized (news()) {
                // Restored in finally so that a failure cannot leave the page renamed.
                article.put("Id", 22);
            }
        }
        // Collects again, leaving page 22 collected for user 2 as it was at the start.
        page.findViewById(R.id.id_layout_collect).performClick();
        TestSupport.waitUntil(() -> collected(22, "2"));
    }

    /** J8: sharing hands the title, link, text and first picture (or the app icon) to the share stand-in. */
    @Test
    public void shareArticle() throws Exception {
        Activity page = Robolectric.buildActivity(Activity_page.class, articleIntent(page(2))).setup().get();
        page.findViewById(R.id.id_layout_share).performClick();
        // lastShare returns the logged share text: title, share link, title plus summary, first
        // picture and the platforms.
        assertEquals("title=羊口疮的防治方法 url=http://www.share-site.example/api/share/sharePageById.php?Id=2 description="
                + "羊口疮的防治方法 羊口疮的防治方法：结合牧区生产实际，介绍具体做法和注意事项，供养殖户参考。 thumb="
                + "http://www.app-host.example/news/img/3.png platforms=[QQ, QZONE, WEIXIN, WEIXIN_CIRCLE]", lastShare());
        Activity noPicture = Robolectric.buildActivity(Activity_page.class, articleIntent(page(3))).setup().get();
        noPicture.findViewById(R.id.id_layout_share).performClick();
        // Page 3 has no picture, so the thumb falls back to "nyzj".
        assertTrue(lastShare().contains("thumb=nyzj "));
    }

    /** J9: search articles; a keyword shorter than two characters is refused. */
    @Test
    public void searchArticles() {
        ActivityController<Activity_home> home = Robolectric.buildActivity(Activity_home.class).setup();
        home.get().findViewById(R.id.layout_search_page).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(Activity_searchPage.class, intent).setup().get();
        EditText key = search.findViewById(R.id.et_search);
        // A single character with spaces around it is refused, and the result list stays hidden.
        key.setText(" 羊 ");
        search.findViewById(R.id.bt_confirm).performClick();
        assertEquals("请输入关键词，字数不少于2", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.refresh_layout).getVisibility());
        key.setText("母羊");
        search.findViewById(R.id.bt_confirm).performClick();
        ListView list = search.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> rows(list) > 0);
        // The first search hit opens the article screen with its title as an extra.
        assertEquals("母羊妊娠后期的补饲要点", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        list.performItemClick(row(list, 0), 0, 0);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(Activity_page.class.getName(), opened.getComponent().getClassName());
        assertEquals("母羊妊娠后期的补饲要点", opened.getStringExtra("title"));
    }

    /** J10: a video article loads its video page; its comment opens the comments screen, where a reply is posted. */
    @Test
    public void videoArticleAndCommentsScreenWithReply() throws Exception {
        TestSupport.signIn("1");
        Intent intent = articleIntent(page(6));
        Activity video = Robolectric.buildActivity(Activity_video.class, intent).setup().get();
        // A video article loads its video page url straight into the WebView.
        assertEquals("http://video-site.example/video/1.html", shadowOf((WebView) video.findViewById(R.id.id_webview)).getLastLoadedUrl());
        // The collect button is disabled until the collect state has loaded, so clicking earlier
        // would do nothing.
        TestSupport.waitUntil(() -> video.findViewById(R.id.id_layout_collect).isEnabled());
        ImageView icon = video.findViewById(R.id.id_imageview_collect);
        video.findViewById(R.id.id_layout_collect).performClick();
        TestSupport.waitUntil(() -> collected(6, "1") && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.collect_on);
        video.findViewById(R.id.id_layout_collect).performClick();
        TestSupport.waitUntil(() -> !collected(6, "1") && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.collect);
        video.findViewById(R.id.id_layout_makecomm).performClick();
        send("药浴后要注意保暖");
        // Posting a comment from the video screen also starts the comments screen, which is
        // captured next.
        TestSupport.waitUntil(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("药浴后要注意保暖", lastComment().getString("content"));
        Intent comments = shadowOf(video).getNextStartedActivity();
        assertEquals(Activity_pageComm.class.getName(), comments.getComponent().getClassName());
        assertEquals(6, comments.getIntExtra("pageId", 0));
        // This screen is left and resumed while loading; its list must still fill with the spinner
        // off.
        ActivityController<Activity_pageComm> left = Robolectric.buildActivity(Activity_pageComm.class, comments).create().start().resume();
        left.pause().stop().restart().resume();
        ListView leftList = left.get().findViewById(R.id.listview);
        TestSupport.waitUntil(() -> rows(leftList) > 0
                && !((SwipeRefreshLayout) left.get().findViewById(R.id.refresh_layout)).isRefreshing());
        Activity screen = Robolectric.buildActivity(Activity_pageComm.class, comments).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> rows(list) > 0);
        int before = rows(list);
        // The newest comment is the first row.
        assertEquals("药浴后要注意保暖", ((TextView) row(list, 0).findViewById(R.id.id_item_content)).getText().toString());
        list.performItemClick(row(list, 0), 0, 0);
        send("好的");
        TestSupport.waitUntil(() -> rows(list) == before + 1);
        assertEquals("好的", ((TextView) row(list, 0).findViewById(R.id.id_item_content)).getText().toString());
        // Replying to user 1's own comment stores "1" as the target.
        assertEquals("1", lastComment().getString("toId"));
    }

    /** J11: the older article screen: page, font size, comments screen, collect and un-collect, share. */
    @Test
    public void olderArticleScreen() throws Exception {
        TestSupport.signIn("1");
        Activity page = Robolectric.buildActivity(Activity_page_test.class, articleIntent(page(21))).setup().get();
        WebView web = page.findViewById(R.id.id_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("青贮饲料的合理饲喂量"));
        page.findViewById(R.id.id_set).performClick();
        ((RadioGroup) popup().getContentView().findViewById(R.id.rg_font)).getChildAt(0).performClick();
        assertEquals(50, web.getSettings().getTextZoom());
        page.findViewById(R.id.id_layout_showcomm).performClick();
        assertEquals(21, shadowOf(page).getNextStartedActivity().getIntExtra("pageId", 0));
        TestSupport.waitUntil(() -> page.findViewById(R.id.id_layout_collect).isEnabled());
        ImageView icon = page.findViewById(R.id.id_imageview_collect);
        page.findViewById(R.id.id_layout_collect).performClick();
        TestSupport.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(collected(21, "1"));
        assertEquals(R.drawable.collect_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        page.findViewById(R.id.id_layout_collect).performClick();
        TestSupport.waitUntil(() -> !collected(21, "1"));
        TestSupport.waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.collect);
        page.findViewById(R.id.id_layout_share).performClick();
        // The share link for this screen points at a different host from the newer article
        // screen's.
        assertTrue(lastShare().startsWith("title=青贮饲料的合理饲喂量 url=http://www.app-server.example/api/share/sharePageById.php?Id=21 "));
    }

    /** The extras every list puts when it opens an article. */
    private static Intent articleIntent(JSONObject page) throws Exception {
        // Builds the same extras that a list puts: an empty imgs becomes the text "null", isVideo
        // is true only for type 3, and comments is always 0.
        return new Intent().putExtra("pageId", page.getInt("Id")).putExtra("html", page.getString("html"))
                .putExtra("comments", 0).putExtra("imgs", page.getString("imgs").isEmpty() ? "null" : page.getString("imgs"))
                .putExtra("title", page.getString("title")).putExtra("isVideo", page.getInt("type") == 3);
    }

    /**
     * Returns the first attached support fragment of the given type, or fails the test if there is
     * none.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Counts only the wrapped adapter's items, so headers and footers are not counted; the list's
     * adapter must be a HeaderViewListAdapter.
     */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Renders a new row with no convertView, not the child on screen; index is an item index that
     * ignores headers.
     */
    private static View row(ListView list, int index) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(index, null, list);
    }

    /**
     * What a fast scroll does while the server is slow with the picture at path: the row of item pending is reused
     * for item shown before that picture comes.
     */
    private static void reuseBeforePicture(ListView list, int shown, int pending, int image, String path) throws Exception {
        // Renders shown afresh and waits for its picture, then serves path slowly. It renders
        // pending to get a row, rebinds that row to shown, and renders pending again into later.
        // It then releases the latch and waits until later's picture has arrived. The reused row
        // must still hold the exact bitmap that shown first loaded.
        Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        ImageView first = adapter.getView(shown, null, list).findViewById(image);
        waitForPicture(first);
        byte[] picture = Files.readAllBytes(new File(StubServer.dataDir, "files/news/img/1.png").toPath());
        CountDownLatch slow = new CountDownLatch(1);
        StubServer.on(path, request -> {
            // The handler holds the reply until countDown or for at most five seconds, then
            // returns the bytes of 1.png.
            slow.await(5, TimeUnit.SECONDS);
            return picture;
        });
        View reused = adapter.getView(pending, null, list);
        adapter.getView(shown, reused, list);
        ImageView later = adapter.getView(pending, null, list).findViewById(image);
        slow.countDown();
        waitForPicture(later);
        assertSame(((BitmapDrawable) first.getDrawable()).getBitmap(),
                ((BitmapDrawable) ((ImageView) reused.findViewById(image)).getDrawable()).getBitmap());
    }

    /** Runs the main looper, with its clock, until the view shows a loaded picture. */
    private static void waitForPicture(ImageView view) {
        TestSupport.waitUntil(() -> {
            // Each round moves the main looper's clock forward by 100 ms, so delayed image work
            // can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Done when the drawable no longer comes from the loading placeholder.
            return shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.loading;
        });
    }

    /** What a fling to the last row reports to the list's scroll listener. */
    private static void scrollToEnd(ListView list) {
        // The list itself implements the scroll listener. Reporting first 0 with every item
        // visible (with 11 adapter entries, onScroll(0, 11, 11)) and then an idle state is the
        // end-of-list signal.
        int total = list.getAdapter().getCount();
        ((AbsListView.OnScrollListener) list).onScroll(list, 0, total, total);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Lays out the whole window at 1080 by 1920, exactly, so that list positions and scroll jumps
     * have real sizes.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static PopupWindow popup() {
        // The popup most recently shown anywhere in the application, such as the reply box or the
        // font picker.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Types into the reply field of the latest popup and presses its confirm button; an earlier
     * popup is ignored.
     */
    private static void send(String text) {
        View box = popup().getContentView();
        ((EditText) box.findViewById(R.id.et_reply)).setText(text);
        box.findViewById(R.id.tv_ok).performClick();
    }

    private static String lastShare() {
        // Fails with IndexOutOfBoundsException if nothing was shared under this tag.
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareAction");
        return shares.get(shares.size() - 1).msg;
    }

    private static String lastUrl(Activity activity) {
        // The first child of the content view is taken to be the screen's WebView.
        return shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    private static boolean logged(int from, String request) {
        // The server appends to the log from its own thread, so the scan holds the log's lock.
        synchronized (StubServer.log) {
            for (String line : StubServer.log.subList(from, StubServer.log.size())) {
                // Only GET requests whose path and query start with the given text count.
                if (line.startsWith("GET " + request)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JSONObject news() {
        return StubServer.data.optJSONObject("news");
    }

    /**
     * Returns the live page object, so a put on it changes what the server serves.
     */
    private static JSONObject page(int id) {
        synchronized (news()) {
            JSONArray pages = news().optJSONArray("pages");
            for (int i = 0; i < pages.length(); i++) {
                if (pages.optJSONObject(i).optInt("Id") == id) {
                    return pages.optJSONObject(i);
                }
            }
        }
        throw new AssertionError("no page " + id);
    }

    /** An editor publishes a new feeding article. */
    private static int addPage(String title) throws Exception {
        synchronized (news()) {
            JSONArray pages = news().getJSONArray("pages");
            // The new id is one above the id of the last page in the array, so pages must be kept
            // in ascending id order.
            int id = pages.getJSONObject(pages.length() - 1).getInt("Id") + 1;
            // Type 0, an empty imgs, zero views and no pin; the page is appended at the end.
            pages.put(new JSONObject().put("Id", id).put("type", 0).put("title", title).put("html", "<p>" + title + "</p>")
                    .put("imgs", "").put("views", 0).put("createdTime", "2024-03-28 08:30:00").put("top", 0).put("uid", "0"));
            return id;
        }
    }

    /**
     * Returns the last comment in the array, the most recently posted one.
     */
    private static JSONObject lastComment() throws Exception {
        synchronized (news()) {
            JSONArray comments = news().getJSONArray("comments");
            return comments.getJSONObject(comments.length() - 1);
        }
    }

    /**
     * True when any collection matches both the page id and the user id.
     */
    private static boolean collected(int pageId, String userId) {
        synchronized (news()) {
            JSONArray all = news().optJSONArray("collections");
            for (int i = 0; i < all.length(); i++) {
                if (all.optJSONObject(i).optInt("pageId") == pageId && all.optJSONObject(i).optString("userId").equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
