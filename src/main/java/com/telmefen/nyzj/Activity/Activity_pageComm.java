/*
 * Shows the comments of one page, chosen by the "pageId" extra, in a list that grows in both
 * directions. loadComm builds a query from pageId, the page size num, and optionally a bean id
 * with an isNew flag. addItem parses the reply into PageCommBean rows. Scrolling calls onLoad,
 * which fetches rows after the last id and appends them. The key/value callback fetches rows newer
 * than the first id and inserts them at the top. The isLoading and isNew flags are shared between
 * these paths; onStop cancels the tagged requests and resets both flags, and onStart asks for the
 * first page again if the list is still empty.
 */
package com.telmefen.nyzj.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.API.NyzjApi;
import com.telmefen.nyzj.Adapter.PageCommAdapter;
import com.telmefen.nyzj.Adapter.PageCommBean;
import com.telmefen.nyzj.Others.GeneralListView;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.Others.PageReplyPopup;
import com.telmefen.nyzj.PopupWindow.KeywithValueUtil;
import com.telmefen.nyzj.PopupWindow.PublicInterface;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UserBean;
import com.telmefen.nyzj.Util.UtilTool;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onLoad is the callback handed to the list through setPublicLoadInterface; item clicks open a
 * reply popup for the clicked comment.
 */
public class Activity_pageComm extends Activity implements GeneralListView.PublicLoadInterface, AdapterView.OnItemClickListener {

    private UtilTool utilTool = new UtilTool();
    private NyzjApi nyzjApi = new NyzjApi();
    /**
     * Keeps onLoad from starting a second older-page request while one is pending; both request
     * callbacks and onStop clear it.
     */
    private boolean isLoading = false;
    /**
     * Page size, sent as the num parameter on every comment request.
     */
    private String num="10";
    private List<PageCommBean> beanList = new ArrayList<PageCommBean>();
    /**
     * Read once when the activity is built. When it is null, item clicks only show a login toast
     * and parsed beans get no looking value.
     */
    private UserBean userBean = utilTool.getUser();
    private PageReplyPopup replyPopup;
    private int pageId;
    private int pos;
    private ImageView imageView;
    private GeneralListView listView;
    private PageCommAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private Context mcontext = this;
    private Intent intent;
    /**
     * When true, the next successful addItem inserts the parsed rows at the front of the list
     * instead of appending them.
     */
    private boolean isNew = false;

    private boolean isStop = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagecomm);
        intent = getIntent();
        // Defaults to 0 when the extra is missing; it goes into every query string.
        pageId = intent.getIntExtra("pageId",0);
        initView();
        adapter = new PageCommAdapter(this, beanList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setPublicLoadInterface(this);
        // Start offset 0 and end offset 44dp, so the spinner settles 44dp below the top of the
        // layout.
        refreshLayout.setProgressViewOffset(false, 0, UtilTool.dip2px(44.0F));
        // Set before the first request, and addItem clears it on both success and error. Because
        // it is still true when onStart runs right after onCreate, onStart does not send a second
        // first-page request.
        refreshLayout.setRefreshing(true);
        // An empty id selects the first-page form of the query, which has only pageId and num.
        loadComm(num,"","0");
        // Fetching newer rows needs an anchor, so nothing is requested while the list is empty.
        // Otherwise the id of row 0 is sent with isNew "1" and isNew is raised so that addItem
        // prepends.
        KeywithValueUtil.setKeywithValueInterface(new PublicInterface() {
            @Override
            public void getkeywithvalue(String key, String value) {
                if (key.equals("state") && value.equals("ok")) {
                    int k = beanList.size();
                    if (k > 0) {
                        PageCommBean bean = beanList.get(0);
                        isNew = true;
                        loadComm(num,bean.id,"1");

                    }
                }
            }
        });
    }



    private void initView() {
        imageView = (ImageView) findViewById(R.id.id_back);
        listView = (GeneralListView) findViewById(R.id.listview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.greenyellow, R.color.rosybrown);
        // The swipe gesture is turned off, so the layout serves only as a progress spinner driven
        // from code.
        refreshLayout.setEnabled(false);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on positions that have no bean behind them do nothing.
        if (position<beanList.size()) {
            if (userBean != null) {
                PageCommBean bean = beanList.get(position);
                // The quoted text passed to the popup is "nick:comment", with the comment
                // shortened by cutStr.
                String old = bean.nick+":" + utilTool.cutStr(bean.comment);
                String hint = "回复:" + bean.nick;
                replyPopup = new PageReplyPopup(mcontext,userBean.nickname,""+pageId,userBean.portrait,userBean.userId,old,bean.userId,hint);
                // The popup switches the spinner on and off; its success listener is empty, so the
                // list changes only through loadComm.
                replyPopup.setRefreshListener(status -> refreshLayout.setRefreshing(status));
                replyPopup.setReplySucessListener((commentId, userId, content, nickname, old1, img, time) -> { });
                replyPopup.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                utilTool.toast("请先登录");
            }
        }
    }

    @Override
    public void onLoad() {
        if (utilTool.checkNetWork()) {
            int k = beanList.size();
            // The list must already hold at least one row, because the last row's id is the anchor
            // for the next older page.
            if (k > 0 & !isLoading) {
                isLoading = true;
                PageCommBean bean = beanList.get(k - 1);
                // Asks for rows after the last shown id; isNew "0" makes addItem append them.
                loadComm(num,bean.id,"0");
            }
        }else{
            // Without a network, the list's loading state is ended at once so it does not wait on
            // a request that was never sent.
            listView.loadComplete();
        }
    }

    /**
     * Example: pageId 5, num "10", id "42", isnew "1" gives
     * "pagecomm/getPageCommById.php?pageId=5&num=10&id=42&isNew=1". The request tag is what onStop
     * uses to cancel it.
     */
    private void loadComm(String num,String id,String isnew) {
        String php;
        if (id.equals("")){
            php = "pagecomm/getPageCommById.php?pageId=" + pageId +"&num="+num;
        }else{
            php = "pagecomm/getPageCommById.php?pageId=" + pageId +"&num="+num+"&id="+id+"&isNew="+isnew;
        }
        VolleyRequest.Get(php, "activity_pageComm_loadcomm", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                isLoading = false;
                Log.i("getcomm", result);
                addItem(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());
                isLoading = false;
                // Passing "" lets addItem reset the spinner and the list footer while leaving
                // beanList unchanged.
                addItem("");
            }
        });
    }

    /**
     * On a code 200 reply, appends the current user id to the comma-separated good field of the
     * bean at pos. Example: good "7" and userId "9" give "7,9"; an empty or "null" good becomes
     * "9".
     */
    private void addPageGood(String id,String userId) {
        String php = "pagecomm/addPageCommGood.php?id=" +id+"&userId="+userId;
        VolleyRequest.Get(php, "activity_pageComm_addGood", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                if (!result.equals("")) {
                    try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                Log.i("good", "scucess");
                                PageCommBean bean = beanList.get(pos);
                                if (bean.good.equals("") || bean.good.equals("null")) {
                                    bean.good = userBean.userId;
                                } else {
                                    bean.good = bean.good + "," + userBean.userId;
                                }
                                beanList.set(pos,bean);
                                adapter.notifyDataSetChanged();
                            }

                    }catch (Exception e) {
                        Log.d("jsonExceptin", e.toString());
                    }

                } else {
                    Log.i("good", "fail");
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());

            }
        });
    }


    private void addItem(String s) {
        // Both UI resets come before parsing, so they also run for an empty or unparsable reply.
        refreshLayout.setRefreshing(false);
        listView.loadComplete();
        if (!s.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code =jsonObject.getInt("code");
                if (code==200){
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // With isNew set, add(i, bean) keeps the server order at the top. Example: the
                    // list is [A,B] and data is [X,Y]; this gives [X,Y,A,B].
                    for (int i = 0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        PageCommBean bean = new PageCommBean();
                        if (userBean!=null) {
                            bean.looking = userBean.userId;
                        }
                        bean.id = object.getString("Id");
                        bean.img = object.getString("img");
                        bean.userId = object.getString("userId");
                        bean.comment = object.getString("content");
                        bean.old = object.getString("old");
                        bean.good = object.getString("good");
                        bean.nick = object.getString("nickname");
                        bean.time = utilTool.dealDate(object.getString("createdTime"));
                        if (isNew) {
                            beanList.add(i, bean);
                        } else {
                            beanList.add(bean);
                        }
                    }
                    // Cleared after a parsed batch so that later onLoad pages append again.
                    isNew = false;
                    adapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                Log.d("jsonExceptin", e.toString());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.getHttpQueues().cancelAll("activity_pageComm_addGood");
        MyApplication.getHttpQueues().cancelAll("activity_pageComm_loadcomm");
        // A cancelled load never calls back, so what its callbacks reset is reset here.
        isLoading = false;
        isNew = false;
        refreshLayout.setRefreshing(false);
        listView.loadComplete();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A first page cancelled in onStop is asked for again when the screen starts again.
        if (beanList.size() == 0 && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
            loadComm(num,"","0");
        }
    }
}
