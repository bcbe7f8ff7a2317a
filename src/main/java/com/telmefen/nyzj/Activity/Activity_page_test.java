/*
 * Shows one article. The HTML, image list and title come from the intent extras, and the HTML is
 * rendered in a WebView with the stored text size and a comment-count badge. Starting the screen
 * reports a page view. For a logged-in user it also asks whether the page is collected, and the
 * collect button stays disabled until that reply arrives. Collect clicks call the add or delete
 * endpoint depending on isCollect. Share builds a web link with a thumbnail and a plain-text
 * description. A key/value callback opens the comment screen or changes the text size. Lifecycle
 * calls are forwarded to the WebView and the share SDK, and onStop cancels the tagged requests.
 */
package com.telmefen.nyzj.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.Forum.TransformationtoHtmlUtil;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.Others.PageReplyPopup;
import com.telmefen.nyzj.Others.SetFontPopup;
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

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Activity_page_test extends Activity {
    private ImageView imageView_back,imageView_collect;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * The application context, used to start the comment screen, build the font popup and look up
     * the window service.
     */
    private Context mcontext = MyApplication.getContext();
    private TextView textView_num;
    private int pageId = 0;
    private Intent intent;
    private UtilTool utilTool = new UtilTool();
    /**
     * Decides which endpoint setCollect calls. It starts as true and is overwritten only by the
     * replies from GetCollect and setCollect.
     */
    private boolean isCollect = true;
    private WebSettings settings;
    private LinearLayout layout_main;
    private RelativeLayout layout_header,layout_showComm;
    private LinearLayout layout_comments,layout_makecomm,layout_numcomm;
    private LinearLayout layout_share,layout_collect;
    private UserBean userBean = utilTool.getUser();
    private String html = "";
    private ImageView imageView_set;
    private SetFontPopup fontPopup;
    private PageReplyPopup replyPopup;
    private String imgs ="";
    private String title = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        intent = getIntent();
        // -1 when the extra is missing; every request and share link uses this value.
        pageId = intent.getIntExtra("pageId",-1);
        int comments = intent.getIntExtra("comments",0);
        // These extras can be null when they are absent; sharePage treats a null imgs as "no
        // images".
        html = intent.getStringExtra("html");
        imgs = intent.getStringExtra("imgs");
        title = intent.getStringExtra("title");
        initView();
        initEvent();
        addPageView(pageId+"");
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible while loading is under 100 and is removed once loading
                // reaches 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        // The asset base URL lets relative links in the article resolve against the app's assets
        // folder.
        webView.loadDataWithBaseURL("file:///android_asset/",html,"text/html","utf-8",null);
        // settings must be assigned before setSize runs, because setSize writes the text size into
        // it.
        settings = webView.getSettings();
        // The stored size is a string that setSize parses; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        String texsize = utilTool.getTextSize();
        setSize(texsize);
        // A count below 1 hides the whole count block instead of showing 0.
        if (comments<1){
            layout_numcomm.setVisibility(View.GONE);
        }else{
            textView_num.setText(""+comments);
        }

        // "state" with "ok" opens the comment list for this page; "textsize" applies the new size
        // and also stores it through setSize.
        KeywithValueUtil.setKeywithValueInterface(new PublicInterface() {
            @Override
            public void getkeywithvalue(String key, String value) {
                if (key.equals("state") && value.equals("ok")) {
                    Intent it = new Intent(mcontext, Activity_pageComm.class);
                    it.putExtra("pageId",pageId);
                    startActivity(it);
                }
                if(key.equals("textsize")){
                    setSize(value);
                }
            }
        });
    }

    private void initView(){
        imageView_back = (ImageView) findViewById(R.id.id_back);
        imageView_collect = (ImageView) findViewById(R.id.id_imageview_collect);
        webView = (WebView) findViewById(R.id.id_webview);
        progressBar = (ProgressBar) findViewById(R.id.id_progressbar);
        layout_main = (LinearLayout) findViewById(R.id.id_page);
        layout_header = (RelativeLayout) findViewById(R.id.id_header);
        layout_comments = (LinearLayout) findViewById(R.id.id_layout_comments);
        layout_makecomm = (LinearLayout) findViewById(R.id.id_layout_makecomm);
        layout_showComm = (RelativeLayout) findViewById(R.id.id_layout_showcomm);
        layout_numcomm = (LinearLayout) findViewById(R.id.id_layout_numcomm);
        layout_share = (LinearLayout) findViewById(R.id.id_layout_share);
        layout_collect = (LinearLayout) findViewById(R.id.id_layout_collect);
        // Enabled only in GetCollect's success callback, so a click cannot pick an endpoint before
        // the collect state has been read.
        layout_collect.setEnabled(false);
        textView_num = (TextView) findViewById(R.id.id_textview_num);
        imageView_set = (ImageView) findViewById(R.id.id_set);
        imageView_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager wm = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                fontPopup = new SetFontPopup(mcontext);
                // On screens wider than 400px the popup gets 200px less than the screen width; for
                // example, 1080 gives 880. Narrower screens keep the popup's own width.
                if (width>400){
                    fontPopup.setWidth(width-200);
                }

                fontPopup.showAtLocation(webView, Gravity.CENTER,0,0);
            }
        });
        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initEvent(){
        layout_makecomm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        layout_showComm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mcontext,Activity_pageComm.class);
                it.putExtra("pageId",pageId);
                startActivity(it);
            }
        });
        layout_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userBean==null) {
                    utilTool.toast("请先登录！");
                }else{
                    setCollect(pageId+"",userBean.userId);
                }
            }
        });
        // Only a logged-in user's collect state is queried; without a user the collect button
        // stays disabled.
        if (userBean!=null) {
            GetCollect("" + pageId, userBean.userId);
        }
        layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePage();
            }
        });
    }


    /**
     * 文章分享
     */
    private void sharePage(){
        String shareurl = "";
        String [] imglist;
        // imgs is a "----"-separated list. For example, "a.jpg----b.jpg" makes a.jpg the
        // thumbnail. A null, empty or literal "null" value falls back to the app drawable.
        if (imgs==null || imgs.equals("") || imgs.equals("null")){
            imglist = new String[]{};
        }else{
            imglist = imgs.split("----");
        }
        UMImage image;
        if (imglist.length>0){
            image = new UMImage(this,imglist[0]);
        }else{
            image = new UMImage(this,R.drawable.nyzj);
        }

        // The description is the visible body text of the converted HTML, as extracted by Jsoup;
        // an empty result is replaced by a fixed default text.
        String htmlk = TransformationtoHtmlUtil.replace(html);
        Document doc = Jsoup.parse(htmlk);
        String description = doc.body().text();
        if (TextUtils.isEmpty(description)) {
            description = "默认描述";
        }
        shareurl = "http://www.app-server.example/api/share/sharePageById.php?Id="+pageId;
        UMWeb web = new UMWeb(shareurl);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(description);
        // Opens the share panel with the four listed targets; the outcome is reported to
        // umShareListener.
        new ShareAction(this).withMedia(web).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener).open();
    }

    /**
     * Only logs the result platform and the error message; start and cancel are ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    private void setSize(String textsize){
        // Stores the value before mapping it. 0 through 4 map to SMALLEST through LARGEST (for
        // example, "3" gives LARGER), and any other number maps to NORMAL but is still stored.
        int k = Integer.parseInt(textsize);
        utilTool.sotreTextSize(textsize);
        switch (k){
            case 0:
                settings.setTextSize(WebSettings.TextSize.SMALLEST);
                break;
            case 1:
                settings.setTextSize(WebSettings.TextSize.SMALLER);
                break;
            case 2:
                settings.setTextSize(WebSettings.TextSize.NORMAL);
                break;
            case 3:
                settings.setTextSize(WebSettings.TextSize.LARGER);
                break;
            case 4:
                settings.setTextSize(WebSettings.TextSize.LARGEST);
                break;
            default:
                settings.setTextSize(WebSettings.TextSize.NORMAL);
                break;
        }
    }

    private void GetCollect(String id,String userId){
        String php = "page/getPageCollect.php?pageId="+id+"&userId="+userId;
        VolleyRequest.Get(php, "Activity_page_getcollect", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                // Any success reply enables the button, even one that cannot be parsed.
                layout_collect.setEnabled(true);
                if (!result.equals("")){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code==200){
                            isCollect = true;
                            imageView_collect.setImageResource(R.drawable.collect_on);
                        }else{
                            isCollect = false;
                        }
                    }catch (Exception e){
                        Log.d("jsonExceptin", e.toString());
                    }
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());
            }
        });
    }

    private void setCollect(String id,String userId){
        String php;
        // isCollect true sends a delete request, and false sends an add request.
        if(isCollect){
            php = "page/delePageCollect.php?pageId="+id+"&userId="+userId;
        }else{
            php = "page/addPageCollect.php?pageId="+id+"&userId="+userId;
        }


        VolleyRequest.Get(php, "Activity_page_setcollect", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                if (!result.equals("")){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // Only a successful add sets the collected state. Every other parsed
                        // reply, including a successful delete or a failed add, sets isCollect to
                        // false and shows the plain icon.
                        if (code==200 && !isCollect){
                            utilTool.toast("收藏成功");
                            isCollect=true;
                            imageView_collect.setImageResource(R.drawable.collect_on);
                        }else{
                            isCollect = false;
                            imageView_collect.setImageResource(R.drawable.collect);
                        }
                    }catch (Exception e){
                        utilTool.toast("收藏失败");
                        Log.d("jsonExceptin", e.toString());
                    }

                }else{
                    utilTool.toast("收藏失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley", error.toString());
            }
        });
    }

    private void addPageView(String id){
        String php = "addPageViews.php?ID="+id;
        // The reply is only logged; it does not change the screen.
        VolleyRequest.Get(php, "Activity_page_addpageview", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                if (!result.equals("")){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code==200){
                            Log.i("addpageview",result);
                        }
                    }catch (Exception e){
                        Log.d("jsonExceptin", e.toString());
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
        // Forwards activity results to the share SDK so it can finish shares that returned through
        // another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A GetCollect cancelled here never calls back, which leaves the collect button disabled.
        MyApplication.getHttpQueues().cancelAll("Activity_page_getcollect");
        MyApplication.getHttpQueues().cancelAll("Activity_page_setcollect");
        MyApplication.getHttpQueues().cancelAll("Activity_page_addpageview");
        MyApplication.getHttpQueues().cancelAll("addpagecomm");
        MyApplication.getHttpQueues().cancelAll("addPageCommCount");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the WebView together with the activity.
        webView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView's work, which onPause suspended.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's work while the activity is not in the foreground.
        webView.onPause();
    }
}
