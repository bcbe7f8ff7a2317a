/*
 * Bundles small app helpers that share one application context, captured per instance: a network
 * check, toasts, date and time formatting, text truncation, a threshold lookup that turns a number
 * into a level drawable, dp/px conversion, a persisted text-size setting, and text labels for
 * compass angles. The static helpers get the context on their own, so they work without an
 * instance.
 */
package com.telmefen.nyzj.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telmefen.nyzj.API.NyzjApi;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.React.MainApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseTool {
    /**
     * Every instance method and the constructor use this context.
     */
    private Context context = MainApplication.getContext();
    private NyzjApi nyzjApi = new NyzjApi();
    private SharedPreferences sizePrefer;

    public BaseTool() {
        // This preferences file holds only the "size" key, written by sotreTextSize and read by
        // getTextSize.
        sizePrefer = context.getSharedPreferences("textsize", Context.MODE_PRIVATE);
    }

    public boolean checkNetWork() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the check below treats
        // that as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public void toast(String msg) {
        Toast toast = Toast.makeText(context,msg,Toast.LENGTH_SHORT);
        toast.show();
    }

    public String dealDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            // parse reads only the leading date part and ignores any trailing text, so a date-time
            // string is cut down to a zero-padded date. If parsing fails, the input is returned
            // unchanged.
            d = format.parse(date);
            date = format.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public String cutStr(String msg, int length) {
        // A length of zero or less falls back to 40. For example, a 45-character message with
        // length 0 becomes its first 40 characters plus six dots.
        if (length <= 0) {
            if (msg.length() > 40) {
                msg = msg.substring(0, 40) + "......";
            }
        } else {
            if (msg.length() > length) {
                msg = msg.substring(0, length) + "......";
            }
        }
        return msg;
    }

    public String cutStr(String msg) {
        if (msg.length() > 40) {
            msg = msg.substring(0, 40) + "......";
        }
        return msg;
    }

    public String getTime() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sDateFormat.format(new Date());
    }

    /**
     * The ranges do not overlap, so at most one branch replaces the level1 default. For example,
     * 500 gives level4, a negative value stays at level1, and 10000 or more gives the unsuffixed
     * level drawable.
     */
    public int choseLevel(int wv) {
        int wvId = R.drawable.level1;
        if (wv < 50) {
            wvId = R.drawable.level1;
        }
        if (wv >= 50 && wv < 150) {
            wvId = R.drawable.level2;
        }
        if (wv >= 150 && wv < 400) {
            wvId = R.drawable.level3;
        }
        if (wv >= 400 && wv < 1000) {
            wvId = R.drawable.level4;
        }
        if (wv >= 1000 && wv < 2000) {
            wvId = R.drawable.level5;
        }
        if (wv >= 2000 && wv < 4000) {
            wvId = R.drawable.level6;
        }
        if (wv >= 4000 && wv < 6000) {
            wvId = R.drawable.level7;
        }
        if (wv >= 6000 && wv < 8000) {
            wvId = R.drawable.level8;
        }
        if (wv >= 8000 && wv < 10000) {
            wvId = R.drawable.level9;
        }
        if (wv >= 10000) {
            wvId = R.drawable.level;
        }
        return wvId;
    }

    public static int dip2px(float dipValue) {
        final float scale = MainApplication.getContext()
                .getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results. For example, 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(float pxValue) {
        // The density here comes from the MyApplication context, while dip2px uses
        // MainApplication.
        final float scale = MyApplication.getContext().getResources()
                .getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public boolean sotreTextSize(String size)
    {
        boolean isSave = false;
        try{
            SharedPreferences.Editor sp_edit = sizePrefer.edit();
            sp_edit.putString("size", size);
            sp_edit.commit();
            Log.i("storeData",size);
            // isSave becomes true whenever nothing is thrown. The boolean returned by commit is
            // not consulted.
            isSave=true;
        }catch(Exception e)
        {
            Log.i("storeData",e.toString());
            isSave=false;
        }
        return isSave;
    }

    public String getTextSize(){
        // Returns "2" when no size has been stored yet.
        return sizePrefer.getString("size","2");
    }

    public static String RangleToDir(String range){
        String direction;
        if(TextUtils.isEmpty(range)){
            direction = "方向未识别";
        }else{
            // Non-numeric text makes parseInt throw NumberFormatException, which is not caught
            // here.
            int rang = Integer.parseInt(range);
            // Exact multiples of 90 get fixed labels. Angles in between are measured from the
            // previous cardinal point, so "135" yields the second-quadrant label with 45°.
            // Negative values or 360 and above get the same text as empty input.
            direction =
                    rang==0?"正北":
                            rang>0&&rang<90?"北偏东"+rang+"°":
                                    rang==90?"正东":
                                            rang>90&&rang<180?"东偏南"+(rang-90)+"°":
                                                    rang==180?"正南":
                                                            rang>180&&rang<270?"南偏西"+(rang-180)+"°":
                                                                    rang==270?"正西":
                                                                            rang>270&&rang<360?"西偏北"+(rang-270)+"°":
                                                                                    "方向未识别";
        }

        return direction;
    }
}
