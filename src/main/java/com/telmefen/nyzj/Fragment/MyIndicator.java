/*
 * A horizontal strip of text tabs bound to a ViewPager. setViewPager builds one tab per adapter
 * page and registers the strip as a page listener. Tapping a tab moves the pager, and every page
 * change comes back through onPageSelected, which marks that tab selected and scrolls it to the
 * middle of the strip. Of the listener callbacks, only onPageSelected does any work.
 */
package com.telmefen.nyzj.Fragment;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmefen.nyzj.R;

/**
 * 资讯标签条:每页一个标题,当前页高亮,点击标题切换到该页
 */
public class MyIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private LinearLayout tabs;
    private ViewPager pager;

    public MyIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs);
    }

    /**
     * The pager must already have its adapter, since the page count and titles come from it; old
     * tabs are removed before new ones are built.
     */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(this);
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // 12dp converted to pixels: at density 2.0 this gives 24 px on the sides and 12 px at the
        // top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Final copy of the loop index, captured by the click listener.
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(16);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setTextColor(getResources().getColorStateList(R.color.home_tab_text));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            tabs.addView(tab);
        }
        // Syncs the highlight with the pager's current page, since no page change has fired yet.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == position);
        }
        View tab = tabs.getChildAt(position);
        if (tab != null) {
            // Centers the tab in the strip: a tab with left 300 and width 100 in a strip 400 wide
            // scrolls to 300 - 150 = 150.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
