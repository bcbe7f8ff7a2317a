/*
 * Robolectric checks of app start-up: the home screen shows five titled tabs, and clicking each
 * one selects it and shows a different fragment. A second check starts the React host and confirms
 * that a module event reaches the logged JavaScript emitter. Both use TestSupport.waitUntil to run
 * queued main-looper work.
 */
package com.telmefen.nyzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.telmefen.nyzj.Activity.Activity_home;
import com.telmefen.nyzj.React.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** J1: the home opens with five tabs, and each tab shows its own fragment. */
    @Test
    public void launcherShowsFiveTabsEachWithItsFragment() {
        FragmentActivity home = Robolectric.buildActivity(Activity_home.class).setup().get();
        int[] tabs = {R.id.home_tab_news, R.id.home_tab_forum, R.id.home_tab_locat, R.id.home_tab_mall, R.id.home_tab_setting};
        String[] titles = {"资讯", "论坛", "定位", "商城", "我的"};
        Fragment previous = null;
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = home.findViewById(tabs[i]);
            assertEquals(titles[i], tab.getText().toString());
            tab.performClick();
            // A condition that is already true still idles the main looper once, so the click's
            // fragment work is run before the checks that follow.
            TestSupport.waitUntil(() -> true);
            assertTrue(tab.isSelected());
            Fragment shown = null;
            // The last added, unhidden fragment in the manager's list is taken as the one shown.
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment.isAdded() && !fragment.isHidden()) {
                    shown = fragment;
                }
            }
            // Comparing with the previous tab's fragment fails the test if a click left the
            // earlier fragment on screen.
            assertTrue(shown != null && shown != previous);
            previous = shown;
        }
    }

    /** J2: MainActivity opens; the React module exists and its events reach the (logged) JavaScript emitter. */
    @Test
    public void reactHostOpensAndModuleEmitsEvents() {
        Robolectric.buildActivity(MainActivity.class).setup();
        WritableMap map = new WritableNativeMap();
        map.putString("result", "ok");
        MainApplication.transMissonPackage.transMissonMoudle.sendRn("Activity_sign", map);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RCTDeviceEventEmitter");
        // Only the newest entry for the tag is checked, so earlier emits don't matter; with no
        // entry, get(-1) throws.
        assertEquals("emit Activity_sign {\"result\":\"ok\"}", logs.get(logs.size() - 1).msg);
    }
}
