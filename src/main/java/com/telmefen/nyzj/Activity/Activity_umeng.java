/*
 * Opens the login layout and, when its submit button is pressed, asks UMShareAPI for the user's QQ
 * platform info, reporting each stage of that request through umAuthListener as a long toast.
 */
package com.telmefen.nyzj.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.telmefen.nyzj.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class Activity_umeng extends Activity{

    private Button button_submit;

    /**
     * Holds this activity as the toast context; the anonymous listener reaches it as a field,
     * because inside that class this refers to the listener.
     */
    private Context mContext = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        button_submit = (Button) findViewById(R.id.id_button_submit);

        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMShareAPI.get(Activity_umeng.this).getPlatformInfo(Activity_umeng.this, SHARE_MEDIA.QQ, umAuthListener);

            }
        });
    }


    UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Toast.makeText(mContext, "开始", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            Toast.makeText(mContext, "成功了", Toast.LENGTH_LONG).show();
            // The returned map of profile fields is only written to the log; nothing here keeps
            // it.
            Log.i("map",map.toString());
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // If the throwable has no message, string concatenation shows the word null after the
            // colon.
            Toast.makeText(mContext, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(mContext, "取消", Toast.LENGTH_LONG).show();
        }
    };
}
