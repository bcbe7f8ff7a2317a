/*
 * Shows the main list of pages. It first shows rows parsed from a stored copy of the last
 * first-page reply, then replaces them with a fresh first page from the server. onCreateView and
 * onResume parse the copy from getStore when the list is empty, and then call loadPage. A
 * successful first page clears the list, is parsed again and is kept in storeStr, which onPause
 * and onDestroy save with storePage. onRefresh adds rows at the top by id and onLoad adds rows
 * after the last one. loadPage itself refuses to start while isLoading is set or the device is
 * offline. When the fragment starts offline, a network layout replaces the list until its text is
 * tapped.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.Activity.Activity_page;
import com.telmefen.nyzj.Adapter.PageAdapter;
import com.telmefen.nyzj.Adapter.pageBean;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.Others.PublicListView;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UtilTool;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_news_title extends Fragment
        implements PublicListView.PublicLoadInterface ,SwipeRefreshLayout.OnRefreshListener ,AdapterView.OnItemClickListener{

    private PublicListView lv ;
    private TextView textView_net;
    private LinearLayout layout_net;
    private SwipeRefreshLayout refreshLayout ;
    private PageAdapter adapter;
    /**
     * Shared with PageAdapter; it lives on the fragment instance, so it keeps its rows when the
     * view is recreated.
     */
    private List<pageBean> beanList = new ArrayList<>();

    private UtilTool utilTool = new UtilTool();
    private int  initRow = 10 ;
    /**
     * Set and checked inside loadPage, so every path that starts a request is guarded.
     */
    private boolean isLoading = false;
    /**
     * Raw text of the last successful first-page reply. It stays empty until one arrives, and only
     * non-empty text is ever stored.
     */
    private String storeStr = "";

    private Context mcontext = MyApplication.getContext();

    public static Frag_news_title newInstance() {
        return new Frag_news_title();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_title, container, false);
        initView(v);
        lv.setPublicLoadInterface(this);
        adapter = new PageAdapter(mcontext,beanList);
        lv.setAdapter(adapter);
        String ss = utilTool.getStore();
        Log.d("getStore",ss);
        // Parsed with isNew "0", so server top values are kept, and with isTop false, so no
        // duplicate check runs. Skipped when a recreated view finds rows already in the list.
        if (beanList.size() == 0){
            addItem(ss,"0",false);
        }

        if (utilTool.checkNetWork()){
            loadPage("0","0");
        }
        else {
            // The cached rows parsed above stay in beanList behind the network layout.
            layout_net.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
        return v;
    }

    private void initView(View view ){
        lv = (PublicListView)view.findViewById(R.id.lv);
        textView_net = (TextView)view.findViewById(R.id.id_textview_net);
        layout_net = (LinearLayout)view.findViewById(R.id.id_layout_net);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                R.color.greenyellow,R.color.rosybrown);
        textView_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the network back, a tap runs onRefresh and shows the list again; offline,
                // it only toasts.
                if (utilTool.checkNetWork()){
                    onRefresh();
                    refreshLayout.setVisibility(View.VISIBLE);
                    layout_net.setVisibility(View.GONE);
                }
                else {
                    utilTool.toast("网络无法连接");
                }
            }
        });
        refreshLayout.setOnRefreshListener(this);
        lv.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header, so items start at 1
        if (beanList.size() > 0 && position > 0 && position <= beanList.size()) {

            // The offset of one matches the header rule noted above: position 1 maps to beanList
            // index 0.
            pageBean bean = beanList.get(position - 1 );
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

        if (utilTool.checkNetWork())
        {
            int length = beanList.size();
            // With zero or one rows, the whole first page is fetched again.
            if (length <= 1)
            {
                loadPage("0","0");
            }
            else {
                pageBean bean_top = beanList.get(0);
                pageBean bean_nor = beanList.get(1);

                // Sends the larger pageId of the first two rows with isNew=2. Rows 50 then 120
                // send id=120, and rows 120 then 119 also send 120.
                if (bean_top.pageId > bean_nor.pageId)
                {
                    loadPage("2","" + bean_top.pageId);
                }
                else {
                    loadPage("2","" + bean_nor.pageId);
                }

            }
        }
        else
        {
            utilTool.toast("网络无法连接");
            refreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onLoad() {
        Log.i("onLoad","onLoad");
        if (utilTool.checkNetWork()){
            // Checked here as well so that the user gets a toast; loadPage alone would return
            // without one.
            if (isLoading){
                utilTool.toast("正在加载中");
                lv.loadComplete();
            }
            else {
                if (beanList.size() == 0){
                    loadPage("0","0");
                }
                else {
                    // Continues after the last row: a last pageId of 88 sends isNew=1&id=88.
                    pageBean bean = beanList.get(beanList.size() - 1);
                    loadPage("1","" + bean.pageId);
                }
            }
        }
        else
        {
            Log.i("onLoad","loadComplete");
            lv.loadComplete();
        }
    }

    private void loadPage(final String isNew , String id)
    {

        // The network check also covers callers that skip it, such as onResume. loadComplete still
        // ends the list's load state when the request is refused.
        if (isLoading || !utilTool.checkNetWork())
        {
            lv.loadComplete();
            return;
        }
        isLoading = true ;
        // The first page, for example, requests page/loadPage-v1-1.php?isNew=0&id=0.
        String php = "page/loadPage-v1-1.php?isNew=" + isNew + "&id=" + id;
        VolleyRequest.Get(php, "frag_title_page", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                // A first page replaces the list. The cached rows are cleared before the reply is
                // parsed, so they are not shown twice, and the raw text is kept for onPause and
                // onDestroy.
                if (isNew.equals("0")){
                    storeStr = result;
                    beanList.clear();
                    adapter.notifyDataSetChanged();
                }
                // Only a first page is parsed with isTop true, which makes addItem drop a
                // duplicated first row.
                if (isNew.equals("2") ){
                    addItem(result,isNew,false);
                }
                else if (isNew.equals("0")){
                    addItem(result,isNew,true);
                }
                else {
                    addItem(result,isNew,false);
                }
                isLoading = false;
                refreshLayout.setRefreshing(false);
                lv.loadComplete();
            }

            @Override
            public void onMyError(VolleyError error) {
                // On error, the rows and storeStr are left unchanged.
                isLoading = false;
                refreshLayout.setRefreshing(false);
                lv.loadComplete();
            }
        });

    }

    private void addItem(String s,String isNew ,boolean isTop)
    {
        // The stored copy or reply is skipped when it is empty or the text "null".
        if (!s.equals("") && !s.equals("null")){

            Log.i("json",s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                if (code == 200)
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0 ; i < jsonArray.length(); ++i)
                    {
                        pageBean bean = new pageBean();
                        JSONObject object = jsonArray.getJSONObject(i);

                        bean.pageId = object.getInt("Id");
                        bean.title = object.getString("title");
                        bean.views = object.getInt("views");
                        bean.comments = object.getInt("comments");
                        bean.imgs = object.getString("imgs");
                        bean.type = object.getInt("type");
                        bean.html = object.getString("html");
                        bean.top = object.getInt("top");
                        // Rows from a refresh or a next page always get top 0; only first-page and
                        // cached rows keep the server's value.
                        if (!isNew.equals("0")){
                            bean.top = 0;
                        }
                        if (bean.imgs.equals("")){
                            bean.imgs = "null";
                        }
                        bean.type = object.getInt("type");
                        bean.createdTime = utilTool.dealDate(object.getString("createdTime"));
                        // With isNew "2", each item is inserted at index 0, so data [A, B, C] ends
                        // up as C, B, A above the old rows.
                        if (isNew.equals("2")){
                            beanList.add(0,bean );
                        }
                        else {
                            beanList.add(bean);
                        }
                    }
                    // If the first two rows share a pageId, the first one is removed, so ids 7, 7,
                    // 5 become 7, 5. Only this first pair is checked.
                    if (isTop && beanList.size() >= 2 ){
                        pageBean bean1 = beanList.get(0);
                        pageBean bean2 = beanList.get(1);
                        if (bean1.pageId == bean2.pageId){
                            beanList.remove(0);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                Log.i("jsonException",e.toString());
                // Rows added before the bad item are shown too.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MyApplication.getHttpQueues().cancelAll("frag_title_init");
        MyApplication.getHttpQueues().cancelAll("frag_title_new");
        MyApplication.getHttpQueues().cancelAll("frag_title_old");
        MyApplication.getHttpQueues().cancelAll("frag_title_mainpic");
        // loadPage tags its requests frag_title_page, so this is the call that cancels them.
        MyApplication.getHttpQueues().cancelAll("frag_title_page");
        // A cancelled load never calls back, so what its callbacks reset is reset here.
        isLoading = false;
        refreshLayout.setRefreshing(false);
        lv.loadComplete();
    }

    @Override
    public void onPause() {
        super.onPause();
        lv.destoryLocationListener();
        // Before any successful first page, storeStr is empty and the stored copy is left as it
        // was.
        if (!storeStr.equals("")){
            utilTool.storePage(storeStr);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lv.destoryLocationListener();
        if (!storeStr.equals("")){
            utilTool.storePage(storeStr);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached rows are parsed again only when the list is empty.
        String ss = utilTool.getStore();
        Log.d("getStore",ss);
        if (beanList.size() == 0){
            addItem(ss,"0",false);
        }
        // A first page cancelled in onStop is asked for again; loadPage skips this while a load
        // runs or when offline.
        if (beanList.size() == 0){
            loadPage("0","0");
        }
    }
}
