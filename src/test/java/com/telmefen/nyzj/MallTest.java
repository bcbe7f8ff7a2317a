/*
 * Robolectric tests for the mall tab of the home activity, run against the stub server that setUp
 * starts before each test. Most tests call openMallTab, which builds the home activity, clicks the
 * mall tab and stores the grid in the shared home and grid fields. The tests then check grid
 * counts, captured intents and the stub server's log and JSON data. Grid counts include two
 * leading cells from the banner header, so a ten-item page reads as twelve. views reads an item's
 * counter while holding the items array's monitor, which the cancel test also holds while it opens
 * and stops the tab.
 */
package com.telmefen.nyzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.telmefen.nyzj.Activity.Activity_home;
import com.telmefen.nyzj.Activity.Activity_mall;
import com.telmefen.nyzj.Activity.Activity_malldis;
import com.telmefen.nyzj.Adapter.MallBean;
import com.telmefen.nyzj.Others.HeaderGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import nyzjstub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MallTest {
    /**
     * Set by openMallTab and shared by each test with its lambdas; both are replaced on every
     * call.
     */
    private FragmentActivity home;
    private HeaderGridView grid;

    /**
     * Runs before each test, so every test starts with the server up.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * The grid is found only after the tab click has put the mall view in place, so the lookup
     * waits instead of reading it at once.
     */
    private void openMallTab() {
        home = Robolectric.buildActivity(Activity_home.class).setup().get();
        home.findViewById(R.id.home_tab_mall).performClick();
        TestSupport.waitUntil(() -> home.findViewById(R.id.gridview) != null);
        grid = home.findViewById(R.id.gridview);
    }

    /**
     * Waiting for more than two laid-out children also makes getChildAt(2) point at the first item
     * row rather than a banner cell.
     */
    private void openMallTabOnline() {
        openMallTab();
        // the banner row holds the first two cells, then the first page of ten items, newest first
        TestSupport.waitUntil(() -> grid.getCount() == 2 + 10 && grid.getChildCount() > 2);
    }

    /** J29: grid with the banner header, the next page on stopping at the bottom, the banner opens its page. */
    @Test
    public void gridLoadsNextPageAtTheBottomAndBannerOpensItsPage() throws Exception {
        openMallTabOnline();
        // The first two visible texts are the newest item's title and its price, so the banner
        // cells add no text ahead of them.
        List<String> texts = TestSupport.visibleTexts(grid);
        assertEquals("牧场围栏网 50米", texts.get(0));
        assertEquals("￥158.00", texts.get(1));

        ImageView banner = home.findViewById(R.id.iv_mall);
        // Clicking before the banner has a listener would start nothing, and
        // getNextStartedActivity would return null.
        TestSupport.waitUntil(banner::hasOnClickListeners);
        banner.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_malldis.class.getName(), intent.getComponent().getClassName());
        // Built from the captured intent, so the detail screen gets exactly the extras the banner
        // put.
        Activity page = Robolectric.buildActivity(Activity_malldis.class, intent).setup().get();
        assertEquals("http://www.api-host.example/api/mall/item.php?id=14",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // drag to the bottom and let go: the items older than the last one shown follow
        long t = SystemClock.uptimeMillis();
        // The gesture starts at y 400; the loop makes thirty moves of 100 px, 50 ms apart,
        // reaching y -2600. Each move is followed by a waitUntil whose condition is already true.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 30; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, 400 - i * 100, 0));
            TestSupport.waitUntil(() -> true);
        }
        // A last move and the release at the same point end the drag without any further travel,
        // which is the stop at the bottom.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_MOVE, 100, -2600, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 3100, MotionEvent.ACTION_UP, 100, -2600, 0));
        // Fourteen items in all after the second page: ten from the first page and four older
        // ones.
        TestSupport.waitUntil(() -> grid.getCount() == 2 + 14);
        // The last position, 2 + 13 = 15, holds id "1", the oldest item, which confirms that the
        // newest-first order carries on.
        assertEquals("1", ((MallBean) grid.getItemAtPosition(2 + 13)).id);
        // the app's API is asked over HTTPS
        assertTrue(StubServer.log.contains("POST /api/mall/getMall.php (https)"));
    }

    /** J30: an item opens its page and counts the view; buy hands the shop link to the browser, or to Taobao when installed. */
    @Test
    public void itemPageCountsTheViewAndBuyOpensTheShopLink() throws Exception {
        // Position 2 is the first item after the two banner cells, and its child view is passed so
        // the click matches a real tap.
        openMallTabOnline();
        grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_mall.class.getName(), intent.getComponent().getClassName());
        // The first entry of the mallInfo list is the item id.
        ArrayList<String> info = intent.getStringArrayListExtra("mallInfo");
        assertEquals("14", info.get(0));
        // Read before the item screen is built, so the check below measures only the view counted
        // by opening it.
        int before = views("14");
        Activity mall = Robolectric.buildActivity(Activity_mall.class, intent).setup().get();
        assertEquals("http://www.api-host.example/api/mall/item.php?id=14",
                shadowOf((WebView) mall.findViewById(R.id.webview)).getLastLoadedUrl());
        TestSupport.waitUntil(() -> views("14") == before + 1);

        mall.findViewById(R.id.tv_buy).performClick();
        Intent browser = shadowOf(mall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://item.taobao.com/item.htm?id=630014", browser.getDataString());
        // A null component leaves the ACTION_VIEW intent to be resolved by the system, that is, to
        // a browser.
        assertNull(browser.getComponent());

        // Once a package with this name is installed, the same click targets an explicit activity
        // in that app and passes the same link as data.
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        shadowOf(mall.getPackageManager()).installPackage(taobao);
        mall.findViewById(R.id.tv_buy).performClick();
        Intent app = shadowOf(mall).getNextStartedActivity();
        assertEquals("com.taobao.tao.detail.activity.DetailActivity", app.getComponent().getClassName());
        assertEquals("https://item.taobao.com/item.htm?id=630014", app.getDataString());
    }

    /** Leaving the tab while its first page loads cancels the reply; the spinner stops and coming back loads it. */
    @Test
    public void firstPageCancelledOnLeavingLoadsOnReturn() throws Exception {
        // The controller is kept so the test can drive pause, stop, start and resume itself.
        ActivityController<Activity_home> controller = Robolectric.buildActivity(Activity_home.class).setup();
        home = controller.get();
        JSONArray items = StubServer.data.getJSONObject("mall").getJSONArray("items");
        synchronized (items) {
            // the server holds the first page until the home has stopped
            home.findViewById(R.id.home_tab_mall).performClick();
            TestSupport.waitUntil(() -> home.findViewById(R.id.gridview) != null);
            // The home is stopped while the monitor is still held, so the first page cannot be
            // answered before the stop.
            controller.pause().stop();
        }
        // Read after the lock is released; the spinner is the grid's direct parent.
        grid = home.findViewById(R.id.gridview);
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) grid.getParent();
        // A cancelled reply must still switch the spinner off.
        assertFalse(spinner.isRefreshing());
        // Coming back must start the first page again; the second spinner check shows that this
        // load also ends cleanly.
        controller.start().resume();
        TestSupport.waitUntil(() -> grid.getCount() == 2 + 10);
        assertFalse(spinner.isRefreshing());
    }

    /** Offline the grid asks for nothing and says so; the banner is still asked for. */
    @Test
    public void offlineMallTabSaysSoAndLoadsNoItems() {
        // Clearing the active network is how these tests simulate having no connection.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openMallTab();
        // The toast shows as soon as the tab opens, with no waiting.
        assertEquals("网络无法连接", ShadowToast.getTextOfLatestToast());
        ImageView banner = home.findViewById(R.id.iv_mall);
        TestSupport.waitUntil(banner::hasOnClickListeners);
        // Only the two banner cells are present, so no item page was loaded, although the banner
        // request still completed and gave the banner its listener.
        assertEquals(2, grid.getCount());
    }

    /**
     * Scans the stub server's mall items for a matching "Id"; getString lets a numeric Id match
     * the string id. The count is read under the items array's lock because the server updates it
     * from another thread. A JSON error is wrapped in an AssertionError, and an unknown id also
     * fails.
     */
    private static int views(String id) {
        try {
            JSONArray items = StubServer.data.getJSONObject("mall").getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getString("Id").equals(id)) {
                    synchronized (items) {
                        return item.getInt("views");
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no item " + id);
    }
}
