/*
 * Shows one of five bottom tabs at a time, each backed by its own Fragment in the home_content
 * container. A click on a tab view is mapped to its index in tabIds. showTab then hides the
 * fragment on screen and shows the chosen one, building and adding it only on its first visit, so
 * a visited tab keeps its state. tabIds, fragments and createTab all share one index order, and
 * current records which slot is on screen.
 */
package com.telmefen.nyzj.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.telmefen.nyzj.Fragment.Fragment_Forum;
import com.telmefen.nyzj.Fragment.Fragment_Locat;
import com.telmefen.nyzj.Fragment.Fragment_Mall;
import com.telmefen.nyzj.Fragment.Fragment_News;
import com.telmefen.nyzj.Fragment.Fragment_Setting;
import com.telmefen.nyzj.R;

/*
 * 原生首页:底部五个标签,各自承载一个Fragment
 * */
public class Activity_home extends FragmentActivity implements View.OnClickListener {
    /**
     * Index i here must match case i in createTab; index 4 falls to the default branch there.
     */
    private final int[] tabIds = {R.id.home_tab_news, R.id.home_tab_forum, R.id.home_tab_locat,
            R.id.home_tab_mall, R.id.home_tab_setting};
    private final Fragment[] fragments = new Fragment[tabIds.length];
    /**
     * Stays -1 until the first showTab, so that call skips the hide step.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        for (int id : tabIds) {
            findViewById(id).setOnClickListener(this);
        }
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        // Searches from the clicked view's id back to its tab index.
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new Fragment_News();
            case 1:
                return new Fragment_Forum();
            case 2:
                return new Fragment_Locat();
            case 3:
                return new Fragment_Mall();
            default:
                return new Fragment_Setting();
        }
    }

    private void showTab(int index) {
        // Tapping the open tab again does nothing, so its fragment is never added twice.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            findViewById(tabIds[current]).setSelected(false);
        }
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            transaction.add(R.id.home_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        findViewById(tabIds[index]).setSelected(true);
        current = index;
    }
}
