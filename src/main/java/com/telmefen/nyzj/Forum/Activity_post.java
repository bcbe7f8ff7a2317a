/*
 * Shows one forum post with its comments and lets the viewer comment, reply, collect and share it.
 * onCreate builds the views, then addWebview reads the post from the intent extra "para", or only
 * its id, which loadForumById and addItem fetch later. Only after that do initEvent and addView
 * send forumId to the server. Comments are paged by id: getComm appends server rows to beanList,
 * which the PostAdapter shows, and later pages and post-reply refreshes ask for rows after the
 * last loaded comment's id. The collect toggle relies on isCollect, which getCollect fills before
 * the button is enabled, while onStop cancels pending requests by tag and onRestart asks again for
 * missing first comments or collect state.
 */
package com.telmefen.nyzj.Forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.API.NyzjApi;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.PopupWindow.KeywithValueUtil;
import com.telmefen.nyzj.PopupWindow.PublicInterface;
import com.telmefen.nyzj.R;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

//post页面
public class Activity_post extends Activity implements PostListView.PublicLoadInterface, AdapterView.OnItemClickListener, ForumReplyPopup.RefreshStatusListener, ForumReplyPopup.ReplySucessListener {

    private ImageView iv_back, imageView_collect;
    private TextView tv_num;
    private PostListView lv;
    private PostAdapter adapter;
    /**
     * Comment rows in display order; the adapter is given this same list, and each change made to
     * it here is followed by notifyDataSetChanged. Paging reads the id of its last element.
     */
    private List<CommBean> beanList = new ArrayList<>();
    private NyzjApi nyzjApi = new NyzjApi();
    private UtilTool utilTool = new UtilTool();
    private Intent intent;
    private LinearLayout layout_makecomm, layout_numcomm, layout_share, layout_collect;
    private RelativeLayout layout_showComm;
    /**
     * forumId is the post id; userId and username belong to the post's author, are filled by
     * addWebview or addItem, and serve as reply target and reputation recipient.
     */
    private String forumId,userId, username;//论坛发表人信息
    private ForumReplyPopup replyPopup;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Starts true and only reflects the server once getCollect answers, which is why the collect
     * button stays disabled until then; setCollect picks the delete or add endpoint from it.
     */
    private boolean isCollect = true;
    /**
     * Set only on the intent path of addWebview; when the post is loaded by id it stays null and
     * the share button does nothing.
     */
    private ForumBean forumBean;
    /**
     * Application context, used for the share result toasts.
     */
    private Context context = MyApplication.getContext();
    /**
     * Read once when the activity is constructed; null means not logged in, which blocks
     * commenting, replying and collecting for the life of this screen.
     */
    private UserBean userBean = utilTool.getUser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        // initView must run before the adapter and listeners are attached because it looks up lv.
        initView();
        adapter = new PostAdapter(this, beanList);
        lv.setAdapter(adapter);
        lv.setPublicLoadInterface(this);
        lv.setOnItemClickListener(this);
        recieState();
        // addWebview sets forumId from the intent, so it must come before initEvent and addView,
        // which both send it to the server.
        addWebview();//加载webview
        initEvent();
        if (utilTool.checkNetWork())
            addView(forumId, "views");//addView增加浏览次数的操作


    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.id_back);
        lv = (PostListView) findViewById(R.id.lv);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                R.color.greenyellow, R.color.rosybrown);
        // The pull gesture is off; the spinner is only driven from code, while a post loads by id
        // or through refreshStatus.
        refreshLayout.setEnabled(false);
        tv_num = (TextView) findViewById(R.id.id_textview_num);
        layout_makecomm = (LinearLayout) findViewById(R.id.id_layout_makecomm);
        layout_showComm = (RelativeLayout) findViewById(R.id.id_layout_showcomm);
        layout_numcomm = (LinearLayout) findViewById(R.id.id_layout_numcomm);
        layout_share = (LinearLayout) findViewById(R.id.id_layout_share);
        layout_collect = (LinearLayout) findViewById(R.id.id_layout_collect);
        // Stays disabled until getCollect receives a response, so a tap can't toggle from the
        // unverified initial isCollect.
        layout_collect.setEnabled(false);
        imageView_collect = (ImageView) findViewById(R.id.id_imageview_collect);
    }

    private void initEvent() {
        if (userBean != null)//判断收藏
            getCollect(forumId, userBean.userId);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_makecomm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userBean == null)
                    utilTool.toast("请先登录！");
                else {
                    // Empty old text and hint mark a comment on the post itself, addressed to its
                    // author rather than to another comment.
                    replyPopup = new ForumReplyPopup(Activity_post.this, "", forumId,username,userBean.username, userBean.userId, userId, "", "");
                    replyPopup.setRefreshListener(Activity_post.this);
                    replyPopup.setReplySucessListener(Activity_post.this);
                    replyPopup.showAtLocation(refreshLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        layout_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userBean == null)
                    utilTool.toast("请先登录！");
                else
                    setCollect(forumId, userBean.userId);
            }
        });
        layout_showComm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 1 is the first comment; list position 0 is not a comment row, as in
                // onItemClick.
                if (beanList.size() > 0)
                    lv.setSelection(1);
            }
        });
        layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (forumBean!=null)
                    shareForum();
            }
        });
    }

    private void shareForum() {
        String[] img;
        // An empty value or the literal text null counts as no images; otherwise image urls are
        // joined by ----, so a value like a----b yields {a, b} and a becomes the thumbnail.
        if (forumBean.img!=null && !forumBean.img.equals("") && !forumBean.img.equals("null")){
            img = forumBean.img.split("----");
        }else
            img = new String[]{};
        UMImage image;
       if (img.length > 0){
           image = new UMImage(this, img[0]);
       }else {
           image =  new UMImage(this, R.drawable.nyzj);
       }
        // The post html is converted, then Jsoup keeps only its visible body text as the share
        // description, with a fixed fallback when nothing remains.
        String html = TransformationtoHtmlUtil.replace(forumBean.html);
        Document doc = Jsoup.parse(html);
        String text = doc.body().text();
        if (TextUtils.isEmpty(text)){
            text = "默认描述";
        }
        // The shared link is a server page keyed by forumId.
        String shareurl = "http://www.share-site.example/api/share/shareForumById.php?Id="+forumId;
        UMWeb web = new UMWeb(shareurl);
        web.setTitle(forumBean.title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(text);//描述
        // The panel offers the QQ and WeChat targets listed; results come back through
        // umShareListener.
        new ShareAction(Activity_post.this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener)
                .open();
    }

    private void recieState() {
        // Registers this screen as the receiver of the key/value callback; only the forumcomm key
        // is handled, with a JSON value holding the reply text and the quoted old text.
        KeywithValueUtil.setKeywithValueInterface(new PublicInterface() {
            @Override
            public void getkeywithvalue(String key, String value) {
                if (key.equals("forumcomm")) {
                    nyzjApi.addWeiWang(userId, "1");//用户被评论，增加1点威望
                    nyzjApi.addWeiWang(userBean.userId, "2");//评论用户，增加2点威望
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        String content = jsonObject.getString("reply");
                        String old = jsonObject.getString("old");
                        CommBean bean = new CommBean();
                        bean.username = userBean.username;
                        bean.userId = userBean.userId;
                        bean.old = old;
                        bean.content = content;
                        bean.nick = userBean.nickname;
                        bean.portrait = userBean.portrait;
                        bean.weiwang = userBean.weiwang;
                        // hh is the 12-hour hour field, so an afternoon time shows as 03 rather
                        // than 15.
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        bean.time = sDateFormat.format(new Date());
                        // A locally posted comment goes to the top and gets no id here, while
                        // getComm appends server rows at the end.
                        beanList.add(0,bean);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // A malformed value only logs; the reputation calls above have already
                        // been sent.
                        Log.d("jsonExceptin", e.toString());
                    }
                }
            }
        });
    }

    private void addWebview() {

        intent = getIntent();//接受点击赋值
        // Two layouts are read: with more than one entry, indices 0 to 12 hold the full post;
        // otherwise index 0 holds only the post id.
        ArrayList<String> arrayList = intent.getStringArrayListExtra("para");
        if (arrayList.size() > 1){

            forumBean = new ForumBean();
            String title = arrayList.get(0);
            // The leading space is added the same way in addItem and is part of the text passed to
            // loadPost.
            String views = " " + arrayList.get(1);
            String comm = arrayList.get(2);
            String time = dealTime(arrayList.get(3));
            String good = arrayList.get(4);
            String imgUrl = arrayList.get(5);
            String nick = arrayList.get(6);
            int weiwang = Integer.parseInt(arrayList.get(7));
            String html = arrayList.get(8);
            userId = arrayList.get(9);
            username = arrayList.get(10);
            forumId = arrayList.get(11);

            forumBean.title = title;
            forumBean.img = arrayList.get(12);
            forumBean.nick = nick;
            forumBean.html = html;

            lv.loadPost(title, views, comm, time, imgUrl, nick, good, html,weiwang);
            // A zero count hides the badge here, while addItem shows it.
            if (comm.equals("0"))
                tv_num.setVisibility(View.GONE);
            else
                tv_num.setText(comm);

            // Comments are only requested once the post itself is shown.
            loadInit();
        }else {
            //只有帖子ID，按ID加载帖子
            forumId = arrayList.get(0);
            // The list stays hidden with the spinner running until addItem shows the fetched post;
            // on a network error loadForumById only stops the spinner.
            lv.setVisibility(View.INVISIBLE);
            refreshLayout.setRefreshing(true);
            loadForumById(forumId);
        }
    }

    /**
     * Drops the first five characters of strings longer than six, so a yyyy-MM-dd hh:mm:ss time
     * becomes MM-dd hh:mm:ss; shorter strings pass unchanged.
     */
    private String dealTime(String ss) {
        String time = ss;
        if (ss.length() > 6) {
            time = time.substring(5);
        }
        return time;
    }

    /**
     * Called by PostListView when it wants more comments.
     */
    @Override
    public void onLoad() {
        loadold();
    }

    private void loadold() {
        // The next page is requested after the id of the last comment; with no comments yet there
        // is nothing to page from, so the loading state is just ended.
        if (beanList.size() > 0){
            CommBean bean = beanList.get(beanList.size()-1);
            getComm(forumId, bean.id);
        }else {
            lv.loadComplete();
        }
    }

    private void loadInit() {
        // Comment id 0 asks for the first page of comments.
        getComm(forumId, "0");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List position 0 is not a comment, so the beanList index is position minus one;
        // out-of-range positions return, and a tap by a logged-out user does nothing.
        if (position < 1 || position > beanList.size())
            return;
        CommBean bean = beanList.get(position - 1);
        if (userBean != null) {
            String hint = "回复:"+bean.nick;
            // The quoted text is the nick plus the content as cut by cutStr to 20.
            String old = bean.nick + ":" + utilTool.cutStr(bean.content, 20);
            // The reply is addressed to the tapped comment's author, not the post author.
            replyPopup = new ForumReplyPopup(Activity_post.this, "", forumId, bean.username,userBean.username, userBean.userId, bean.userId, old, hint);
            replyPopup.setRefreshListener(this);
            replyPopup.setReplySucessListener(this);
            replyPopup.showAtLocation(refreshLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    //获取评论
    private void getComm(String id, String commId) {
        String php = "forum/getForumComm.php";
        Map<String, String> para = new HashMap<String, String>();
        para.put("id", id);
        para.put("commId", commId);//获得此commId之后的评论
        VolleyRequest.Post(php, "Activity_post_getComm", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                // Ends the list's loading state first, for any response, so a non-200 code or bad
                // JSON doesn't leave it stuck.
                lv.loadComplete();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject object = jsonArray.getJSONObject(j);
                            CommBean bean = new CommBean();
                            bean.id = object.getString("Id");
                            bean.portrait = object.getString("portrait");
                            bean.userId = object.getString("userId");
                            bean.username = object.getString("username");
                            bean.nick = object.getString("nickname");
                            bean.weiwang = object.getInt("weiwang");
                            bean.old = object.getString("old");
                            bean.content = object.getString("content");
                            bean.time = object.getString("createdTime");
                            // Appended after the rows already loaded.
                            beanList.add(bean);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Log.d("jsonExceptin", e.toString());
                    // Rows appended before the failing field are kept and shown.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());
                // A failed page only ends loading; beanList is left as it was.
                lv.loadComplete();
            }
        });
    }

    //获取收藏 //isCollect
    private void getCollect(String id, String userId) {
        String php = "forum/getForumCollect.php?forumId=" + id + "&userId=" + userId;
        Log.i("geturl",php);
        VolleyRequest.Get(php, "Activity_getcollect", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                Log.i("getcollect", result);
                // Any response, whatever its code, enables the button; a network error leaves it
                // disabled for onRestart to retry.
                layout_collect.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // 200 means the user has collected this post, and only then does the icon
                    // change; any other code leaves the icon as it is.
                    if (code == 200) {
                        isCollect = true;
                        imageView_collect.setImageResource(R.drawable.collect_on);
                    } else
                        isCollect = false;
                } catch (Exception e) {
                    Log.d("jsonExceptin", e.toString());
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());
            }
        });
    }

    //设置收藏
    private void setCollect(String id, String userId) {
        String php;
        // isCollect picks the endpoint: remove when collected, add when not.
        if (isCollect)
            php = "forum/deleForumCollect.php?forumId=" + id + "&userId=" + userId;
        else
            php = "forum/addForumCollect.php?forumId=" + id + "&userId=" + userId;
        VolleyRequest.Get(php, "Activity_post_setCollect", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // On 200 the stored state flips, so false becomes true after an add, and
                        // the icon follows; only a new collect shows a toast.
                        isCollect = !isCollect;
                        if (isCollect)
                            utilTool.toast("收藏成功");
                        imageView_collect.setImageResource(isCollect ? R.drawable.collect_on : R.drawable.collect);
                    } else {
                        // Any other code is treated as not collected, whichever endpoint was
                        // called.
                        isCollect = false;
                        imageView_collect.setImageResource(R.drawable.collect);
                    }
                } catch (Exception e) {
                    // Bad JSON or a network error leaves isCollect and the icon unchanged.
                    utilTool.toast("收藏失败");
                    Log.d("jsonExceptin", e.toString());
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());
                utilTool.toast("收藏失败");
            }
        });
    }

    //type为views时增加浏览次数，否则增加评论次数
    private void addView(String id, String type) {
        String php;
        // Any type other than views selects the comment counter endpoint; both go out under the
        // addForumView tag.
        if (type.equals("views"))
            php = "forum/addForumViews.php";
        else
            php = "forum/addForumComm.php";
        Map<String, String> para = new HashMap<String, String>();
        para.put("id", id);
        VolleyRequest.Post(php, "addForumView", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // The result is only logged, so a failed count has no visible effect.
                    if (code == 200) {
                        Log.i("addViews", result);
                    } else {
                        Log.i("addViews", result);
                    }
                } catch (Exception e) {
                    Log.d("jsonException", e.toString());
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());
            }
        });
    }

    //通过ID获取论坛
    private void loadForumById(String id) {
        String php = "forum/getForum.php";
        Map<String, String> para = new HashMap<String, String>();
        para.put("id", id);
        VolleyRequest.Post(php, "Activity_post_loadforum", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                Log.i("loadForum", result);
                // Parsing and display happen in addItem, which also stops the spinner.
                addItem(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Each outcome shows a toast through the application context; onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();

        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so the share SDK can handle what the platform app it opened sends
        // back.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    //增加body
    private void addItem(String s) {
        // The spinner stops before parsing, so it also stops on empty or bad responses.
        refreshLayout.setRefreshing(false);
        if (!s.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Each element shows a post and calls loadInit, so every element adds another
                    // first-page comment request; forumBean is not filled here, so sharing stays
                    // off.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String title = object.getString("title");
                        String views = " " + object.getInt("views");
                        String comm = "" + object.getInt("replys");
                        String time = dealTime(object.getString("createdTime"));
                        String good = "" + object.getInt("isGood");
                        String imgUrl = object.getString("portrait");
                        String nick = object.getString("nickname");
                        int weiwang = object.getInt("weiwang");
                        String html = object.getString("html");
                        // userId arrives as a number here and is turned into text; it feeds
                        // replies and reputation.
                        userId = "" + object.getInt("userId");
                        username = object.getString("username");
                        lv.setVisibility(View.VISIBLE);
                        lv.loadPost(title, views, comm, time, imgUrl, nick, good, html,weiwang);
                        tv_num.setText(comm);
                        loadInit();
                    }
                    adapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                Log.i("jsonException", e.toString());
            }
        } else {
            Log.i("forum", "nothing");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled requests deliver no callback, so a getComm cut off here never ends the list's
        // loading state itself; the loadComplete below does that.
        MyApplication.getHttpQueues().cancelAll("setForumComm");
        MyApplication.getHttpQueues().cancelAll("Activity_post_setCollect");
        MyApplication.getHttpQueues().cancelAll("Activity_getcollect");
        MyApplication.getHttpQueues().cancelAll("Activity_post_getComm");
        MyApplication.getHttpQueues().cancelAll("addForumView");
        MyApplication.getHttpQueues().cancelAll("addForumComm");
        lv.loadComplete();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The first comments and the collect state cancelled in onStop are asked for again.
        if (beanList.size() == 0)
            loadInit();
        // A disabled collect button means no getCollect response has arrived yet.
        if (userBean != null && !layout_collect.isEnabled())
            getCollect(forumId, userBean.userId);
    }

    @Override
    public void refreshStatus(boolean status) {
        // Called by the reply popup to show or hide the spinner.
        refreshLayout.setRefreshing(status);
    }
    //回复成功
    @Override
    public void replySuecss(String content, String old, String time) {
        // The reply arguments are not used; instead the comments after the last loaded one are
        // fetched, or the first page when none are loaded.
        if (beanList.size() > 0){
            CommBean bean = beanList.get(beanList.size()-1);
            getComm(forumId, bean.id);
        }else {
            loadInit();
        }
    }
}
