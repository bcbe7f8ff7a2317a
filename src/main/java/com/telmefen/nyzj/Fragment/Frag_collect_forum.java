/*
 * A list fragment pages the user's forum posts into beanList, which the ForumAdapter made in
 * onCreateView shares by reference. The first page comes from loadinit when the view is created,
 * or from onStart if the list is still empty. Later pages come from loadMore whenever
 * GeneralListView calls onLoad. Both routes go through loadforum, whose callbacks end the spinner
 * and the loading row and hand the body to addItem, which appends parsed beans and refreshes the
 * adapter. A click sends the chosen bean's fields to Activity_post, and onStop cancels any request
 * still queued under this fragment's tag.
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
import com.telmefen.nyzj.Forum.Activity_post;
import com.telmefen.nyzj.Forum.ForumAdapter;
import com.telmefen.nyzj.Forum.ForumBean;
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
 * Lists the forum posts the current user has collected. Pages are fetched from forum/getForumByUser.php, and the
 * next page is keyed on the uid of the last loaded item.
 */
public class Frag_collect_forum extends Fragment implements GeneralListView.PublicLoadInterface, AdapterView.OnItemClickListener {
    /**
     * Rows are only ever appended here, never cleared. The adapter reads this same list, and its
     * last element supplies the paging cursor.
     */
    private List<ForumBean> beanList = new ArrayList<>();
    private NyzjApi nyzjApi = new NyzjApi();
    private UtilTool utilTool = new UtilTool();
    private GeneralListView listView;
    private ForumAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read once, when the fragment object is built. If it is null, loadinit and loadMore never
     * send a request.
     */
    private UserBean userBean = utilTool.getUser();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //利用inflater解析布局
        View v = inflater.inflate(R.layout.frag_collect, container, false);
        // This must come before the two calls below, because initView assigns listView and
        // refreshLayout.
        initView(v);
        //添加listview回调
        listView.setPublicLoadInterface(this);
        //初始化adapter
        adapter = new ForumAdapter(getActivity(), beanList);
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
            //下拉刷新
            refreshLayout.setProgressViewOffset(false, 0, UtilTool.dip2px(44));
            refreshLayout.setRefreshing(true);
            loadinit();
        } else {
            utilTool.toast("网络无法连接");
        }
        return v;
    }

    //初始化各个控件
    private void initView(View view) {
        listView = (GeneralListView) view.findViewById(R.id.id_listview);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.greenyellow, R.color.rosybrown);
        // With the pull gesture off, the spinner is only ever driven from code, so a user cannot
        // trigger a refresh by swiping.
        refreshLayout.setEnabled(false);
        listView.setOnItemClickListener(this);
    }

    //跳转到帖子主页面
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes beanList directly, so the adapter's rows must stay in the same
        // order as beanList.
        ForumBean bean = beanList.get(position);
        // The 13 values are sent by position alone, so Activity_post depends on this exact order.
        // Numeric fields are turned into strings with + "".
        ArrayList<String> list = new ArrayList<>();
        list.add(bean.title);
        list.add(bean.views + "");
        list.add(bean.replys + "");
        list.add(bean.createdTime);
        list.add(bean.isGood + "");
        list.add(bean.portrait);
        list.add(bean.nick + "");
        list.add(bean.weiwang + "");
        list.add(bean.html);
        list.add(bean.userId + "");
        list.add(bean.username);
        list.add(bean.id + "");
        list.add(bean.img);
        Intent it = new Intent(getActivity(), Activity_post.class);
        it.putStringArrayListExtra("para", list);
        startActivity(it);
    }

    //回调函数加载更多数据
    @Override
    public void onLoad() {
        // GeneralListView reaches this through the PublicLoadInterface registered in onCreateView.
        loadMore();
    }

    /*初始化数据*/
    private void loadinit() {
        if (userBean != null) {
            refreshLayout.setRefreshing(true);
            // A cursor of "0" asks for the first page.
            loadforum(userBean.userId, "0");
        }
    }

    /*加载更多数据*/
    private void loadMore() {
        if (userBean != null) {
            // With an empty list there is no cursor, so nothing is requested and the loading row is ended.
            if (beanList.size() >= 1) {
                ForumBean bean = beanList.get(beanList.size() - 1);
                // The last row's uid is the cursor, so with 20 rows loaded, the uid of row 19
                // (index 19) is sent as id.
                loadforum(userBean.userId, bean.uid);
            } else {
                listView.loadComplete();
            }
        }
    }

    /*访问数据并调用addItem*/
    private void loadforum(String userId, String id) {
        String url = "forum/getForumByUser.php";
        Map<String, String> para = new HashMap<>();
        para.put("userId", userId);
        para.put("id", id);
        // onStop cancels by this tag, so the two strings must stay identical.
        VolleyRequest.Post(url, "frag_collect_loadforum", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                addItem(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                // A failure leaves beanList and the cursor unchanged, so the next onLoad asks for
                // the same page again.
                Log.i("volley", error.toString());
                refreshLayout.setRefreshing(false);
                listView.loadComplete();
            }
        });
    }

    /*解析json，将数据加载到adapter中*/
    private void addItem(String s) {
        // Both indicators are ended before any checks, so they stop even when the body is empty,
        // the code is not 200, or the JSON fails to parse.
        listView.loadComplete();
        refreshLayout.setRefreshing(false);
        if (!s.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                // Any other code is dropped silently and the list stays as it was.
                if (code == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ForumBean bean = new ForumBean();
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Each key is required; a missing one makes getInt or getString throw,
                        // which ends the loop at that record.
                        bean.id = object.getInt("Id");
                        bean.title = object.getString("title");
                        bean.userId = object.getInt("userId");
                        bean.nick = object.getString("nickname");
                        bean.portrait = object.getString("portrait");
                        bean.weiwang = object.getInt("weiwang");
                        bean.type = object.getInt("type");
                        bean.isGood = object.getInt("isGood");
                        bean.img = object.getString("img");
                        bean.views = object.getInt("views");
                        bean.replys = object.getInt("replys");
                        bean.html = object.getString("html");
                        bean.username = object.getString("username");
                        bean.createdTime = object.getString("createdTime");
                        bean.updatedTime = object.getString("updatedTime");
                        // Kept as a string because loadMore sends it back unchanged as the next
                        // id.
                        bean.uid = object.getString("uid");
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
        // Only requests carrying this fragment's tag are removed; other requests in the shared
        // queue keep running.
        MyApplication.getHttpQueues().cancelAll("frag_collect_loadforum");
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
