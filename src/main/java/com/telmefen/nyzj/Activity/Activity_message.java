/*
 * Hosts two fragments in a swipeable pager under two tappable header tabs and keeps the tab
 * colours in step with the shown page. The intent extra "type" picks the start page: 0 or absent
 * gives the first fragment, and any other value gives the second. The page-change listener handles
 * swipes. The tab taps and onCreate also call setPage or setForum directly, so the header is right
 * even when the pager does not change page. initView must run before the start page is set and
 * before initEvent attaches the tab listeners.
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

import com.telmefen.nyzj.Fragment.Frag_mess_forum;
import com.telmefen.nyzj.Fragment.Frag_mess_page;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UtilTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息和收藏页面
 */

public class Activity_message extends FragmentActivity {
    private LinearLayout layout_page,layout_forum;
    private TextView tv_page,tv_forum;
    private View v_page,v_forum;
    private ImageView iv_back;
    private ViewPager viewPager;
    private List<Fragment> mlist;
    private FragmentPagerAdapter adapter;
    private UtilTool utilTool = new UtilTool();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        initView();

        // Example: type 0 on a new pager keeps item 0, which fires no page-selected event, so
        // setPage is needed here. Type 3 moves to item 1 and gets setForum.
        int type = getIntent().getIntExtra("type",0);
        if(type==0){
            viewPager.setCurrentItem(0);
            setPage();
        }else{
            viewPager.setCurrentItem(1);
            setForum();
        }
       initEvent();
        utilTool.storeMess(0);
    }

    private void initView() {
        layout_page=(LinearLayout)findViewById(R.id.layout_pgae);
        layout_forum=(LinearLayout)findViewById(R.id.layout_forum);
        tv_page=(TextView)findViewById(R.id.tv_page);
        tv_forum=(TextView)findViewById(R.id.tv_forum);
        v_page=findViewById(R.id.view_page);
        v_forum=findViewById(R.id.view_forum);
        iv_back=(ImageView)findViewById(R.id.id_back);
        viewPager=(ViewPager)findViewById(R.id.id_viewpager);
        // Positions in the listeners rely on this order: index 0 is the first fragment and index 1
        // the second.
        mlist=new ArrayList<Fragment>();
        Frag_mess_page frag_page=new Frag_mess_page();
        Frag_mess_forum frag_forum=new Frag_mess_forum();
        mlist.add(frag_page);
        mlist.add(frag_forum);
        // getItem hands back the instances built above instead of new ones, and getCount is 2.
        adapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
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
                // Position 0 highlights the first tab. Every other position, which here can only
                // be 1, highlights the second.
                if(position==0){
                    setPage();
                }else{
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

    /*页面控件变化*/

    private void setPage(){
        // White marks the selected tab and gray the other. setForum uses the same four views with
        // the colours swapped.
        tv_page.setTextColor(getResources().getColor(R.color.white));
        v_page.setBackgroundColor(getResources().getColor(R.color.white));
        tv_forum.setTextColor(getResources().getColor(R.color.gray));
        v_forum.setBackgroundColor(getResources().getColor(R.color.gray));
    }

    private void setForum(){
        tv_page.setTextColor(getResources().getColor(R.color.gray));
        v_page.setBackgroundColor(getResources().getColor(R.color.gray));
        tv_forum.setTextColor(getResources().getColor(R.color.white));
        v_forum.setBackgroundColor(getResources().getColor(R.color.white));
    }
}
