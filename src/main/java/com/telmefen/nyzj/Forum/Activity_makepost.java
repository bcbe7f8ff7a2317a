/*
 * Lets a signed-in user write a new forum post, or edit an existing one, in a rich HTML editor and
 * send it to the server. onCreate reads the user and, when isEdit is "1", the old HTML, title and
 * type from the intent. Toolbar taps toggle icons and call editor styles, and photos chosen in the
 * picker are inserted into the editor as local paths. On submit the title and content are checked,
 * then uploadimage collects local image sources and uploads them one by one on a worker thread,
 * rewriting content to the returned paths before posting through updateP or uploadP. A success
 * code makes sendToRn notify the React Native side and close the activity.
 */
package com.telmefen.nyzj.Forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.telmefen.nyzj.API.NyzjApi;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.React.MainApplication;
import com.telmefen.nyzj.Util.BaseTool;
import com.telmefen.nyzj.Util.BitmapCompressUtil;
import com.telmefen.nyzj.Util.UploadUtil;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Activity_makepost extends Activity implements View.OnClickListener {

    /**
     * Request code for the photo picker launches; onActivityResult matches on it.
     */
    private static final int STATUS_INTENT_NUMBER = 11;
    private static final int REQUEST_PREVIEW_CODE = 22;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private ImageView imageView_back;
    private TextView tv_ok;
    private EditText et_title;
    /**
     * HTML read from the editor on submit; upload() rewrites it in place as each image is
     * uploaded, and this rewritten text is what updateP or uploadP receive.
     */
    private String content = "";
    private FloatingActionButton actionButton;

    private RichEditor mEditor;
    private BaseTool utilTool = new BaseTool();
    private Spinner spinner;
    private SwipeRefreshLayout refreshLayout;
    private ImageButton imageButton_bold, imageButton_color, imageButton_left, imageButton_center;
    private NyzjApi nyzjApi = new NyzjApi();
    /**
     * Upload endpoint built from the configured API base; each compressed image is posted here.
     */
    private String apiUrl = MyApplication.getApiUrl()+"file/upload_forum.php";
    /**
     * Local image sources still to be uploaded; filled by uploadimage and read by upload on the
     * worker thread.
     */
    private List<String> imgarry = new ArrayList<>();
    /**
     * Server paths returned for uploaded images, in upload order; dealImg picks from it.
     */
    private List<String> imglist = new ArrayList<>();
    int i = 0;

    /**
     * Given to the picker as its preselected paths, but loadAdpater clears it after inserting, so
     * the picker opens with nothing selected.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    private String userid = null;
    /**
     * Overwritten in onCreate from the intent; "1" puts the screen in edit mode, and submits then
     * go to updateP.
     */
    private String isEdit = "0";
    private String html_eidt = "";
    /**
     * Edit-mode values from the intent; updateP sends postid, name, pass and uid along with the
     * new content.
     */
    private String postid = "", title ="", name = "", pass= "", uid = "";
    private int type = 0;
    private Context context;
    //编辑工具栏按钮状态
    private boolean isBold,isColor, isLeft = true, isCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the window content when the keyboard opens, and STATE_HIDDEN keeps
        // the keyboard closed when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_makepost);
        // The application context, from which both photo picker intents below are built.
        context = MainApplication.getContext();
        Intent it = this.getIntent();
        userid = it.getStringExtra("userid");
        isEdit = it.getStringExtra("isEdit");
        html_eidt = it.getStringExtra("html");
        Log.i("html_edit",html_eidt);
        postid = it.getStringExtra("postid");
        title = it.getStringExtra("title");
        name = it.getStringExtra("name");
        pass = it.getStringExtra("pass");
        uid = it.getStringExtra("uid");
        // init must run before the edit-mode branch because it assigns mEditor, et_title and
        // spinner, which that branch uses.
        init();
        if(isEdit.equals("1")){
            mEditor.setHtml(html_eidt);
            et_title.setText(title);
            // The type comes as a string; only 0 to 3 select a spinner entry, and a value that
            // does not parse is logged and leaves type at 0.
            String typeStr = it.getStringExtra("type");
            try{
                type = Integer.parseInt(typeStr);
                if(type>=0&&type<=3){
                    spinner.setSelection(type);
                }
            } catch (Exception e){
                Log.i("post type",e.toString());
            }

        }else{
            // Only a new post shows the placeholder; edit mode already has HTML.
            mEditor.setPlaceholder("请在这里输入内容");
        }
    }
    /**
     * 处理调用系统相册，拍照的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful returns are handled; a cancelled picker leaves the editor unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case STATUS_INTENT_NUMBER:
                    //调用系统相册是获取多图
                    ArrayList<String> resultList = data.getStringArrayListExtra("select_result");
                    loadAdpater(resultList);
                    break;
                case REQUEST_PREVIEW_CODE://调用预览的返回数据
                    loadAdpater(data.getStringArrayListExtra("preview_result"));
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inserts the picked images after one line break, keeping local paths in the editor until
     * upload() swaps them for server paths.
     */
    private void loadAdpater(ArrayList<String> paths) {
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        imagePaths.clear();
        imagePaths.addAll(paths);
        try {
            Log.e("--", new JSONArray(imagePaths).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mEditor.insertOneBR();
        for(int i=0;i<imagePaths.size();i++){
            // The alt text is the part after the last '/', e.g. "/sdcard/DCIM/a.jpg" gives
            // "a.jpg".
            mEditor.insertImage(imagePaths.get(i),imagePaths.get(i).split("/")[imagePaths.get(i).split("/").length-1]);
        }
        // Cleared after inserting, so the next pick starts with no preselected photos.
        imagePaths.clear();
    }
    private void init() {
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        et_title = (EditText) findViewById(R.id.et_title);
        tv_ok.setOnClickListener(this);
        imageView_back = (ImageView) findViewById(R.id.iv_back);
        spinner = (Spinner) findViewById(R.id.spinner);
        imageButton_bold = (ImageButton) findViewById(R.id.action_bold);
        imageButton_color = (ImageButton) findViewById(R.id.action_txt_color);
        imageButton_left = (ImageButton) findViewById(R.id.action_align_left);
        imageButton_center = (ImageButton) findViewById(R.id.action_align_center);
        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        //設置progressbar
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.greenyellow, R.color.rosybrown);
        // The layout serves only as a progress spinner; disabling it stops pull-to-refresh, while
        // setRefreshing still shows the spinner during a submit.
        refreshLayout.setEnabled(false);

        actionButton = (FloatingActionButton) findViewById(R.id.id_bar);
        imageButton_left.setImageResource(R.drawable.left_align_on);
        mEditor = (RichEditor) findViewById(R.id.editor);
        mEditor.setEditorHeight(164);
        mEditor.setEditorFontSize(18);
        mEditor.setEditorFontColor(Color.BLACK);
        mEditor.setPadding(10, 10, 10, 10);

        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
            }
        });

        findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.undo();
            }
        });

        findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.redo();
            }
        });

        findViewById(R.id.action_bold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the icon and the flag and calls setBold, so the icon follows tap
                // count only.
                if(isBold){
                    imageButton_bold.setImageResource(R.drawable.blod);
                    isBold = false;
                } else {
                    imageButton_bold.setImageResource(R.drawable.blod_on);
                    isBold = true;
                }

                mEditor.setBold();
            }
        });

        findViewById(R.id.action_txt_color).setOnClickListener(new View.OnClickListener() {
            // Flipped on every tap, so text color alternates: the first tap gives red, the second
            // black, the third red again.
            private boolean isChanged;

            @Override
            public void onClick(View v) {
                if(isColor){
                    imageButton_color.setImageResource(R.drawable.txt_color);
                    isColor = false;
                }else {
                    imageButton_color.setImageResource(R.drawable.txt_color_on);
                    isColor = true;
                }

                mEditor.setTextColor(isChanged ? Color.BLACK : Color.RED);
                isChanged = !isChanged;
            }
        });
        //居左
        findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap swaps both icons and both flags between left and center, while the
                // editor is always given this button's own alignment.
                if(isLeft){
                    imageButton_left.setImageResource(R.drawable.left_align);
                    imageButton_center.setImageResource(R.drawable.center_align_on);
                    isCenter = true;
                    isLeft = false;
                }else {
                    imageButton_left.setImageResource(R.drawable.left_align_on);
                    imageButton_center.setImageResource(R.drawable.center_align);
                    isCenter = false;
                    isLeft = true;
                }
                mEditor.setAlignLeft();
            }
        });
        //居中
        findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the left handler: icons and flags swap as a pair, and the editor
                // always gets center alignment.
                if(isCenter){
                    imageButton_center.setImageResource(R.drawable.center_align);
                    imageButton_left.setImageResource(R.drawable.left_align_on);
                    isLeft = true;
                    isCenter = false;
                }else {
                    imageButton_center.setImageResource(R.drawable.center_align_on);
                    imageButton_left.setImageResource(R.drawable.left_align);
                    isLeft = false;
                    isCenter = true;
                }
                mEditor.setAlignCenter();
            }
        });

        findViewById(R.id.action_insert_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPickerIntent intent = new PhotoPickerIntent(context);
                intent.setSelectModel(SelectModel.MULTI);
                intent.setShowCarema(true); // 是否显示拍照
                // MULTI mode with a cap of one, so each return inserts at most one image.
                intent.setMaxTotal(1); // 最多选择照片数量
                intent.setSelectedPaths(imagePaths); // 已选中的照片地址， 用于回显选中状态
                startActivityForResult(intent, STATUS_INTENT_NUMBER);
            }
        });

        findViewById(R.id.action_insert_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.insertTodo();

            }
        });

        // Opens the same picker with the same settings as the toolbar image button; its result
        // goes through the same request code.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoPickerIntent intent = new PhotoPickerIntent(context);
                intent.setSelectModel(SelectModel.MULTI);
                intent.setShowCarema(true); // 是否显示拍照
                intent.setMaxTotal(1); // 最多选择照片数量
                intent.setSelectedPaths(imagePaths); // 已选中的照片地址， 用于回显选中状态
                startActivityForResult(intent, STATUS_INTENT_NUMBER);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                // Checks run in order: logged in, HTML not null, neither title nor HTML empty,
                // then a trimmed title of 8 to 24 characters, e.g. a 7-character title is turned
                // down.
                if(userid==null){
                    utilTool.toast("请登录");
                    break;
                }
                String title = et_title.getText().toString().trim();
                content = mEditor.getHtml();
                if(content == null){
                    utilTool.toast("内容和标题都不能为空");
                    break;
                }
                Log.i("contentPost",content);
                if(title.equals("")||content.equals("")){
                    utilTool.toast("内容和标题都不能为空");
                } else if(title.length()<8||title.length()>24){
                    utilTool.toast("标题的数字不能小于8，大于24");
                }else {
                    Log.d("post",content);
                    // The spinner starts and the send button is disabled before uploading so a
                    // second tap cannot start a second submit; uploadFailed and the Volley
                    // callbacks enable it again.
                    refreshLayout.setRefreshing(true);
                    tv_ok.setEnabled(false);
                    uploadimage();
                }
                break;
            default:
                break;
        }
    }
    //分离出img标签，上传至服务器
    private void uploadimage(){
        // Both lists are emptied so a retry after a failure does not carry old sources or paths.
        imgarry.clear();
        imglist.clear();
        Document doc = Jsoup.parse(content);
        // Matches img tags whose src has a png, jpg, jpeg, webp or gif extension, in any letter
        // case.
        Elements pngs = doc.select("img[src~=(?i)\\.(png|jpe?g|webp|gif)]");
        for (Element element : pngs) {
            String src = element.attr("src");
            Log.i("src",src);
            // Sources containing this host fragment are left in the HTML and not queued; every
            // other match is queued for upload.
            if(!src.contains("www.nyzj123")){
                imgarry.add(src);
                Log.i("src_up",src);
            }
        }
        //没有需要上传的图片时直接上传帖子
        if(imgarry.size()==0){
            String title = et_title.getText().toString().trim();
            // The spinner position sent as text, e.g. the third entry gives "2".
            String type = spinner.getSelectedItemPosition() + "";
            String img = "";
            if(isEdit.equals("1")){
                updateP(content,title,type,img);
            }else {
                uploadP(content,title,type,img);
            }
        }else {
            // upload() makes blocking network calls, so it runs on a thread of its own.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            }).start();
        }
    }

    /**
     * Uploads images in list order and stops at the first failure, a non-success status or any
     * exception, calling uploadFailed, so the post is then not sent.
     */
    private void upload(){
        for(int i = 0;i<imgarry.size();i++){
            try{
                // Each image is shrunk and saved to a file first, so the server gets the
                // compressed copy.
                Bitmap addbmps = BitmapCompressUtil.getSmallBitmap(imgarry.get(i));
                File file = BitmapCompressUtil.saveFile(addbmps);
                String result = UploadUtil.uploadFile(file, apiUrl);
                JSONObject object = new JSONObject(result);
                if(object.getString("status").equals("success")){
                    String headurl = object.getString("path");
                    if(headurl!=null){//成功返回图片地址
                        imglist.add(headurl);
                        // replace changes every occurrence of this local path in content.
                        content = content.replace(imgarry.get(i),headurl);
                        // Sending happens only after the last image, e.g. with three images at i
                        // == 2, so the post goes out once and only when every upload succeeded.
                        if(i+1 == imgarry.size()){
                            //图片全部上传成功
                            String title = et_title.getText().toString().trim();
                            String type = spinner.getSelectedItemPosition() + "";
                            String img = dealImg();
                            if(isEdit.equals("1")){
                                updateP(content,title,type,img);
                            }else {
                                uploadP(content,title,type,img);
                            }
                        }
                    }
                } else {
                    uploadFailed();
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
                uploadFailed();
                return;
            }
        }
    }
    //图片上传失败时停止转圈并恢复发表按钮
    private void uploadFailed(){
        // Called from the upload thread, so the view changes are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                tv_ok.setEnabled(true);
                utilTool.toast("上传失败");
            }
        });
    }
    //取前3张图片
    private String dealImg(){
        // Builds the img parameter: empty for no images, only the first path for 1 or 2, and the
        // first three joined with "----" for 3 or more; e.g. [a, b] gives "a" and [a, b, c, d]
        // gives "a----b----c".
        String img = "";
        if(imglist.size()==0){
            return img;
        }else if(imglist.size()<3){
            img = imglist.get(0);
            return img;
        }else {
            img = imglist.get(0) + "----" + imglist.get(1) + "----" + imglist.get(2);
            return img;
        }
    }
    //修改
    private void updateP(String html,String title,String type,String img){
        // Sends the edited post, identified by postid, along with the edit-mode credentials read
        // from the intent.
        String php = "forum/updateForum-v3.php";//后台php地址
        //若内容过少添加空行
        if(html.length()<40){
            html = html + "<br/><br/><br/><br/><br/><br/><br/><br/>";
        }

        // Stops the spinner before the request is sent, since updateP may be called from the
        // upload thread; the callbacks stop it again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
        Map<String,String> para = new HashMap<>();
        para.put("title",title);//标题
        para.put("img",img);//图片链接
        para.put("type",type);//帖子类型
        para.put("userId",userid);
        para.put("id",postid);//帖子id
        para.put("name",name);
        para.put("pass",pass);
        para.put("uid",uid);
        // When a </script> comes before the last <br>, only what lies between is kept: from just
        // after </script> (9 characters) to the end of that <br> (4 characters), e.g.
        // "<script>x</script>hi<br>tail" becomes "hi<br>".
        int loc1 = html.lastIndexOf("</script>");
        int loc2 = html.lastIndexOf("<br>");
        if(loc1>-1&&loc2>-1&&loc2>loc1){
            html = html.substring(loc1 + 9,loc2+4);
        }
        para.put("html",html);
        VolleyRequest.Post(php, "updatepost", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                refreshLayout.setRefreshing(false);
                tv_ok.setEnabled(true);
                Log.i("post",result);
                if(!result.equals("")){
                    try{
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code 200 counts as success; sendToRn("300") then reports the edit
                        // and closes the screen.
                        if(jsonObject.getInt("code")==200){
                            utilTool.toast("修改成功");
                            sendToRn("300");
                        } else {
                            utilTool.toast("修改失败");
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                        utilTool.toast("修改失败");
                    }
                } else {
                    utilTool.toast("修改失败");
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley",error.toString());
                refreshLayout.setRefreshing(false);
                tv_ok.setEnabled(true);
            }
        });
    }

    private void uploadP(String html,String title,String type,String img){
        Log.i("uploadpost",html);
        // Doubles a break that directly precedes an image, e.g. "</p><br><img" becomes
        // "</p><br><br><img"; unlike updateP, no script trimming is done.
        html = html.replace("><br><img","><br><br><img");
        String php = "forum/uploadforum.php";//后台php地址
        //若内容过少添加空行
        if(html.length()<40){
            html = html + "<br/><br/><br/><br/><br/><br/><br/><br/>";
        }
        Map<String,String> para = new HashMap<>();
        para.put("title",title);//标题
        para.put("html",html);//内容
        para.put("img",img);//图片链接
        para.put("type",type);//帖子类型
        para.put("userId",userid);

        VolleyRequest.Post(php, "uploadpost", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                refreshLayout.setRefreshing(false);
                tv_ok.setEnabled(true);
                Log.i("post",result);
                if(!result.equals("")){
                    try{
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // On 200 it calls addWeiWang with "5", destroys the editor and reports
                        // "200"; code 202 shows a disabled-account message and anything else a
                        // failure message.
                        if(code==200){
                            utilTool.toast("发表成功");
                            //发帖成功+5威望
                            addWeiWang(userid,"5");
                            mEditor.destroy();
                            sendToRn("200");
                        } else if(code==202) {
                            utilTool.toast("此账号已经被禁用，请联系客服");
                        } else {
                            utilTool.toast("发表失败");
                        }
                    }catch (Exception e){
                        utilTool.toast("上传失败");
                        Log.d("jsonException",e.toString());
                    }
                } else {
                    utilTool.toast("上传失败");
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley",error.toString());
                refreshLayout.setRefreshing(false);
                tv_ok.setEnabled(true);
            }
        });
    }
    /**
     * Fire-and-forget: results and errors are only logged, so the post's outcome never depends on
     * this call.
     */
    private void addWeiWang(String userId,String num){
        String php = "user/addweiwang.php";//后台php地址
        Map<String,String> para = new HashMap<>();
        para.put("id",userId);
        para.put("num",num);
        VolleyRequest.Post(php, "Activity_makepost_addww", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if(code==200){
                        Log.i("addViews",result);
                    } else {
                        Log.i("addViews",result);
                    }
                }catch (Exception e){
                    Log.d("jsonException",e.toString());
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley",error.toString());
            }
        });
    }
    //成功后通知RN页面并关闭
    private void sendToRn(final String result){
        // On a new thread, waits 500 ms, sends {makepost: result} to the React Native module under
        // "Activity_makePost" and closes the screen; "200" marks a new post and "300" an edit.
        new Thread(){
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.i("result",result);
                WritableMap writableMap = new WritableNativeMap();
                writableMap.putString("makepost",result);
                MainApplication.transMissonPackage.transMissonMoudle.sendRn("Activity_makePost",writableMap);
                finish();
            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
