/*
 * Lets a user pick a new profile picture and save it to their account. Tapping the image opens a
 * single-choice photo picker with the camera allowed; onActivityResult shows a compressed preview
 * and stores the file path in path. Submit runs UploadPic, which uploads the file to
 * upload_portrait.php. When the status is "success", its onPostExecute chains SetUserInfo with the
 * username, the key "portrait" and the returned URL, which are posted to setuser.php. On code 200,
 * sendToRn passes the URL to React Native and closes the screen.
 */
package com.telmefen.nyzj.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.makeramen.roundedimageview.RoundedImageView;
import com.telmefen.nyzj.API.NyzjApi;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.React.MainApplication;
import com.telmefen.nyzj.Util.BaseTool;
import com.telmefen.nyzj.Util.BitmapCompressUtil;
import com.telmefen.nyzj.Util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Activity_portrait extends Activity {
    private ImageView imageView_back;
    private RoundedImageView roundedImageView;
    private Button button;
    /**
     * Stays empty until a picture is chosen; the submit listener refuses to upload while it is
     * empty.
     */
    private String path = "";
    private UploadUtil uploadUtil = new UploadUtil();
    private String apiUrl = MyApplication.getApiUrl();
    private String username;
    private NyzjApi nyzjApi = new NyzjApi();
    private Context mcontext = MainApplication.getContext();
    private BaseTool baseTool = new BaseTool();
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portrait);
        Intent it = getIntent();
        // Read from the intent extra and used later as the first SetUserInfo parameter.
        username = it.getStringExtra("username");
        Log.i("username", username);
        initView();
        initEvent();
    }

    private void initView() {
        imageView_back = (ImageView) findViewById(R.id.id_back);
        roundedImageView = (RoundedImageView) findViewById(R.id.id_image_portrait);
        button = (Button) findViewById(R.id.id_button_submit);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.greenyellow, R.color.rosybrown);
        refreshLayout.setEnabled(false);
    }

    private void initEvent() {
        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        roundedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosePic();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!baseTool.checkNetWork()) {
                    baseTool.toast("请检查网络");
                } else if (!path.equals("")) {
                    refreshLayout.setRefreshing(true);
                    UploadPic uploadPic = new UploadPic();
                    uploadPic.execute();
                } else {
                    baseTool.toast("请选择图片");
                }
            }
        });
    }

    private void chosePic() {
        PhotoPickerIntent intent = new PhotoPickerIntent(mcontext);
        intent.setSelectModel(SelectModel.SINGLE);
        intent.setShowCarema(true);
        // Request code 111 is the one onActivityResult matches.
        startActivityForResult(intent, 111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 111:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker runs in SINGLE mode, so only the first entry of the
                    // "select_result" list is used.
                    ArrayList<String> imglist = data.getStringArrayListExtra("select_result");
                    // The compressed bitmap is only the on-screen preview; the upload sends the
                    // original file named by path.
                    Bitmap addbmps = BitmapCompressUtil.getSmallBitmap("" + imglist.get(0));
                    roundedImageView.setImageBitmap(addbmps);
                    path = imglist.get(0);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传头像到服务器
     */
    class UploadPic extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // The response must hold "status", and on success also "path". A missing key or
                // non-JSON text throws and lands in the catch.
                String status = jsonObject.getString("status");
                if (status.equals("success")) {
                    String picUrl = jsonObject.getString("path");
                    // Parameter order is username, key, value, matching the way
                    // SetUserInfo.doInBackground reads params.
                    String[] strings = new String[]{username, "portrait", picUrl};
                    SetUserInfo setUserInfo = new SetUserInfo();
                    setUserInfo.execute(strings);
                } else {
                    baseTool.toast("上传图片失败");
                    refreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                Log.i("json_erro", e.toString());
                baseTool.toast("上传图片失败");
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // path is read on the worker thread when the task runs, so it is the latest picture
            // chosen before submit.
            String pathOfPic = path;
            String result = "";

            try {
                File file = new File(pathOfPic);
                String requestURL = apiUrl + "file/upload_portrait.php";
                result = uploadUtil.uploadFile(file, requestURL);
            } catch (Exception e) {
                Log.i("upload", e.toString());
                // Toasts and the spinner must be touched on the UI thread. result stays empty, so
                // onPostExecute's JSON parse throws and its catch runs as well.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        baseTool.toast("上传图片失败");
                        refreshLayout.setRefreshing(false);
                    }
                });
            }

            return result;
        }
    }

    /**
     * 传递值给rn
     */
    private void sendToRn(final String result) {
        new Thread() {
            @Override
            public void run() {
                //延迟后再向rn传值
                try {
                    // Waits 500 ms on a worker thread before handing the URL to React Native.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.i("result", result);
                WritableMap writableMap = new WritableNativeMap();
                writableMap.putString("portrait", result);
                MainApplication.transMissonPackage.transMissonMoudle.sendRn("Activity_portrait", writableMap);
                finish();
            }
        }.start();
    }

    /**
     * 修改服务器数据信息
     */
    class SetUserInfo extends AsyncTask<String, Void, List<String>> {
        /**
         * The list holds key, value and server response in that order, as built by doInBackground.
         */
        @Override
        protected void onPostExecute(List<String> list) {
            super.onPostExecute(list);
            String json = list.get(2);
            Log.i("json", json);
            try {
                String code = new JSONObject(json).getString("code");
                if (code.equals("200")) {
                    refreshLayout.setRefreshing(false);
                    baseTool.toast("修改成功");
                    String value = list.get(1);
                    sendToRn(value);//向rn传递信息
                }
                // After code 200, neither later branch matches. Code 304 shows "this nickname is
                // already in use", and any other code shows a generic failure.
                if (code.equals("304")) {
                    baseTool.toast("该昵称已经被使用");
                    refreshLayout.setRefreshing(false);
                } else if (!code.equals("200")) {
                    refreshLayout.setRefreshing(false);
                    baseTool.toast("修改失败");
                }
            } catch (Exception ex) {
                refreshLayout.setRefreshing(false);
                baseTool.toast("修改失败");
                Log.d("jsonException", json + " " + ex.toString());
            }
        }

        @Override
        protected List<String> doInBackground(String... params) {
            List<String> list = new ArrayList<>();
            String id = params[0];
            String key = params[1];
            String value = params[2];
            NyzjApi nyzjApi = new NyzjApi();
            String php = "setuser.php";
            // Only the username and value are encoded; key is a fixed word passed as is.
            String content = "username=" + NyzjApi.encode(id) + "&key=" + key + "&value=" + NyzjApi.encode(value);
            String result = nyzjApi.getInfoByPost(php, content);
            list.add(key);
            list.add(value);
            list.add(result);
            return list;
        }
    }
}
