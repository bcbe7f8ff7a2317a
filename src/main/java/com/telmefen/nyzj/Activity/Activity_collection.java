/*
 * A ViewPager holds two fragments, Frag_collect_page at index 0 and Frag_collect_forum at index 1,
 * with two tab headers above it. The selected tab is marked by painting its label and underline
 * white and the other tab's gray. setPage and setForum are called both from the pager's
 * page-selected callback and from the tab clicks, so swiping and tapping keep the headers in step.
 * onCreate must run initView before setPage and initEvent, because those use the views that
 * initView looks up.
 */
package com.telmefen.nyzj.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmefen.nyzj.Fragment.Frag_collect_forum;
import com.telmefen.nyzj.Fragment.Frag_collect_page;
import com.telmefen.nyzj.R;

import java.util.ArrayList;
import java.util.List;

public class Activity_collection extends FragmentActivity {

    private LinearLayout layout_page;
    private LinearLayout layout_forum;
    private TextView tv_page;
    private View v_page;
    private TextView tv_forum;
    private View v_forum;
    private ImageView iv_back;
    private ViewPager viewPager;
    /**
     * The order in this list fixes the pager indices that the listener and the tab clicks depend
     * on: 0 is the page fragment and 1 is the forum fragment.
     */
    private List<Fragment> mlist;
    private FragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initView();
        // The pager opens at index 0 and the listener does not fire for that first page, so the
        // first tab is highlighted here directly.
        setPage();
        initEvent();
    }

    private void initView() {
        layout_page = (LinearLayout) findViewById(R.id.layout_pgae);
        layout_forum = (LinearLayout) findViewById(R.id.layout_forum);
        tv_page = (TextView) findViewById(R.id.tv_page);
        tv_forum = (TextView) findViewById(R.id.tv_forum);
        v_page = findViewById(R.id.view_page);
        v_forum = findViewById(R.id.view_forum);
        iv_back = (ImageView) findViewById(R.id.id_back);
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        mlist = new ArrayList<Fragment>();
        Frag_collect_page frag_page = new Frag_collect_page();
        Frag_collect_forum frag_forum = new Frag_collect_forum();
        mlist.add(frag_page);
        mlist.add(frag_forum);
        // The fragment manager asks getItem only when it holds no fragment for a position, and the
        // answer is the instance built above; getCount follows the list size, which is 2.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mlist.get(position);
            }

            @Override
            public int getCount() {
                return mlist.size();
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 counts as the forum tab, which fits the two-entry
                // list.
                if (position == 0) {
                    setPage();
                } else {
                    setForum();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initEvent() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the page actually changes, setCurrentItem also fires onPageSelected, so the
                // header is painted twice; the direct call still covers a tap on the tab that is
                // already selected.
                viewPager.setCurrentItem(0);
                setPage();
            }
        });
        layout_forum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                setForum();
            }
        });
    }

    /**
     * The white label and underline mark the active tab and gray marks the inactive one; setForum
     * is the exact mirror of this method.
     */
    private void setPage() {
        tv_page.setTextColor(getResources().getColor(R.color.white));
        v_page.setBackgroundColor(getResources().getColor(R.color.white));
        tv_forum.setTextColor(getResources().getColor(R.color.gray));
        v_forum.setBackgroundColor(getResources().getColor(R.color.gray));
    }

    private void setForum() {
        tv_page.setTextColor(getResources().getColor(R.color.gray));
        v_page.setBackgroundColor(getResources().getColor(R.color.gray));
        tv_forum.setTextColor(getResources().getColor(R.color.white));
        v_forum.setBackgroundColor(getResources().getColor(R.color.white));
    }
}
