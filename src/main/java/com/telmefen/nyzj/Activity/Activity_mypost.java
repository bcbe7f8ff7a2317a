/*
 * Shares one list between the screen's code and its adapter. onCreate binds the adapter to
 * beanList, loadinit asks for the first page with id "0", and every reply goes through addItem,
 * which appends to that list and notifies the adapter. When the list view calls onLoad, loadMore
 * requests the page after the last loaded post. Each request carries the same tag, which onStop
 * cancels; because appended posts are never cleared, onRestart reloads only when nothing was
 * loaded. The swipe layout and the list's loading row are the two busy indicators, and each reply
 * path turns both off.
 */
package com.telmefen.nyzj.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.API.NyzjApi;
import com.telmefen.nyzj.Forum.Activity_makepost;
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
 * Lists the current user's own forum posts. Pages are fetched by post id as the list is scrolled,
 * tapping a post opens it, and a long press opens it in the editor.
 */
public class Activity_mypost extends Activity implements GeneralListView.PublicLoadInterface, AdapterView.OnItemClickListener {

    private GeneralListView listView;
    private SwipeRefreshLayout refreshLayout;
    private List<ForumBean> beanList = new ArrayList<>();
    private ForumAdapter adapter;
    private NyzjApi nyzjApi = new NyzjApi();
    private UtilTool utilTool = new UtilTool();
    /**
     * Read once when the activity is built. A null user means no page is ever requested.
     */
    private UserBean userBean = utilTool.getUser();
    private  ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypost);

        initView();
        // The list view calls onLoad on this activity when it wants the next page.
        listView.setPublicLoadInterface(this);
        adapter = new ForumAdapter(this, beanList);
        listView.setAdapter(adapter);
        // Without a network the spinner is never started, and the list stays empty until onRestart
        // finds a connection.
        if (utilTool.checkNetWork()) {
            // Moves the spinner 44 dp down from the top before it is shown.
            refreshLayout.setProgressViewOffset(false, 0, UtilTool.dip2px(44.0F));
            refreshLayout.setRefreshing(true);
            loadinit();
        } else {
            utilTool.toast("网络无法连接");
        }
    }

    private void initView() {
        listView = (GeneralListView) findViewById(R.id.id_listview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.greenyellow, R.color.rosybrown);
        // The pull gesture is off, so this layout serves only as a spinner driven by setRefreshing
        // calls.
        refreshLayout.setEnabled(false);
        listView.setOnItemClickListener(this);
        // 长按编辑自己的帖子
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The loading row at the bottom is no post.
                if (position >= beanList.size()) {
                    return false;
                }
                ForumBean bean = beanList.get(position);
                Intent it = new Intent(Activity_mypost.this, Activity_makepost.class);
                // The numeric ids and type are sent as strings, and "isEdit" is "1", alongside the
                // user's name and password.
                it.putExtra("userid", userBean.userId);
                it.putExtra("isEdit", "1");
                it.putExtra("html", bean.html);
                it.putExtra("postid", "" + bean.id);
                it.putExtra("title", bean.title);
                it.putExtra("type", "" + bean.type);
                it.putExtra("name", userBean.username);
                it.putExtra("pass", userBean.password);
                it.putExtra("uid", userBean.userId);
                startActivity(it);
                return true;
            }
        });
        imageView=(ImageView)findViewById(R.id.id_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadinit() {
        if (userBean != null) {
            // "0" asks for the first page, while later pages send the last loaded post id.
            loadPost(userBean.userId, "0");
        }
    }

    private void loadMore() {
        if (userBean != null) {
            // The last loaded post's id is the paging key. For example, if the last post has id
            // 57, "57" is sent. With an empty list, no request is made and the loading row is ended.
            if (beanList.size() >= 1) {
                ForumBean bean = beanList.get(beanList.size() - 1);
                loadPost(userBean.userId, "" + bean.id);
            } else {
                listView.loadComplete();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The order of this list must match what Activity_post reads from "para": 13 entries from
        // title to img. Numbers are sent as strings. The loading row at the bottom is no post.
        if (position >= beanList.size()) {
            return;
        }
        ForumBean bean = beanList.get(position);
        ArrayList<String> list = new ArrayList<>();
        list.add(bean.title);
        list.add("" + bean.views);
        list.add("" + bean.replys);
        list.add(bean.createdTime);
        list.add("" + bean.isGood);
        list.add(bean.portrait);
        list.add("" + bean.nick);
        list.add("" + bean.weiwang);
        list.add(bean.html);
        list.add("" + bean.userId);
        list.add(bean.username);
        list.add("" + bean.id);
        list.add(bean.img);

        Intent it = new Intent(this, Activity_post.class);
        it.putStringArrayListExtra("para", list);
        startActivity(it);
    }

    @Override
    public void onLoad() {
        loadMore();
    }

    private void loadPost(String userId, String id) {

        String php = "forum/getForumByAuthor.php";
        Map<String, String> para = new HashMap<>();
        para.put("userId", userId);
        para.put("id", id);
        // This tag must match the one cancelled in onStop.
        VolleyRequest.Post(php, "Activity_mypost_loadpost", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                addItem(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());
                // On a failed request both indicators are turned off and the list is left as it
                // was.
                refreshLayout.setRefreshing(false);
                listView.loadComplete();
            }
        });
    }

    private void addItem(String s) {
        // Both indicators stop before parsing, so an empty, failed or malformed reply still ends
        // them.
        listView.loadComplete();
        refreshLayout.setRefreshing(false);
        // An empty reply or a code other than 200 adds nothing. A missing or mistyped field ends
        // parsing at that item, and the items before it are shown.
        if (!s.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ForumBean bean = new ForumBean();
                        JSONObject object = jsonArray.getJSONObject(i);
                        // The server's id key is "Id" with a capital letter. This id is also the
                        // paging key in loadMore and the post id sent to the editor and the
                        // viewer.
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
                        // Posts are appended without replacing earlier pages, which is why
                        // onRestart reloads only an empty list.
                        beanList.add(bean);
                    }
                    // One notify per page, after all of its items are added.
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.i("jsonException", e.toString());
                adapter.notifyDataSetChanged();
            }
        } else {
            Log.i("forum", "nothing");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MyApplication.getHttpQueues().cancelAll("Activity_mypost_loadpost");
        // Volley delivers no callback for a cancelled request, so the indicators are turned off
        // here instead.
        refreshLayout.setRefreshing(false);
        listView.loadComplete();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A first page cancelled in onStop is asked for again.
        if (beanList.size() == 0 && utilTool.checkNetWork()) {
            refreshLayout.setRefreshing(true);
            loadinit();
        }
    }
}
