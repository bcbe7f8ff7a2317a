/*
 * Shows a pull-to-refresh, scroll-to-load list of pages the server returns for type 3, ten at a
 * time. onCreateView and onStart ask for the first page. onRefresh sends the top row's id and
 * inserts the reply at the top, and onLoad sends the bottom row's id and appends the reply. Each
 * path goes through loadPage, whose Volley callbacks pass the reply to addItem, which fills the
 * beanList that PageAdapter renders. Callers set isLoading before loadPage, and the callbacks or
 * onStop clear it, which keeps requests from overlapping.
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

public class Frag_news_video extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        GeneralListView.PublicLoadInterface , AdapterView.OnItemClickListener{

    /**
     * The adapter reads this list directly, so each change is followed by notifyDataSetChanged. It
     * outlives the view, because it belongs to the fragment instance.
     */
    private List<pageBean> beanList = new ArrayList<>();
    private GeneralListView lv;
    private SwipeRefreshLayout refreshLayout;
    private PageAdapter adapter;

    private Context mcontext = MyApplication.getContext();
    private UtilTool utilTool = new UtilTool();

    /**
     * Sent as the type query parameter on every request.
     */
    private int type = 3;
    /**
     * True from the caller's setting before loadPage until success, error or onStop; onLoad and
     * onRefresh refuse to start a second load while it is set.
     */
    private boolean isLoading = false;
    private int num = 10;

    public static Frag_news_video newInstance() {
        return new Frag_news_video();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_feed, container, false);
        initView(v);
        lv.setPublicLoadInterface(this);
        adapter = new PageAdapter(mcontext,beanList);
        lv.setAdapter(adapter);
        // Offline, the list starts empty with no spinner, and a pull or scroll later starts the
        // first load.
        if (utilTool.checkNetWork()){
            refreshLayout.setProgressViewOffset(false,0,UtilTool.dip2px(44));
            refreshLayout.setRefreshing(true);
            isLoading = true ;
            // Without this clear, a recreated view would append the first page after the rows the
            // instance still holds.
            beanList.clear();
            loadPage("0","0",false);
        }
        return v;
    }

    private void initView(View view){
        lv = (GeneralListView) view.findViewById(R.id.lv);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                R.color.greenyellow,R.color.rosybrown);
        lv.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoad() {

        // While a request runs, a new scroll to the end only toasts and ends the list's load
        // state.
        if (isLoading){
            utilTool.toast("正在加载中");
            lv.loadComplete();
        }
        else if (utilTool.checkNetWork())
        {
            isLoading = true ;
            // For example, if the last row has pageId 40, it sends isNew=1&Id=40 and appends the
            // reply; with no rows it asks for the first page.
            if (beanList.size() > 0){
                pageBean bean = beanList.get(beanList.size() - 1);
                String id = "" + bean.pageId;
                loadPage("1",id,false);
            }
            else{
                loadPage("0","0",false);
            }
        }
        else
        {
            lv.loadComplete();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps at or past the end of beanList do nothing.
        if (position < beanList.size()) {
            pageBean bean = beanList.get(position);
            int pageId = bean.pageId;
            // Type 3 rows open with isVideo true, and any other type with false; the other extras
            // are identical.
            if (bean.type == 3){
                Intent it = new Intent(getActivity(), Activity_page.class);
                it.putExtra("pageId" ,pageId);
                it.putExtra("html",bean.html);
                it.putExtra("comments", bean.comments);
                it.putExtra("imgs", bean.imgs);
                it.putExtra("title", bean.title);
                it.putExtra("isVideo", true);
                startActivity(it);
            }
            else {
                Intent it = new Intent(getActivity(), Activity_page.class);
                it.putExtra("pageId" ,pageId);
                it.putExtra("html",bean.html);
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

        // Both offline and busy states fall into the else branch, which stops the spinner.
        if (utilTool.checkNetWork() && !isLoading)
        {
            int length = beanList.size();
            isLoading = true ;
            if (length == 0)
            {
                loadPage("0","0",false);
            }
            else {
                // The top row's id goes out with isNew=2, and isNew true makes addItem insert the
                // reply at the top.
                pageBean bean = beanList.get(0);
                String id = "" + bean.pageId;
                loadPage("2",id,true);
            }
        }
        else
        {
            refreshLayout.setRefreshing(false);
            utilTool.toast("网络无法连接");
        }
    }

    private void loadPage(String state ,String id,final boolean isNew)
    {

        String php;
        // The literal "0" from this class is the same interned string and matches; ids built with
        // "" + pageId are new strings and take the Id branch.
        if (id == "0")
        {
            // The first page, for example, requests page/loadpage.php?isNew=0&type=3&num=10.
            php = "page/loadpage.php?isNew=" + state + "&type=" + type + "&num=" + num;
        }
        else {
            php = "page/loadpage.php?isNew=" + state + "&type=" + type + "&Id=" + id + "&num=" + num;
        }
        // onStop cancels requests by this tag.
        VolleyRequest.Get(php, "frag_video_loadpage", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                // The reply is parsed first, then the list and spinner are reset, and isLoading is
                // cleared last.
                addItem(result,isNew);
                lv.loadComplete();
                refreshLayout.setRefreshing(false);
                isLoading =false;
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley",error.toString());
                lv.loadComplete();
                refreshLayout.setRefreshing(false);
                isLoading =false;
            }
        });
    }
    private void addItem(String s,boolean isNew)
    {
        // An empty reply adds nothing; a code other than 200 is ignored.
        if (!s.equals("")) {
            Log.i("json", s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // With isNew true, each item goes to index 0, so data [A, B, C] ends up at the
                    // top as C, B, A.
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        pageBean bean = new pageBean();
                        JSONObject object = jsonArray.getJSONObject(i);

                        // A missing key throws JSONException, which stops the loop at that item.
                        bean.pageId = object.getInt("Id");
                        bean.title = object.getString("title");
                        bean.views = object.getInt("views");
                        bean.comments = object.getInt("comments");
                        bean.imgs = object.getString("imgs");
                        bean.type = object.getInt("type");
                        bean.html = object.getString("html");

                        if (bean.imgs.equals("")){
                            bean.imgs = "null";
                        }
                        bean.type = object.getInt("type");
                        bean.createdTime = utilTool.dealDate(object.getString("createdTime"));
                        if (isNew)
                        {
                            beanList.add(0,bean);
                        }
                        else{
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
        // Cancels only the requests tagged by loadPage.
        MyApplication.getHttpQueues().cancelAll("frag_video_loadpage");
        // A cancelled load never calls back, so what its callbacks reset is reset here.
        lv.loadComplete();
        refreshLayout.setRefreshing(false);
        isLoading =false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A first page cancelled in onStop is asked for again when the fragment starts again.
        if (beanList.size() == 0 && !isLoading && utilTool.checkNetWork()) {
            refreshLayout.setRefreshing(true);
            isLoading = true ;
            loadPage("0","0",false);
        }
    }
}
