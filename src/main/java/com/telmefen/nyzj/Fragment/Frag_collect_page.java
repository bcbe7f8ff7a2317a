/*
 * A list fragment pages the user's collected pages into beanList, which the PageAdapter shares by
 * reference. loadinit (first page, cursor "0") and loadMore (cursor = last row's uid) both go
 * through loadPage. loadPage posts to page/getPageByUser.php under one tag and passes the body to
 * addItem, which parses it, appends beans and refreshes the adapter. A click opens Activity_video
 * for rows of type 3 and Activity_page for all others, passing the same extras. onStop cancels
 * this fragment's queued request, and onStart requests the first page again while the list is
 * empty.
 */
package com.telmefen.nyzj.Fragment;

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
import com.telmefen.nyzj.API.NyzjApi;
import com.telmefen.nyzj.Activity.Activity_page;
import com.telmefen.nyzj.Activity.Activity_video;
import com.telmefen.nyzj.Adapter.PageAdapter;
import com.telmefen.nyzj.Adapter.pageBean;
import com.telmefen.nyzj.Others.GeneralListView;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UserBean;
import com.telmefen.nyzj.Util.UtilTool;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_collect_page extends Fragment implements GeneralListView.PublicLoadInterface, AdapterView.OnItemClickListener {
    /**
     * This list only grows, and the adapter reads it directly. Its last element gives the cursor
     * for the next page.
     */
    private List<pageBean> beanList = new ArrayList<>();
    private NyzjApi nyzjApi = new NyzjApi();
    private UtilTool utilTool = new UtilTool();
    private GeneralListView listView;
    private PageAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Captured once. If it is null, neither loadinit nor loadMore sends anything.
     */
    private UserBean userBean = utilTool.getUser();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //利用inflater解析布局
        View v = inflater.inflate(R.layout.frag_collect, container, false);
        // This must run before the listView and refreshLayout calls below, because it assigns both
        // fields.
        initView(v);
        //添加listview回调
        listView.setPublicLoadInterface(this);
        //初始化adapter
        adapter = new PageAdapter(getActivity(), beanList);
        //设置adapter
        listView.setAdapter(adapter);
        // A view made again for a fragment that kept its list shows that list; the first page is
        // not appended to it a second time.
        if (beanList.size() > 0) {
            return v;
        }
        // Without a network, only a toast is shown and the list stays empty until onStart finds a
        // network.
        if (utilTool.checkNetWork()) {
            //刷新
            refreshLayout.setProgressViewOffset(false, 0, UtilTool.dip2px(44));
            // The spinner is started here and in onStart, not by loadinit.
            refreshLayout.setRefreshing(true);
            loadinit();
        } else {
            utilTool.toast("网络无法连接");
        }
        return v;
    }

    //初始化控件
    private void initView(View view) {
        listView = (GeneralListView) view.findViewById(R.id.id_listview);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.greenyellow, R.color.rosybrown);
        // The pull gesture is disabled, so refreshing is started only from code.
        refreshLayout.setEnabled(false);
        listView.setOnItemClickListener(this);
    }

    //回调函数转到不同的页面
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        pageBean bean = beanList.get(position);
        // The position indexes beanList directly, so the adapter's rows must follow beanList's
        // order.
        int pageId = bean.pageId;
        // Type 3 is the only value that routes to the video screen. Every other type, including
        // unknown ones, opens Activity_page.
        if (bean.type == 3) {
            Intent it = new Intent(getActivity(), Activity_video.class);
            it.putExtra("pageId", pageId);
            // The extras are the same in both branches except isVideo, so a key added here must
            // also be added in the other branch.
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

    //回调函数实现再加载
    @Override
    public void onLoad() {
        loadMore();
    }

    /*初始化数据加载*/
    private void loadinit() {
        if (userBean != null) {
            // "0" is the first-page cursor.
            loadPage(userBean.userId, "0");
        }
    }

    /*更多页面数据的加载*/
    private void loadMore() {
        if (userBean != null) {
            // With an empty list there is no cursor, so nothing is requested and the loading row is ended.
            if (beanList.size() >= 1) {
                pageBean bean = beanList.get(beanList.size() - 1);
                // For example, with 10 rows loaded, the uid of the row at index 9 is sent as id.
                loadPage(userBean.userId, bean.uid);
            } else {
                listView.loadComplete();
            }
        }
    }

    /*访问网络加载数据*/
    private void loadPage(String userId, String id) {
        // Only this fragment posts to this endpoint. Its tag is the one onStop cancels.
        String url = "page/getPageByUser.php";
        Map<String, String> para = new HashMap<>();
        para.put("userId", userId);
        para.put("id", id);
        // This tag must match the string passed to cancelAll in onStop.
        VolleyRequest.Post(url, "frag_collect_loadpage", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                addItem(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                // A failure changes neither the list nor the cursor, so a later onLoad repeats the
                // same request.
                Log.i("volley", error.toString());
                refreshLayout.setRefreshing(false);
                listView.loadComplete();
            }
        });

    }

    /*将数据加到adapter中*/
    private void addItem(String s) {
        // Both indicators end first, whatever the body turns out to be.
        listView.loadComplete();
        refreshLayout.setRefreshing(false);
        if (!s.equals("")) {
            // The whole raw body is written to the log on every success.
            Log.i("json", s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                // A code other than 200 leaves the list untouched without any message.
                if (code == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        pageBean bean = new pageBean();
                        JSONObject object = jsonArray.getJSONObject(i);
                        bean.pageId = object.getInt("Id");
                        bean.title = object.getString("title");
                        bean.views = object.getInt("views");
                        bean.comments = object.getInt("comments");
                        // Any missing key throws JSONException, which ends the loop at that
                        // record.
                        bean.imgs = object.getString("imgs");
                        bean.type = object.getInt("type");
                        bean.html = object.getString("html");
                        bean.uid = object.getString("uid");
                        // An empty imgs value is replaced with the text "null" before the bean is
                        // stored, so adapters and the screens opened on click receive that text
                        // instead of an empty string.
                        if (bean.imgs.equals("")) {
                            bean.imgs = "null";
                        }
                        bean.type = object.getInt("type");
                        // The server's createdTime is passed through utilTool.dealDate before it
                        // is stored.
                        bean.createdTime = utilTool.dealDate(object.getString("createdTime"));
                        beanList.add(bean);
                    }
                    // A single notify covers the whole batch.
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                Log.i("jsonException", e.toString());
                // Rows added before the bad record are shown too.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only requests with this fragment's tag are cancelled.
        MyApplication.getHttpQueues().cancelAll("frag_collect_loadpage");
        // A cancelled request calls back neither way, so the indicators its callbacks end are ended here.
        refreshLayout.setRefreshing(false);
        listView.loadComplete();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A first page cancelled in onStop (or not asked for without a network) is asked for again.
        if (beanList.size() == 0 && !refreshLayout.isRefreshing() && utilTool.checkNetWork()) {
            refreshLayout.setRefreshing(true);
            loadinit();
        }
    }
}
