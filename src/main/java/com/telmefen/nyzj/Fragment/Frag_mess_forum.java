/*
 * A list fragment pages forum comments into beanList, which the PostAdapter shares by reference.
 * loadinit asks for the first page with cursor "0", and loadMore uses the last comment's Id; both
 * go through loadmessage. loadmessage posts under one tag and passes the body to addItem, which
 * parses it and appends CommBean rows. A click opens Activity_post with the row's forumId as the
 * only element of the list it sends. onStop cancels this tag, and onStart requests again while
 * nothing has loaded.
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
import com.telmefen.nyzj.Forum.Activity_post;
import com.telmefen.nyzj.Forum.CommBean;
import com.telmefen.nyzj.Forum.PostAdapter;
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
 * 消息--我的帖子--帖子
 */
public class Frag_mess_forum extends Fragment implements GeneralListView.PublicLoadInterface, AdapterView.OnItemClickListener {
    /**
     * Lists the forum comments addressed to the user from forum/getForumCommByUser.php, 10 per request. The next
     * page is keyed on the last comment's Id.
     */
    private List<CommBean> beanList = new ArrayList<>();
    /**
     * Shared helper for the user lookup, the network check, toasts and dp conversion.
     */
    private UtilTool utilTool = new UtilTool();
    private GeneralListView listView;
    private PostAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read once when the fragment is built. If it is null, no request is ever sent.
     */
    private UserBean userBean = utilTool.getUser();

    //初始化view对象
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //利用inflater解析布局
        View v = inflater.inflate(R.layout.frag_collect, container, false);
        // This must come first, because it assigns listView and refreshLayout, which the next
        // lines use.
        initView(v);
        //添加listview回调
        listView.setPublicLoadInterface(this);
        //初始化adapter
        adapter = new PostAdapter(getActivity(), beanList);
        //设置adapter
        listView.setAdapter(adapter);
        // A view made again for a fragment that kept its list shows that list; the first page is
        // not appended to it a second time.
        if (beanList.size() > 0) {
            return v;
        }
        // Without a network, only a toast is shown, until onStart finds a network.
        if (utilTool.checkNetWork()) {
            //加入下拉刷新
            refreshLayout.setProgressViewOffset(false, 0, UtilTool.dip2px(44));
            refreshLayout.setRefreshing(true);
            // The spinner is started just above, because loadinit here does not start it.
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
        refreshLayout.setEnabled(false);
        // The pull gesture stays disabled, so the spinner only runs while a request made from code
        // is pending.
        listView.setOnItemClickListener(this);
    }

    /*初始化加载数据*/
    private void loadinit() {
        if (userBean != null) {
            // "0" requests the first page.
            loadmessage(userBean.userId, "0");

        }
    }

    /*更多加载数据*/
    private void loadMore() {
        if (userBean != null) {
            // With no rows there is no cursor, so only the loading row is ended and no request is
            // made.
            if (beanList.size() >= 1) {
                CommBean bean = beanList.get(beanList.size() - 1);
                // The cursor here is the comment's Id, not a uid field as in the collect lists.
                loadmessage(userBean.userId, bean.id);
            } else {
                listView.loadComplete();
            }
        }
    }

    //跳转到回复所在的帖子页面，由comm的forumId定位
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unlike the collect list, which sends 13 values, this list carries only the forumId.
        ArrayList<String> list = new ArrayList<>();
        list.add(beanList.get(position).forumId);
        Intent it = new Intent(getActivity(), Activity_post.class);
        it.putStringArrayListExtra("para", list);
        startActivity(it);
    }

    //回调函数多加载数据
    @Override
    public void onLoad() {
        // Called through the PublicLoadInterface set in onCreateView.
        loadMore();
    }

    /*网络请求数据*/
    private void loadmessage(String userId, String id) {
        String url = "forum/getForumCommByUser.php";
        Map<String, String> para = new HashMap<>();
        para.put("userId", userId);
        para.put("id", id);
        // Each request asks for at most 10 comments.
        para.put("num", "10");
        // onStop cancels by this tag, so the two strings must match.
        VolleyRequest.Post(url, "Activity_mypost_loadpost", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                addItem(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                // On failure the list and cursor are unchanged, so the next onLoad retries the
                // same page.
                Log.i("volley", error.toString());
                refreshLayout.setRefreshing(false);
                listView.loadComplete();
            }
        });

    }

    /*解析json，制造bean-adapter*/
    private void addItem(String s) {
        // Both indicators are ended before parsing, so empty, non-200 and malformed replies all
        // stop them.
        listView.loadComplete();
        refreshLayout.setRefreshing(false);
        if (!s.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                // Any other code is ignored and leaves the list as it was.
                if (code == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        CommBean bean = new CommBean();
                        // Every key is required; a missing one throws, and rows parsed before it
                        // are kept.
                        bean.id = object.getString("Id");
                        bean.forumId = object.getString("forumId");
                        bean.portrait = object.getString("portrait");
                        bean.userId = object.getString("userId");
                        bean.username = object.getString("username");
                        bean.nick = object.getString("nickname");
                        // weiwang is the only field parsed here as an int; the rest are stored as
                        // strings.
                        bean.weiwang = object.getInt("weiwang");
                        bean.old = object.getString("old");
                        bean.content = object.getString("content");
                        bean.time = object.getString("createdTime");
                        beanList.add(bean);
                    }
                    // A single notify covers the whole batch.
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
        // Only this fragment's tagged requests are cancelled.
        MyApplication.getHttpQueues().cancelAll("Activity_mypost_loadpost");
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
