/*
 * Lists one category of server pages in a pull-to-refresh list that fetches more rows at its end
 * and opens a page screen when a row is tapped. All fetching runs through loadPage, which builds
 * the page/loadpage.php query; the reply goes to addItem, which parses the JSON into beanList, the
 * list the adapter shows. isLoading holds requests to one at a time: entry points set it before
 * loadPage, and only the callbacks or onStop reset it. onStop cancels this fragment's tagged
 * requests and onStart requests the first page again if nothing is listed.
 */
package com.telmefen.nyzj.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.Activity.Activity_page;
import com.telmefen.nyzj.Adapter.PageAdapter;
import com.telmefen.nyzj.Adapter.pageBean;
import com.telmefen.nyzj.Others.GeneralListView;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UtilTool;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_news_house extends Fragment implements SwipeRefreshLayout.OnRefreshListener, GeneralListView.PublicLoadInterface, AdapterView.OnItemClickListener {
    private GeneralListView lv;
    private SwipeRefreshLayout refreshLayout;
    private List<pageBean> beanList = new ArrayList<>();
    private PageAdapter adapter;
    private Context mcontext = MyApplication.getContext();
    private UtilTool utilTool = new UtilTool();
    /**
     * Sent as the type query parameter, so it fixes the category shown; num is how many items each
     * request asks for.
     */
    private int type = 7;
    /**
     * True while a request is out; checked by onLoad, onRefresh and onStart so only one load runs.
     */
    private boolean isLoading = false;
    private int num = 10;

    public static Frag_news_house newInstance() {
        return new Frag_news_house();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_feed, container, false);
        initView(v);

        lv.setPublicLoadInterface(this);
        // The adapter is given beanList itself, so addItem mutates it in place and then only
        // notifies the adapter.
        adapter = new PageAdapter(mcontext, beanList);
        lv.setAdapter(adapter);

        if (utilTool.checkNetWork()) {
            // The spinner appears 44dp down at once, since this first load starts with no swipe.
            refreshLayout.setProgressViewOffset(false, 0, UtilTool.dip2px(44.0F));
            refreshLayout.setRefreshing(true);
            isLoading = true;

            // beanList is a field kept across view recreation, so it is emptied before the first
            // page; isLoading is already set, so onStart, called after this, sends no second
            // request.
            beanList.clear();
            loadPage("0", "0", false);
        }

        return v;
    }

    private void initView(View view) {
        lv = (GeneralListView) view.findViewById(R.id.lv);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.greenyellow, R.color.rosybrown);
        lv.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoad() {
        // The list calls this for more rows at its end. With a request out, the list's loading
        // state is ended at once. Otherwise it asks with state "1" and the last row's id and
        // appends results; an empty list gets the first page. Offline, it only ends the list's
        // loading state.
        if (isLoading) {
            utilTool.toast("正在加载中");
            lv.loadComplete();
        } else {
            if (utilTool.checkNetWork()) {
                isLoading = true;
                if (beanList.size() > 0) {
                    pageBean bean = beanList.get(beanList.size() - 1);
                    String id = "" + bean.pageId;
                    loadPage("1", id, false);
                } else {
                    loadPage("0", "0", false);
                }
            } else
                lv.loadComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only positions inside beanList open a page; the screen gets the row's id, html, comment
        // count, images and title, and isVideo is true just for type 3.
        if (position < beanList.size()) {
            pageBean bean = beanList.get(position);
            int pageId = bean.pageId;
            if (bean.type == 3) {
                Intent it = new Intent(getActivity(), Activity_page.class);
                it.putExtra("pageId", pageId);
                it.putExtra("html", bean.html);
                it.putExtra("comments", bean.comments);
                it.putExtra("imgs", bean.imgs);
                it.putExtra("title", bean.title);
                it.putExtra("isVideo", true);
                startActivity(it);
            } else {
                Intent it = new Intent(getActivity(), Activity_page.class);
                it.putExtra("pageId", pageId);
                it.putExtra("html", bean.html);
                it.putExtra("comments", bean.comments);
                it.putExtra("imgs", bean.imgs);
                it.putExtra("title", bean.title);
                it.putExtra("isVideo", false);
                startActivity(it);
            }
        }
    }

    @Override
    public void onRefresh() {
        // With rows present, asks with state "2" and the first row's id and inserts results in
        // front; an empty list gets the first page. Offline or while a request is out, the spinner
        // stops and the no-network toast is shown.
        if (utilTool.checkNetWork() && !isLoading) {
            int length = beanList.size();
            isLoading = true;
            if (length == 0) {
                loadPage("0", "0", false);
            } else {
                pageBean bean = beanList.get(0);
                String id = "" + bean.pageId;
                loadPage("2", id, true);
            }
        } else {
            refreshLayout.setRefreshing(false);
            utilTool.toast("网络无法连接");
        }
    }

    private void loadPage(String state, String id, final boolean isNew) {

        String php = "";
        // Reference comparison: only the literal "0" passed for a first page matches and omits Id;
        // ids built from pageId are new strings and take the other branch. Example: state "1", id
        // "33" gives page/loadpage.php?isNew=1&type=7&Id=33&num=10.
        if (id == "0") {
            php = "page/loadpage.php" + "?isNew=" + state + "&type=" + type + "&num=" + num;
        } else {
            php = "page/loadpage.php" + "?isNew=" + state + "&type=" + type + "&Id=" + id + "&num=" + num;
        }
        // The tag lets onStop cancel this request; both callbacks end the list's loading state,
        // stop the spinner and clear isLoading so a later load can start.
        VolleyRequest.Get(php, "frag_house_loadpage", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                // Rows are added before the flags reset, so the next load sees the updated first
                // and last ids.
                addItem(result, isNew);

                lv.loadComplete();
                refreshLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());

                lv.loadComplete();
                refreshLayout.setRefreshing(false);
                isLoading = false;
            }
        });
    }

    private void addItem(String s, boolean isNew) {
        // An empty reply adds nothing; only code 200 is read, and other codes leave the list and
        // adapter unchanged.
        if (!s.equals("")) {
            Log.i("json", s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getInt("code") == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        pageBean bean = new pageBean();
                        JSONObject object = jsonArray.getJSONObject(i);

                        bean.pageId = object.getInt("Id");
                        bean.title = object.getString("title");
                        bean.views = object.getInt("views");
                        bean.comments = object.getInt("comments");
                        bean.imgs = object.getString("imgs");
                        bean.type = object.getInt("type");
                        bean.html = object.getString("html");

                        // An empty imgs value is stored as the text "null".
                        if (bean.imgs.equals("")) {
                            bean.imgs = "null";
                        }
                        bean.type = object.getInt("type");
                        bean.createdTime = utilTool.dealDate(object.getString("createdTime"));

                        // With isNew each item is inserted at index 0, so a reply [A, B] becomes
                        // B, A ahead of older rows; otherwise items go to the end in reply order.
                        if (isNew) {
                            beanList.add(0, bean);
                        } else {
                            beanList.add(bean);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                Log.i("jsonException", e.toString());
                // Items added before the bad one are shown too.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only the requests carrying this fragment's tag.
        MyApplication.getHttpQueues().cancelAll("frag_house_loadpage");
        // A cancelled load never calls back, so what its callbacks reset is reset here.
        lv.loadComplete();
        refreshLayout.setRefreshing(false);
        isLoading = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A first page cancelled in onStop is asked for again when the fragment starts again.
        if (beanList.size() == 0 && !isLoading && utilTool.checkNetWork()) {
            // onCreateView runs first and sets isLoading when it sends a request, so this only
            // runs when that request was cancelled or never sent.
            refreshLayout.setRefreshing(true);
            isLoading = true;
            loadPage("0", "0", false);
        }
    }
}
