/*
 * Runs a keyword search over forum posts and shows the results in a paged list. A button press
 * checks the key (at least two characters after trimming) and the network, clears the shared
 * beanList and requests the first page with id "0". Scrolling to the end calls onLoad, which
 * requests the next page using the id of the last loaded post. Each response is parsed by addItem
 * into ForumBean objects appended to beanList, which the ForumAdapter reads directly. Tapping a
 * row opens Activity_post with that post's fields, and onStop cancels any request still pending
 * under this screen's tag.
 */
package com.telmefen.nyzj.Forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.Others.GeneralListView;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UtilTool;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 检索帖子页面
public class Activity_searchPost extends Activity implements GeneralListView.PublicLoadInterface
        ,AdapterView.OnItemClickListener{

    private ImageView imageView;
    private EditText editText;
    private Button button;
    private GeneralListView listView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Shared by reference with the adapter, so changes here appear after notifyDataSetChanged; it
     * holds every page loaded for the current key, in server order.
     */
    private List<ForumBean> beanList =new ArrayList<>();
    private ForumAdapter adapter;
    private Context context = MyApplication.getContext();
    private UtilTool utilTool = new UtilTool();
    /**
     * True until the first reply of a search is handled; addItem checks it so the no-results toast
     * appears only for the first page, not when a later page returns a non-200 code.
     */
    private boolean isEmpty =true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchpost);
        initView();
        initEvent();
        // The adapter gets beanList itself, not a copy, so later clear and add calls act on what
        // the list displays.
        adapter = new ForumAdapter(context,beanList);
        listView.setAdapter(adapter);
        listView.setPublicLoadInterface(this);
        // 让editText得到焦点打开键盘
        try{
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            // ALWAYS_VISIBLE asks the window to show the soft keyboard when it takes focus, so the
            // user can type a key at once.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }catch (Exception e){
            Log.i("exception",e.toString());
        }
    }

    private void initView()
    {
        imageView = (ImageView)findViewById(R.id.id_back);
        editText = (EditText)findViewById(R.id.et_search);
        button =(Button)findViewById(R.id.bt_confirm);
        listView=(GeneralListView)findViewById(R.id.listview);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,R.color.greenyellow,R.color.rosybrown);
        // With swipe refresh off, the spinner only appears when a search starts it in code.
        refreshLayout.setEnabled(false); // 禁用下拉刷新

        listView.setOnItemClickListener(this);
    }

    private void initEvent(){
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 点击按钮发起检索
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = editText.getText().toString().trim();
                // Example: "  a  " trims to "a", length 1, so a toast is shown and no request is
                // made.
                if(key.length()<2){
                    utilTool.toast("请输入关键词，字数不少于2");
                }
                else {
                    if(utilTool.checkNetWork()){
                        refreshLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(true); // 直接显示刷新效果
                        beanList.clear();
                        // Reset so that a non-200 reply to this new search shows the no-results
                        // toast.
                        isEmpty =true;

                        // Id "0" asks for the first page; onLoad later passes the last loaded
                        // post's id instead.
                        getPost(key,"0");
                        // Called right after clear, so old results vanish while the request is in
                        // flight.
                        adapter.notifyDataSetChanged();
                    }else{
                        utilTool.toast("无法连接网络");
                    }
                }
            }
        });
    }

    // 获取post的数据
    private void getPost(String key,String id){
        String php  ="forum/getForumByKey.php";
        Map<String,String> para =new HashMap<>();
        para.put("key",key);
        para.put("id",id);
        // The tag string must match the one cancelled in onStop, or leaving the screen will not
        // cancel this request.
        VolleyRequest.Post(php, "Activity_searchpost", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                // Both callbacks stop the spinner and end the list's loading state, so a failed
                // page does not leave the footer stuck.
                refreshLayout.setRefreshing(false);
                listView.loadComplete();
                Log.i("getpost",result);
                addItem(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley",error.toString());
                refreshLayout.setRefreshing(false);
                listView.loadComplete();
            }
        });
    }

    // 将成功获取到的信息添加到adapter里面去
    private void addItem(String s){
     // An empty body adds nothing but still falls through to the notify and the isEmpty reset
     // below.
     if(!s.equals("")){
        try {
            JSONObject object = new JSONObject(s);
            int code = object.getInt("code");
            // Any code other than 200 is treated as no results.
            if(code == 200)
            {
                JSONArray array = object.getJSONArray("data");
                for(int i =0;i<array.length();i++)
                {
                    ForumBean mForumBean = new ForumBean();
                    // Reuses object for the array element; the outer response is not read again
                    // after this point.
                    object =array.getJSONObject(i);
                    mForumBean.id = object.getInt("Id");
                    mForumBean.title =object.getString("title");
                    mForumBean.userId = object.getInt("userId");
                    mForumBean.nick = object.getString("nickname");
                    mForumBean.portrait =object.getString("portrait");
                    mForumBean.weiwang =object.getInt("weiwang");
                    mForumBean.type=object.getInt("type");
                    mForumBean.isGood = object.getInt("isGood");
                    mForumBean.img = object.getString("img");
                    mForumBean.views = object.getInt("views");
                    mForumBean.replys = object.getInt("replys");
                    mForumBean.html = object.getString("html");
                    mForumBean.username = object.getString("username");
                    mForumBean.createdTime = object.getString("createdTime");
                    mForumBean.updatedTime = object.getString("updatedTime");
                    // Each bean is appended as soon as it is parsed, so if a later element lacks a
                    // key the exception stops the loop but the posts already parsed from that page
                    // stay in the list.
                    beanList.add(mForumBean);
                }

            }
            else{
                if(isEmpty) utilTool.toast("很抱歉，未能查询到相关帖子");

            }
        }catch (Exception e)
        {
            Log.i("jsonException",e.toString());
        }
     }
     else{
        Log.i("forum","nothing");
     }
     // Runs on every path, including after an exception; clearing isEmpty means only the first
     // reply of a search can trigger the no-results toast.
     adapter.notifyDataSetChanged();
     isEmpty =false;
    }

    // 上拉加载，重新根据数据库ID加载数据。
    @Override
    public void onLoad() {
        // Without network the loading state is ended at once so the list can ask again later.
        if(utilTool.checkNetWork()){
            // The key is read again from the field rather than kept from the button press.
            String key = editText.getText().toString().trim();
            if (key.length() < 2) {
                utilTool.toast("请输入关键词，字数不少于2");
                listView.loadComplete();
            } else {
                if (beanList.size() == 0)
                    getPost(key, "0");
                else {
                    // The last bean's id is the paging cursor: if the last loaded post has id 57,
                    // the request is sent with id "57".
                    ForumBean ss = beanList.get(beanList.size() - 1);
                    getPost(key, ss.id + "");
                }

            }
        }
        else{
            listView.loadComplete();
        }
    }
    // 响应点击事件，发起intent，跳转到Activity_post
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond beanList's size are ignored.
        if(beanList.size()>position){
            ForumBean bean = beanList.get(position);
            // Activity_post receives these as one unnamed string list under "para", so the order
            // of the thirteen adds is what tells the fields apart; numbers are passed as text.
            ArrayList<String> para =new ArrayList<>();
            para.add(bean.title);
            para.add(bean.views+"");
            para.add(bean.replys+"");
            para.add(bean.createdTime);
            para.add(bean.isGood+"");
            para.add(bean.portrait);
            para.add(bean.nick+"");
            para.add(bean.weiwang+"");
            para.add(bean.html);
            para.add(bean.userId+"");
            para.add(bean.username);
            para.add(bean.id+"");
            para.add(bean.img);
            Intent intent = new Intent(context,Activity_post.class);
            intent.putStringArrayListExtra("para",para);
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every queued request tagged "Activity_searchpost", then clears the spinner and
        // the list's loading state, since a cancelled Volley request delivers no callback.
        MyApplication.getHttpQueues().cancelAll("Activity_searchpost");
        refreshLayout.setRefreshing(false);
        listView.loadComplete();
    }
}
