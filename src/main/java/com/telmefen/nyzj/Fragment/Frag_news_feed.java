/*
 * Shows pages of category 0 in a pull-to-refresh list and opens a tapped page in Activity_page.
 * onCreateView asks for the first page, onLoad is called back by the list view to get items after
 * the last row, and onRefresh runs on a pull to get items relative to the first row. Each of these
 * calls loadPage, which sends a tagged Volley GET and passes a successful body to addItem, which
 * parses it into beanList and notifies the adapter. The isLoading flag is raised before each
 * request and lowered by its callbacks or by onStop, and it keeps requests from overlapping.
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

public class Frag_news_feed extends Fragment implements SwipeRefreshLayout.OnRefreshListener, GeneralListView.PublicLoadInterface, AdapterView.OnItemClickListener {
    private SwipeRefreshLayout refreshLayout;
    private GeneralListView lv;
    private PageAdapter adapter;
    /**
     * Rows in display order. The field outlives the view, so onCreateView empties it, and addItem
     * adds rows and then notifies the adapter.
     */
    private List<pageBean> beanList = new ArrayList<>();
    private Context mcontext = MyApplication.getContext();
    private UtilTool utilTool = new UtilTool();
    /**
     * Sent as the type query parameter of every request, so it chooses the category this list
     * shows.
     */
    private int type = 0;// category: 0 feed, 1 disease, 3 video, 5 breed
    /**
     * Raised when a request is sent and lowered by its callbacks or by onStop. onLoad, onRefresh
     * and onStart check it so requests do not overlap.
     */
    private boolean isLoading = false;
    /**
     * Sent as num, the number of items each request asks for.
     */
    private int num = 10;

    public static Frag_news_feed newInstance() {
        return new Frag_news_feed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_feed, container, false);
        initView(root);
        lv.setPublicLoadInterface(this);
        adapter = new PageAdapter(mcontext, beanList);
        lv.setAdapter(adapter);
        if (utilTool.checkNetWork()) {
            // Places the spinner's resting point using 44 passed through utilTool.dip2px, before
            // setRefreshing(true) shows it during the first load.
            refreshLayout.setProgressViewOffset(false, 0, utilTool.dip2px(44));
            refreshLayout.setRefreshing(true);
            isLoading = true;
            // If the view is rebuilt for this same fragment, the clear keeps the first page from
            // being added after the old rows.
            beanList.clear();
            // The "0" state and "0" id ask for the first page without an Id, and the items are
            // appended. Without a network nothing is sent and the list stays empty.
            loadPage("0", "0", false);
        }
        return root;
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
        // A request is in flight, so this only calls loadComplete to end the list's load state.
        if (isLoading) {
            utilTool.toast("正在加载中");
            lv.loadComplete();
        } else {
            if (utilTool.checkNetWork()) {
                isLoading = true;
                //加载最后一条之后的数据
                if (beanList.size() > 0) {
                    // The last row's pageId is sent as Id with state "1", and the results are
                    // appended. For example, pageId 42 gives
                    // page/loadpage.php?isNew=1&type=0&Id=42&num=10.
                    pageBean bean = beanList.get(beanList.size() - 1);
                    String id = bean.pageId + "";
                    loadPage("1", id, false);
                } else {
                    loadPage("0", "0", false);
                }

            } else {
                // With no network this only ends the list's load state, and isLoading stays false.
                lv.loadComplete();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position at or past beanList.size() has no row and is ignored.
        if (position < beanList.size()) {
            pageBean bean = beanList.get(position);
            int pageId = bean.pageId;
            // Only type 3 sets isVideo to true. The remaining extras match in both branches.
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
        // A pull while a request is in flight falls into the else branch, just as a pull with no
        // network does; that branch only stops the spinner and shows a toast.
        if (utilTool.checkNetWork() && !isLoading) {
            int length = beanList.size();
            isLoading = true;
            if (length == 0) {
                loadPage("0", "0", false);
            } else {
                // The first row's pageId is sent with state "2" and isNew true, so the returned
                // items are put at the top.
                pageBean bean = beanList.get(0);
                String id = bean.pageId + "";
                loadPage("2", id, true);
            }
        } else {
            refreshLayout.setRefreshing(false);
            utilTool.toast("网络无法连接");
        }
    }

    private void loadPage(String state, String id, final boolean isNew) {
        String php;
        // Callers pass the literal "0" for a first page, and that URL has no Id. For example, type
        // 0 and num 10 give page/loadpage.php?isNew=0&type=0&num=10.
        if (id == "0") {
            php = "page/loadpage.php?isNew=" + state + "&type=" + type + "&num=" + num;
        } else {
            php = "page/loadpage.php?isNew=" + state + "&type=" + type + "&Id=" + id + "&num=" + num;
        }
        // onStop cancels by this tag. Both callbacks end the list's load state, stop the spinner
        // and clear isLoading, which lets the next request go out.
        VolleyRequest.Get(php, "frag_feed_loadpage", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                addItem(result, isNew);
                // The raw body is logged again here, after addItem has already logged it under the
                // json tag.
                Log.i("result", result);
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

    private void addItem(String response, boolean isNew) {
        // An empty body or a code other than 200 adds nothing. A malformed item ends the loop at
        // that item; the exception is logged and the items added before it are shown.
        if (!response.equals("")) {
            Log.i("json", response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only code 200 is read. Each element of data needs Id, title, views, comments,
                // imgs, type, html and createdTime, or a JSONException ends the loop.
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
                        // An empty imgs value is kept as the four-letter text "null", and a click
                        // passes that text to Activity_page.
                        if (bean.imgs.equals("")) {
                            bean.imgs = "null";
                        }
                        bean.type = object.getInt("type");
                        // The createdTime string passes through utilTool.dealDate before it is
                        // stored.
                        bean.createdTime = utilTool.dealDate(object.getString("createdTime"));
                        // With isNew, each item goes to index 0 in turn, so a batch a, b, c ends
                        // up on top as c, b, a. Otherwise the items are appended in order.
                        if (isNew) {
                            beanList.add(0, bean);
                        } else {
                            beanList.add(bean);
                        }
                    }
                    // A single notify follows the whole batch.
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
        // This is the tag loadPage uses, so only this fragment's page loads are cancelled.
        MyApplication.getHttpQueues().cancelAll("frag_feed_loadpage");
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
            refreshLayout.setRefreshing(true);
            isLoading = true;
            loadPage("0", "0", false);
        }
    }
}
