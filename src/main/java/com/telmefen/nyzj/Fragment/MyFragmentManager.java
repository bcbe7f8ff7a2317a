/*
 * Supplies the news pager's pages: getItem builds a new fragment for positions 0 to 8, and any
 * other position falls back to the type used at position 0. The titles array passed in sets both
 * getCount and getPageTitle. FragmentPagerAdapter calls getItem only when no fragment exists yet
 * for a position.
 */
package com.telmefen.nyzj.Fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyFragmentManager extends FragmentPagerAdapter {

    /**
     * The empty default is replaced by the constructor; getCount and getPageTitle read whatever
     * array is stored.
     */
    String[] content = new String[]{};

    public MyFragmentManager(FragmentManager fm,String[]content) {
        super(fm);

        this.content = content;
    }

    //getItem 返回的是单个碎片实例
    @Override
    public Fragment getItem(int position) {

        Fragment fragment;

        switch (position){
            case 0:
                fragment = Frag_news_title.newInstance();
                break;
            case 1:
                fragment = Frag_news_feed.newInstance();
                break;
            case 2:
                fragment = Frag_news_disease.newInstance();
                break;
            case 3:
                fragment = Frag_news_market.newInstance();
                break;
            case 4:
                fragment = Frag_news_video.newInstance();
                break;
            case 5:
                fragment = Frag_news_history.newInstance();
                break;
            case 6:
                fragment = Frag_news_breed.newInstance();
                break;
            case 7:
                fragment = Frag_news_grass.newInstance();
                break;
            case 8:
                fragment = Frag_news_house.newInstance();
                break;
            default:
                fragment = Frag_news_title.newInstance();
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // The modulo wraps positions past the end, e.g. position 10 with nine titles gives
        // content[1]; an empty array makes it divide by zero and throw ArithmeticException.
        return content[position % content.length];
    }

    @Override
    public int getCount() {
        // The count comes from the titles, not from the nine cases in getItem, so a longer array
        // would fill the extra pages with position 0's fragment type.
        return content.length;

    }

}
