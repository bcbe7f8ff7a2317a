/*
 * Shows one article page: a custom list view renders the page HTML in its web view and lists
 * comments as rows, and a bottom bar offers reply, jump to comments, collect and share. onCreate
 * calls getInfo, which either takes the HTML, images, title and comment count from the launch
 * extras or, when byId is set, fetches them through getPage. Both paths then request the first ten
 * comments, which reach beanList and the adapter through addItem. Reaching the list end calls
 * onLoad, which pages further comments after the last loaded id, and PageReplyPopup callbacks
 * prepend new replies and drive the refresh spinner. The web view follows the activity's resume,
 * pause and destroy calls.
 */
package com.telmefen.nyzj.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.Adapter.PageCommAdapter;
import com.telmefen.nyzj.Adapter.PageCommBean;
import com.telmefen.nyzj.Adapter.pageBean;
import com.telmefen.nyzj.Forum.TransformationtoHtmlUtil;
import com.telmefen.nyzj.Others.PageListView;
import com.telmefen.nyzj.Others.PageReplyPopup;
import com.telmefen.nyzj.Others.SetFontPopup;
import com.telmefen.nyzj.PopupWindow.KeywithValueUtil;
import com.telmefen.nyzj.PopupWindow.PublicInterface;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.React.MainApplication;
import com.telmefen.nyzj.Util.BaseTool;
import com.telmefen.nyzj.Util.UserBean;
import com.telmefen.nyzj.Util.UtilTool;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Serves as the list's load-more callback, the row click handler and the reply popup's success and
 * spinner listener, so each popup created here reports back to this activity.
 */
public class Activity_page extends Activity implements
        PageListView.PublicLoadInterface,
        AdapterView.OnItemClickListener,
        PageReplyPopup.ReplySucessListener,
        PageReplyPopup.RefreshStatusListener {

    private PageListView listView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout layout_main, layout_comments, layout_makecomm, layout_numcomm
            , layout_share, layout_collect;
    private RelativeLayout layout_header, layout_showComm;
    private TextView textView_num;
    private BaseTool utilTool = new BaseTool();
    /**
     * The application context, not this activity, is what the popups and the window service lookup
     * receive.
     */
    private Context mcontext = MainApplication.getContext();
    private ImageView imageView_back, imageView_collect, imageView_set;
    /**
     * Stays 0 until getInfo reads the intent, and also stays 0 when the extra is absent.
     */
    private int pageId = 0;
    /**
     * Starts true and changes only when a collect-status response parses, so a tap before that
     * takes the delete branch of setCollect.
     */
    private boolean isCollect = true;
    /**
     * Filled from launch extras or from the page fetched by id; sharePage reads all three, and
     * imgs holds image URLs joined by "----", or "null" when there are none.
     */
    private String html = "", imgs = "", title = "";
    private int comms = 0;
    /**
     * Comments in display order: index i is drawn at list row i + 1, and new replies go in at
     * index 0.
     */
    private List<PageCommBean> beanList = new ArrayList<>();
    private PageCommAdapter adapter;
    /**
     * Keeps onLoad from starting a second page request while one is in flight; both loadComm
     * callbacks clear it.
     */
    private boolean isLoading = false;
    /**
     * When true, addItem inserts only the first parsed comment at the front, then resets it, so
     * the remaining comments of that response are appended.
     */
    private boolean isNew = false;
    private boolean isVideo = false;
    private boolean byId = false;
    //启动时传入的数据
    private Intent intent;
    //读取用户信息
    private UserBean userBean;
    //进度条
    private ProgressBar progressBar;
    //回复弹出
    private PageReplyPopup replyPopup;
    //字体弹出
    private SetFontPopup fontPopup;
    /**
     * Only logs: the result callback logs the platform and the error callback logs the throwable's
     * message when it is present.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_all);
        intent = getIntent();
        // The views must exist before the adapter is attached and the listeners are set on
        // listView.
        initView();
        adapter = new PageCommAdapter(Activity_page.this, beanList);
        listView.setAdapter(adapter);
        // Scrolling to the list end calls onLoad below.
        listView.setPublicLoadInterface(this);
        listView.setOnItemClickListener(this);
        initEvent();
        // Moves the spinner's end offset down by 44 dp, converted to pixels.
        refreshLayout.setProgressViewOffset(false, 0, BaseTool.dip2px(44.0F));
        // Must run before addPageView, because it sets pageId; otherwise the view count would be
        // sent for id 0.
        getInfo();
        addPageView(pageId + "");
        //加载字体大小
        final String size = utilTool.getTextSize();
        setSize(size);
        // Registers a shared key-value callback, and only the "textsize" key changes this screen,
        // reapplying and storing the new size.
        KeywithValueUtil.setKeywithValueInterface(new PublicInterface() {
            @Override
            public void getkeywithvalue(String key, String value) {
                if (key.equals("textsize")) {
                    setSize(value);
                }
            }
        });
    }

    private void getInfo() {
        // Every starter sends the page's own extras (or pageId and byId from a message); the user is
        // the stored one, as in the other screens.
        userBean = new UtilTool().getUser();
        // Both flags default to false, so an intent without them takes the extras path in
        // non-video mode.
        pageId = intent.getIntExtra("pageId", 0);
        byId = intent.getBooleanExtra("byId", false);
        isVideo = intent.getBooleanExtra("isVideo", false);
        Log.i("pageinfo", "pageId" + pageId + " byId" + byId);
        // Collect status is fetched only for a logged-in user; otherwise the icon keeps its layout
        // image and isCollect stays true.
        if (userBean != null) {
            GetCollect(pageId + "", userBean.userId);
        } else {
            Log.i("getcollect", "user is null");
        }
        // A message only names the page, which is then loaded by its id with its comments.
        if (byId) {
            getPage();
            return;
        }
        // A missing count defaults to 0, which hides the count badge below, and the first comment
        // page is then requested with no anchor id.
        comms = intent.getIntExtra("comments", 0);
        html = intent.getStringExtra("html");
        imgs = intent.getStringExtra("imgs");
        title = intent.getStringExtra("title");
        // The web view is put into video mode only for a video page whose HTML also contains
        // the video host.
        if (isVideo && html.contains("http://video-site.example")) {
            listView.loadWebview(html, true);
        } else {
            listView.loadWebview(html, false);
        }
        // A count of zero or less hides the badge; otherwise the number is shown, e.g. 12 shows
        // "12".
        if (comms < 1) {
            layout_numcomm.setVisibility(View.GONE);
        } else {
            textView_num.setText(comms + "");
        }
        //加载评论
        loadComm("10", "", "0");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.greenyellow,
                R.color.rosybrown);
        // The pull gesture is off; the layout serves only as a spinner set by getPage and
        // refreshStatus.
        refreshLayout.setEnabled(false);
        imageView_back = (ImageView) findViewById(R.id.id_back);
        imageView_collect = (ImageView) findViewById(R.id.id_imageview_collect);
        listView = (PageListView) findViewById(R.id.id_pagelistview);
        progressBar = (ProgressBar) findViewById(R.id.id_progressbar);
        layout_main = (LinearLayout) findViewById(R.id.id_page);
        layout_header = (RelativeLayout) findViewById(R.id.id_header);
        layout_comments = (LinearLayout) findViewById(R.id.id_layout_comments);
        layout_makecomm = (LinearLayout) findViewById(R.id.id_layout_makecomm);
        layout_showComm = (RelativeLayout) findViewById(R.id.id_layout_showcomm);
        layout_numcomm = (LinearLayout) findViewById(R.id.id_layout_numcomm);
        layout_share = (LinearLayout) findViewById(R.id.id_layout_share);
        layout_collect = (LinearLayout) findViewById(R.id.id_layout_collect);
        textView_num = (TextView) findViewById(R.id.id_textview_num);
        imageView_set = (ImageView) findViewById(R.id.id_set);
        imageView_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The width comes back in pixels, and a new font popup is built on each tap.
                WindowManager wm = (WindowManager) mcontext
                        .getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                fontPopup = new SetFontPopup(mcontext);
                // Only screens wider than 400 px set a popup width of width minus 200, e.g. 1080
                // gives 880; narrower screens keep the popup's default width.
                if (width > 400) {
                    //设置弹出窗体的宽
                    fontPopup.setWidth(width - 200);
                }
                fontPopup.showAtLocation(listView, Gravity.CENTER, 0, 0);
            }
        });
        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        //发布评论事件
        layout_makecomm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userBean is read only in getInfo, so a login made elsewhere is not seen by this
                // screen while it stays open.
                if (userBean == null) {
                    utilTool.toast("请先登录！");
                } else {
                    // The empty quote, target user id and hint make this a top-level comment
                    // rather than a reply to a comment.
                    replyPopup = new PageReplyPopup(mcontext, userBean.nickname, pageId + ""
                            , userBean.portrait, userBean.userId, "", "", "");
                    replyPopup.setReplySucessListener(Activity_page.this);
                    replyPopup.setRefreshListener(Activity_page.this);
                    replyPopup.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        //显示评论事件
        layout_showComm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 0 holds the page, so selecting row 1 scrolls to the first comment.
                listView.setSelection(1);
            }
        });
        //收藏事件
        layout_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userBean == null) {
                    utilTool.toast("请先登录！");
                } else {
                    setCollect(pageId + "", userBean.userId);
                }
            }
        });
        //分享事件
        layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building the share, such as from HTML parsing, is logged and
                // swallowed.
                try {
                    sharePage();
                } catch (Exception ex) {
                    Log.i("shareException", ex.toString());
                }
            }
        });
    }

    /**
     * 分享页面
     */
    private void sharePage() {
        String[] imglist;
        //拆分图片列表
        if (!(imgs.equals("") || imgs.equals("null") || imgs == null)) {
            imglist = imgs.split("----");
        } else {
            imglist = new String[0];
        }
        UMImage image;
        if (imglist.length > 0) {
            image = new UMImage(Activity_page.this, imglist[0]);
        } else {
            image = new UMImage(Activity_page.this, R.drawable.nyzj);
        }
        // The HTML is transformed, parsed with Jsoup, and the body's plain text becomes the
        // description; empty text falls back to a fixed placeholder.
        String htmlk = TransformationtoHtmlUtil.replace(html);
        Document doc = Jsoup.parse(htmlk);
        String text = doc.body().text();
        if (TextUtils.isEmpty(text)) {
            text = "默认描述";
        }
        // The shared link is built from pageId alone.
        String shareurl = "http://www.share-site.example/api/share/sharePageById.php?Id=" + pageId;
        UMWeb umWeb = new UMWeb(shareurl);
        umWeb.setTitle(title);
        umWeb.setThumb(image);
        umWeb.setDescription(text);
        // Opens a share panel with four platforms and routes their outcome to umShareListener.
        new ShareAction(Activity_page.this).withMedia(umWeb)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN
                        , SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener).open();
    }

    /**
     * 设置字体大小
     */
    private void setSize(String s) {
        // The string must be a base-10 integer, or parseInt throws; storing it again keeps a size
        // that came from the key-value callback.
        int k = Integer.parseInt(s);
        utilTool.sotreTextSize(s);
        listView.setFontSize(k);
    }

    /**
     * 查询收藏状态
     */
    private void GetCollect(String id, String userId) {
        String php = "page/getPageCollect.php?pageId=" + id + "&userId=" + userId;
        Log.i("url", php);
        VolleyRequest.Get(php, "Activity_page_getcollect", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                Log.i("getCollect", result);
                // Enabled on any successful response, even one that fails to parse.
                layout_collect.setEnabled(true);
                // Code 200 sets the flag and the filled icon; any other code clears the flag but
                // leaves the icon as it is; a parse error changes nothing.
                if (!result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        //已收藏
                        if (code == 200) {
                            isCollect = true;
                            imageView_collect.setImageResource(R.drawable.collect_on);
                        } else {
                            isCollect = false;
                        }
                    } catch (Exception ex) {
                        Log.d("jsonExceptin", ex.toString());
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());
            }
        });
    }

    /**
     * 设置收藏
     */
    private void setCollect(String id, String userId) {
        // The current flag chooses the endpoint: when collected, a delete request is sent;
        // otherwise an add request is sent.
        String php;
        // The flag and icon flip before the request is sent. A failed, refused or unreadable
        // response shows a toast and flips them back.
        if (isCollect) {
            php = "page/delePageCollect.php?pageId=" + id + "&userId=" + userId;
            isCollect = false;
            imageView_collect.setImageResource(R.drawable.collect);
        } else {
            php = "page/addPageCollect.php?pageId=" + id + "&userId=" + userId;
            isCollect = true;
            imageView_collect.setImageResource(R.drawable.collect_on);
        }
        VolleyRequest.Get(php, "Activity_page_setcollect", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                Log.i("collect", result);
                if (!result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Any code other than 200, a parse error or an empty body counts as
                        // failure.
                        if (jsonObject.getInt("code") != 200) {
                            collectFailed();
                        }
                    } catch (Exception ex) {
                        collectFailed();
                        Log.d("jsonExceptin", ex.toString());
                    }
                } else {
                    collectFailed();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());
                collectFailed();
            }
        });
    }

    /**
     * 收藏失败，恢复收藏状态
     */
    private void collectFailed() {
        utilTool.toast("收藏失败");
        // Inverts the current flag rather than restoring a saved value, which undoes the flip made
        // in setCollect: true becomes false on the tap, the request fails, and the flag returns to
        // true with the filled icon.
        isCollect = !isCollect;
        imageView_collect.setImageResource(isCollect ? R.drawable.collect_on : R.drawable.collect);
    }

    /**
     * 加浏览量
     */
    private void addPageView(String id) {
        // Sent once per creation, and the response is only logged.
        String php = "addPageViews.php?ID=" + id;
        VolleyRequest.Get(php, "Activity_page_addpageview", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                if (!result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            Log.i("addpageview", result);
                        }
                    } catch (Exception ex) {
                        Log.d("jsonExceptin", ex.toString());
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(Activity_page.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载页面
     */
    private void getPage() {
        String php = "getPageById.php?ID=" + pageId;
        VolleyRequest.Get(php, "getPageById", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                // Both callbacks stop the spinner.
                refreshLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Each element sets title, html and imgs and reloads the web view, so with
                        // several elements the last one is what is shown and shared.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            pageBean bean = new pageBean();
                            JSONObject object = jsonArray.getJSONObject(i);
                            bean.pageId = object.getInt("Id");
                            bean.title = object.getString("title");
                            bean.views = object.getInt("views");
                            bean.comments = object.getInt("comments");
                            bean.imgs = object.getString("imgs");
                            bean.type = object.getInt("type");
                            bean.html = object.getString("html");
                            // An empty image list becomes "null", which sharePage treats as having
                            // no images.
                            if (bean.imgs.equals("")) {
                                bean.imgs = "null";
                            }
                            // The page loaded by id is the one that sharing reads.
                            title = bean.title;
                            html = bean.html;
                            imgs = bean.imgs;
                            bean.type = object.getInt("type");
                            bean.createdTime = utilTool.dealDate(object.getString("createdTime"));
                            // Type 3 loads the web view in video mode; every other type loads it
                            // normally.
                            if (bean.type == 3) {
                                listView.loadWebview(bean.html, true);
                            } else {
                                listView.loadWebview(bean.html, false);
                            }
                            if (bean.comments < 1) {
                                layout_numcomm.setVisibility(View.GONE);
                            } else {
                                layout_numcomm.setVisibility(View.VISIBLE);
                                textView_num.setText(bean.comments + "");
                            }
                        }
                        // Comments are requested only after a code 200 response; any other code or
                        // a parse error loads none.
                        adapter.notifyDataSetChanged();
                        //加载评论
                        loadComm("10", "", "0");
                    }
                } catch (Exception ex) {
                    Log.d("jsonExceptin", ex.toString());
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 加载评论
     *
     * @param num 加载条数
     * @param id  最后的条目id
     * @param isnew 是否是新加条目
     */
    private void loadComm(String num, String id, String isnew) {
        String php;
        // With no anchor id the first page is fetched; otherwise the request names the last loaded
        // id and passes isNew through.
        if (id.equals("")) {
            //刚加载时
            php = "pagecomm/getPageCommById.php?pageId=" + pageId + "&num=" + num;
        } else {
            //加载更多时
            php = "pagecomm/getPageCommById.php?pageId=" + pageId + "&num=" + num + "&id=" + id
                    + "&isNew=" + isnew;
        }
        Log.i("loadcomm", "loadcomm");
        VolleyRequest.Get(php, "activity_pageComm_loadcomm", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                Log.i("loadcomm", result);
                // Cleared before parsing, on success and on error alike, so a later onLoad can
                // fetch again.
                isLoading = false;
                addItem(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());
                isLoading = false;
                // An empty string still reaches addItem, so loadComplete is called on failure too.
                addItem("");
            }
        });
    }

    /**
     * 添加item
     */
    private void addItem(String s) {
        // Called first, so the list's loading state ends even for empty, failed or unparsable
        // responses.
        listView.loadComplete();
        if (!s.equals("")) {
            //加载成功
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        PageCommBean bean = new PageCommBean();
                        // Stores the viewing user's id on each comment; it stays unset when nobody
                        // is logged in.
                        if (userBean != null) {
                            bean.looking = userBean.userId;
                        }
                        bean.id = object.getString("Id");
                        bean.img = object.getString("img");
                        bean.userId = object.getString("userId");
                        bean.comment = object.getString("content");
                        bean.old = object.getString("old");
                        bean.good = object.getString("good");
                        bean.nick = object.getString("nickname");
                        bean.time = object.getString("createdTime");
                        if (isNew) {
                            beanList.add(0, bean);
                        } else {
                            beanList.add(bean);
                        }
                        isNew = false;
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                Log.d("jsonExceptin", ex.toString());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the requests with these tags so their callbacks no longer run once the screen is
        // stopped.
        MainApplication.getHttpQueues().cancelAll("Activity_page_getcollect");
        MainApplication.getHttpQueues().cancelAll("Activity_page_setcollect");
        MainApplication.getHttpQueues().cancelAll("Activity_page_addpageview");
        MainApplication.getHttpQueues().cancelAll("addpagecomm");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list's web view is released with the activity.
        listView.webDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        listView.webResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        listView.webPause();
    }

    /**
     * 评论条目点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("item", position + "");
        // Comments sit one row below their list index, so row position n maps to beanList index n
        // - 1; row 0 is the page itself.
        if (position > 0 && position <= beanList.size()) {
            if (userBean != null) {
                PageCommBean bean = beanList.get(position - 1);
                // The quote joins the nickname and the shortened comment text, and it goes to the
                // popup with the target user's id and a reply hint.
                String old = bean.nick + ":" + utilTool.cutStr(bean.comment);
                String hint = "回复:" + bean.nick;
                Log.i("hint", bean.nick);
                replyPopup = new PageReplyPopup(mcontext, userBean.nickname, pageId + ""
                        , userBean.portrait, userBean.userId, old, bean.userId, hint);
                replyPopup.setReplySucessListener(Activity_page.this);
                replyPopup.setRefreshListener(this);
                replyPopup.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                utilTool.toast("请先登录");
            }
        }
    }

    /**
     * 加载事件
     */
    @Override
    public void onLoad() {
        // More comments are requested only with a network, at least one loaded comment and no
        // request in flight; e.g. with 10 loaded, the anchor is beanList[9].id. Every other case
        // calls loadComplete.
        if (utilTool.checkNetWork()) {
            int length = beanList.size();
            if (length > 0 & !isLoading) {
                isLoading = true;
                loadComm("10", beanList.get(length - 1).id, "0");
            } else {
                listView.loadComplete();
            }
        } else {
            listView.loadComplete();
        }
    }

    /**
     * 回贴成功回调
     */
    @Override
    public void replySucess(String id, String userId, String content, String nickname
            , String old, String img, String time) {
        try {
            PageCommBean bean = new PageCommBean();
            bean.id = id;
            bean.img = img;
            bean.userId = userId;
            bean.comment = content;
            bean.old = old;
            bean.nick = nickname;
            bean.time = time;
            // The new reply goes in at the front as the first comment row, without reloading from
            // the server.
            beanList.add(0, bean);
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Log.i("replySucess", ex.toString());
        }
    }

    /**
     * 刷新状态监听
     */
    @Override
    public void refreshStatus(boolean status) {
        Log.i("status", status + "");
        // The reply popup uses this callback to show or hide the spinner.
        refreshLayout.setRefreshing(status);
    }
}
