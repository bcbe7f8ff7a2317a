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
import com.telmefen.nyzj.Activity.Activity_page;
import com.telmefen.nyzj.Adapter.PageCommAdapter;
import com.telmefen.nyzj.Adapter.PageCommBean;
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
import org.json.JSONObject;

/**
 * 消息-我的评论-回复我的评论
 */
public class Frag_mess_page extends Fragment implements GeneralListView.PublicLoadInterface, AdapterView.OnItemClickListener {
    /**
     * Lists the replies to the user's comments from pagecomm/getPageCommByUser.php, 10 per request. The next
     * page is keyed on the last comment's Id.
     */
    private List<PageCommBean> beanList = new ArrayList<>();
    private UtilTool utilTool = new UtilTool();
    private GeneralListView listView;
    private PageCommAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The user is read once, at construction. If it is null, no request is sent.
     */
    private UserBean userBean = utilTool.getUser();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //利用inflater解析布局
        View v = inflater.inflate(R.layout.frag_collect, container, false);
        initView(v);
        //添加listview回调
        listView.setPublicLoadInterface(this);
        //初始化adapter
        adapter = new PageCommAdapter(getActivity(), beanList);
        //设置adapter
        listView.setAdapter(adapter);
        // A view made again for a fragment that kept its list shows that list; the first page is
        // not appended to it a second time.
        if (beanList.size() > 0) {
            return v;
        }
        // Without a network, only a toast is shown, until onStart finds a network.
        if (utilTool.checkNetWork()) {
            //刷新
            refreshLayout.setProgressViewOffset(false, 0, UtilTool.dip2px(44));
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
        // Pull-to-refresh is disabled by the user. The layout only shows loading.
        refreshLayout.setEnabled(false);
        listView.setOnItemClickListener(this);
    }

    /*初始化数据加载*/
    private void loadinit() {
        if (userBean != null) {
            // The spinner is set again here, although onCreateView already started it.
            refreshLayout.setRefreshing(true);
            loadmessage(userBean.userId, "0");
        }
    }

    /*更多页面数据加载*/
    private void loadMore() {
        if (userBean != null) {
            // With an empty list there is no cursor, so nothing is requested and the loading row is ended.
            if (beanList.size() >= 1) {
                PageCommBean bean = beanList.get(beanList.size() - 1);
                loadmessage(userBean.userId, bean.id);
            } else {
                listView.loadComplete();
            }
        }
    }

    //按pageId跳转到评论所在的页面
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent(getActivity(), Activity_page.class);
        // Only pageId is sent, with byId true. Frag_collect_page sends html, title and imgs
        // instead.
        it.putExtra("pageId", beanList.get(position).pageId);
        it.putExtra("byId", true);
        startActivity(it);
    }

    //回调更多加载数据
    @Override
    public void onLoad() {
        loadMore();
    }

    //网络请求数据
    private void loadmessage(String userId, String id) {
        String url = "pagecomm/getPageCommByUser.php";
        Map<String, String> para = new HashMap<>();
        para.put("userId", userId);
        para.put("id", id);
        // The page size is sent as the string "10".
        para.put("num", "10");
        VolleyRequest.Post(url, "Activity_mypost_loadpage", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                // The full raw response is logged.
                Log.i("reuslt", result);
                addItem(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());
                refreshLayout.setRefreshing(false);
                listView.loadComplete();
            }
        });

    }

    /*解析数据，制造bean-adapter*/
    private void addItem(String s) {
        // Indicators are stopped before parsing, so any response ends the loading state.
        listView.loadComplete();
        refreshLayout.setRefreshing(false);
        if (!s.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        PageCommBean bean = new PageCommBean();
                        // pageId is used for navigation. The string Id is used as the paging
                        // cursor.
                        bean.pageId = object.getInt("pageId");
                        bean.id = object.getString("Id");
                        bean.img = object.getString("img");
                        bean.userId = object.getString("userId");
                        // The server's "content" key is stored in comment.
                        bean.comment = object.getString("content");
                        bean.old = object.getString("old");
                        bean.good = object.getString("good");
                        bean.nick = object.getString("nickname");
                        bean.time = object.getString("createdTime");
                        beanList.add(bean);
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.i("jsonException", e.toString());
                // Rows added before the bad record are shown too.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The tag must match the one used in loadmessage, or the pending request is not cancelled.
        MyApplication.getHttpQueues().cancelAll("Activity_mypost_loadpage");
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
