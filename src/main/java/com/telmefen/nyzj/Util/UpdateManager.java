/*
 * Handles an app update. checkUpdateInfo shows the version notes with update-now and later
 * buttons, and update-now starts download. download shows a non-cancelable horizontal progress
 * dialog and streams the package on a background thread into a fixed file in the app's external
 * files folder. Progress and the outcome are posted back to the main thread. On success the dialog
 * closes and an install intent for the file starts; on any exception the dialog closes and a
 * failure toast appears.
 */
package com.telmefen.nyzj.Util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telmefen.nyzj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 版本更新:提示新版本说明,确认后下载安装包并打开安装
 * */
public class UpdateManager {
    private Context context;
    private String apkUrl;
    private String desc;
    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper, so Runnables posted from the download thread run on the UI thread,
     * where the dialog may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context, String apkUrl, String desc) {
        this.context = context;
        this.apkUrl = apkUrl;
        this.desc = desc;
    }

    public void checkUpdateInfo() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.account_update_title)
                .setMessage(desc)
                .setPositiveButton(R.string.account_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                })
                .setNegativeButton(R.string.account_update_later, null)
                .show();
    }

    private void download() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(context.getString(R.string.account_update_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The same file name is used every time, so each download overwrites the previous package.
        final File apk = new File(context.getExternalFilesDir(null), "nyzj.apk");
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    // The length is -1 when the server sends none, and progress then stays 0
                    // throughout.
                    int length = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[4096];
                    int count = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        count += len;
                        // Percentage of bytes received so far; e.g. 2,048,000 of 4,096,000 bytes
                        // gives 50. It goes into a final local so each posted Runnable shows the
                        // value from its own loop step.
                        final int progress = length > 0 ? count * 100 / length : 0;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(progress);
                            }
                        });
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    // Posted only after the streams are closed, so install works on the complete
                    // file.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            install(apk);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, such as a bad URL or a dropped connection, ends here. The
                    // dialog is dismissed on this path too, so the non-cancelable screen does not
                    // stay up.
                    Log.i("update", e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            new BaseTool().toast(context.getString(R.string.account_update_failed));
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Hands the package to the system viewer for APK files through a file URI.
     */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK is added because the stored context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
