/*
 * Hosts the news tabs: a ViewPager fed by MyFragmentManager with the titles in content, bound to a
 * MyIndicator, and a search bar that opens the search activity.
 */
package com.telmefen.nyzj.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telmefen.nyzj.Activity.Activity_searchPage;
import com.telmefen.nyzj.R;

public class Fragment_News extends Fragment {

    private FragmentPagerAdapter adapter;
    private ViewPager pager;
    private MyIndicator indicator;
    private LinearLayout layout;

    /**
     * Its length sets the page count, and its order lines up with the positions MyFragmentManager
     * maps to fragments.
     */
    String[] content = {"推荐","饲养","疾病","市场","视频","经验","品种","牧草","场舍"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_news,container,false);

        adapter = new MyFragmentManager(getFragmentManager(),content);
        pager = (ViewPager) v.findViewById(R.id.pager);
        indicator = (MyIndicator)v.findViewById(R.id.indicator);
        layout = (LinearLayout) v.findViewById(R.id.layout_search_page);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), Activity_searchPage.class);
                startActivity(it);
            }
        });

        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // Keeps up to four pages on each side of the current one alive, instead of rebuilding them
        // when the user swipes back.
        pager.setOffscreenPageLimit(4);
        return v;
    }

}
