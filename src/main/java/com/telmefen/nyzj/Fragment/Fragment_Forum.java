/*
 * Shows a paged list of forum posts fetched from the server, with pull-to-refresh for newer posts,
 * scroll-to-end for older ones, and sort and filter choices that restart the list. Every request
 * goes through loadForum; its callback resets the loading indicators and hands the reply to
 * addItem, which parses the JSON into ForumBean objects inside beanList, the same list the adapter
 * shows. The flags isloading, reload and isN are shared between these paths: isloading allows one
 * request at a time, reload makes the next reply replace the list, and isN makes it go in at the
 * top. onStop cancels pending requests by tag, and onResume starts the first page again if the
 * list is empty or a reload was cut off.
 */
package com.telmefen.nyzj.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.telmefen.nyzj.API.NyzjApi;
import com.telmefen.nyzj.Forum.Activity_makepost;
import com.telmefen.nyzj.Forum.Activity_post;
import com.telmefen.nyzj.Forum.Activity_searchPost;
import com.telmefen.nyzj.Forum.ForumAdapter;
import com.telmefen.nyzj.Forum.ForumBean;
import com.telmefen.nyzj.Forum.ForumListView;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.Others.WeiWangPopup;
import com.telmefen.nyzj.PopupWindow.KeywithValueUtil;
import com.telmefen.nyzj.PopupWindow.PublicInterface;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.BitmapCache;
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

public class Fragment_Forum extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener,ForumListView.ForumClickInterface,
        ForumListView.PublicLoadInterface{

	private NyzjApi nyzjApi = new NyzjApi();
    private UtilTool utilTool = new UtilTool();
    private ForumListView lv;
	private SwipeRefreshLayout refreshLayout;
    private List<ForumBean> beanList = new ArrayList<>();
    private ForumAdapter adapter;
    /**
     * When true, addItem inserts each parsed item at index 0 in turn, so the last item of the
     * reply ends up first; addItem sets it back to false after a successful parse.
     */
    private boolean isN = false;
	private ImageView imageView_write;
	private ImageLoader imageLoader;
    private FloatingActionButton actionButton;
    private RoundedImageView imageView_weiwang;
    private WeiWangPopup weiWangPopup;
    /**
     * Filter sent as "type": clickView maps all to "-1", disease to "1", house to "2" and trade to
     * "3".
     */
    private String type = "-1";
    /**
     * Sort mode, where "0" is created, "1" is updated and "2" is good; it also picks whether
     * paging uses createdTime or updatedTime.
     */
    private String isNew = "0";
    /**
     * Set before every loadForum call and cleared in both callbacks and in onStop, so a refresh or
     * a load-more can't start while another request is running.
     */
    private boolean isloading = false;
    private boolean reload = false;
    private boolean isOld = false;
    /**
     * Read when the fragment is built and again in onResume; null means no user is logged in,
     * which blocks posting and the popup.
     */
    private UserBean userBean = utilTool.getUser();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_forum, container, false);
		initView(v);
        initEvent();
        // The adapter holds beanList itself, so addItem's changes appear once notifyDataSetChanged
        // is called.
        adapter = new ForumAdapter(getActivity(), beanList);
        lv.setAdapter(adapter);
        if(utilTool.checkNetWork()){
            refreshLayout.setProgressViewOffset(false,0,UtilTool.dip2px(44));
            refreshLayout.setRefreshing(true);
            // Marked busy before the request so that an early pull or scroll doesn't start a
            // second one.
            isloading= true;
            loadForum(type, isNew, "0", "0");
        }
		return v;
	}

	private void initView(View view) {
		imageView_weiwang = (RoundedImageView) view.findViewById(R.id.id_forum_img);
        lv = (ForumListView) view.findViewById(R.id.lv);
        actionButton = (FloatingActionButton)view.findViewById(R.id.id_bar);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(
                R.color.colorAccent,R.color.greenyellow,
                R.color.rosybrown);
        refreshLayout.setOnRefreshListener(this);
        lv.setOnItemClickListener(this);
        lv.setForumClickInterface(this);
        lv.setPublicLoadInterface(this);
        // Any other code that reports key "forum" with value "ok" through KeywithValueUtil
        // triggers a refresh of this list.
        KeywithValueUtil.setKeywithValueInterface(new PublicInterface() {
            @Override
            public void getkeywithvalue(String key, String value) {
                if(key.equals("forum")&&value.equals("ok")){
                    onRefresh();
                }
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userBean == null){
                    utilTool.toast("请先登录");
                    return;
                }
                Intent it = new Intent(getActivity(), Activity_makepost.class);
                // Opens the editor in new-post mode: isEdit "0" and empty html.
                it.putExtra("userid", userBean.userId);
                it.putExtra("isEdit", "0");
                it.putExtra("html", "");
                startActivity(it);
            }
        });
	}

    private void initEvent() {
        // The portrait is only fetched when it is neither empty nor the literal text "null";
        // otherwise the image view keeps its layout image.
        if(userBean !=null && !userBean.portrait.equals("") && !userBean.portrait.equals("null")){
            imageLoader = new ImageLoader(MyApplication.getHttpQueues(),
                    new BitmapCache());
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView_weiwang,
                    R.drawable.loading, R.drawable.loading);
            // The image is requested at a maximum of 240 by 160 pixels.
            imageLoader.get(userBean.portrait,listener,240,160);
        }
        imageView_weiwang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userBean == null){
                    utilTool.toast("请先登录");
                    return;
                }
                WindowManager wm = (WindowManager)
                        getActivity().getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                weiWangPopup = new WeiWangPopup(getActivity(),userBean.weiwang);
                // On displays wider than 400 px the popup is the display width minus 200, e.g.
                // 1080 gives 880; narrower displays keep the popup's own width.
                if(width >400)
                    weiWangPopup.setWidth(width-200);
                weiWangPopup.showAtLocation(lv, Gravity.CENTER, 0, 0);
            }
        });
    }

    @Override
    public void onRefresh() {
        // The toast below is shown both when offline and when a request is already running.
        if(utilTool.checkNetWork()&& !isloading){
            int length = beanList.size();
            isloading = true;
            if(length == 0){
                loadForum(type, isNew, "0", "0");
            }else {
                // The "since" time comes from the first (newest) item. The reply is sent
                // with sort "2", and isN makes it go in at the top.
                if(beanList.size()>1){
                    ForumBean forumBean = beanList.get(0);
                    String time;
                    // Created and good sorting use createdTime, and updated sorting uses
                    // updatedTime; onLoad uses the same rule.
                    if(isNew.equals("0")||isNew.equals("2"))
                        time = forumBean.createdTime;
                    else
                        time = forumBean.updatedTime;
                    isN = true;
                    loadForum(type,isNew, time, "2");
                }else {
                    // With only one item, the whole first page is requested again and replaces
                    // the list.
                    reload = true;
                    loadForum(type, isNew, "0", "0");
                }
            }
        }else {
            refreshLayout.setRefreshing(false);
            utilTool.toast("网络无法连接");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are offset by one: position 1 is beanList item 0, and position 0 never opens a
        // post.
        if(beanList.size()>=position && position>=1){
            ForumBean bean = beanList.get(position-1);
            // The post's fields are passed as a string list in a fixed order, so changing the
            // order changes what each index holds for the receiver.
            ArrayList<String> list = new ArrayList<>();
            list.add(bean.title);
            list.add(bean.views+"");
            list.add(bean.replys+"");
            list.add(bean.createdTime);
            list.add(bean.isGood+"");
            list.add(bean.portrait);
            list.add(bean.nick+"");
            list.add(bean.weiwang+"");
            list.add(bean.html);
            list.add(bean.userId+"");
            list.add(bean.username);
            list.add(bean.id+"");
            list.add(bean.img);
            Intent it = new Intent(getActivity(),Activity_post.class);
            it.putStringArrayListExtra("para",list);
            startActivity(it);
        }
    }

    @Override
    public void onLoad() {
        if(utilTool.checkNetWork()&& !isloading){
            // With an empty list no request is sent, and the loading row is ended.
            if(beanList.size()>0){
                String time;
                // The oldest time comes from the last item; with sort "1" and isN false, the reply
                // is added at the end.
                ForumBean forumBean = beanList.get(beanList.size()-1);
                if(isNew.equals("0")||isNew.equals("2"))
                    time = forumBean.createdTime;
                else
                    time = forumBean.updatedTime;
                isN = false;
                isOld = true;
                loadForum(type,isNew,time,"1");
            }else {
                lv.loadComplete();
            }
        }else{
            utilTool.toast("网络无法连接");
            lv.loadComplete();
        }
    }

    @Override
    public void clickView(String key, String value) {
        // Each value sets only one of isNew or type, so the other choice is kept; e.g. "house"
        // after "updated" requests type "2" with isNew "1".
        if(key.equals("click")){
            if(value.equals("created"))
                isNew = "0";
            if (value.equals("updated"))
                isNew = "1";
            if (value.equals("good"))
                isNew = "2";
            if (value.equals("all"))
                type = "-1";
            if (value.equals("disease"))
                type = "1";
            if (value.equals("house"))
                type = "2";
            if (value.equals("trade"))
                type = "3";
            if(value.equals("search")){
                Intent it = new Intent(getActivity(),Activity_searchPost.class);
                startActivity(it);
            }else {
                // Any value other than search, including unknown ones, restarts the list from the
                // first page, and reload makes the reply replace the current items.
                reload = true;
                isN = false;
                isloading = true;
                lv.setLoading(true);
                refreshLayout.setRefreshing(true);
                loadForum(type, isNew, "0", "0");//reload
            }
        }
    }

    private void loadForum(String type,String isnew,String time,String sort){
        // The tag "fragement_forum" is what onStop cancels by; time "0" with sort "0" asks for the
        // first page.
        String php = "forum/getForum.php";
        Map<String,String> para = new HashMap<>();
        para.put("type",type);
        para.put("isNew",isnew);
        para.put("time",time);
        para.put("sort",sort);
        VolleyRequest.Post(php, "fragement_forum", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                Log.i("forum",result);
                // The indicators are reset before parsing, so the next request is allowed even if
                // addItem fails.
                isloading = false;
                refreshLayout.setRefreshing(false);
                lv.loadComplete();
                lv.setLoading(false);
                addItem(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                // addItem isn't called on error, so a pending reload stays set and onResume asks
                // again.
                isloading = false;
                refreshLayout.setRefreshing(false);
                lv.loadComplete();
                lv.setLoading(false);
                Log.i("volley",error.toString());
            }
        });
    }

    private void addItem(String s) {
        // The list is cleared as soon as a reload reply arrives, even if it is empty or can't be
        // parsed, which then leaves the list empty.
        if(reload) {
            beanList.clear();
            reload = false;
        }
        if(!s.equals("")){
            try {
                JSONObject jsonObject = new JSONObject(s);
                // A reply with a code other than 200 adds nothing.
                if (jsonObject.getInt("code") == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ForumBean bean = new ForumBean();
                        JSONObject object = jsonArray.getJSONObject(i);
                        // getInt and getString throw when a field is missing or of the wrong kind;
                        // the exception ends the loop, and items added before it stay in the list.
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
                        if (isN)
                            beanList.add(0, bean);
                        else
                            beanList.add(bean);
                    }
                    isN = false;
                }
            }catch (Exception e){
                Log.i("jsonException",e.toString());
            }
        }else {
            Log.i("forum","nothing");
        }
        // Called in every case, so the view also catches up after a clear.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again so that logging in or out on another screen takes effect here.
        userBean = utilTool.getUser();
        // A first page or a reload cancelled in onStop is asked for again.
        if((beanList.size()==0||reload)&& !isloading&&utilTool.checkNetWork()){
            refreshLayout.setRefreshing(true);
            isloading= true;
            loadForum(type, isNew, "0", "0");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley doesn't deliver replies for cancelled requests, so the flags and indicators are
        // reset here by hand instead of in the callbacks.
        MyApplication.getHttpQueues().cancelAll("fragement_forum");
        isloading = false;
        refreshLayout.setRefreshing(false);
        lv.loadComplete();
        lv.setLoading(false);
    }
}
