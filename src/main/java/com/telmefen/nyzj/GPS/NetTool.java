/*
 * Blocking HTTP helpers for the tracker services. Every call goes through request, which does a
 * GET when no body is given and a form POST otherwise, and turns any failure into an empty string.
 * The url_max wrappers build query paths from encoded values, and getHis pages through track
 * history. getLatLngList and getDateTimeList split those history records into parallel coordinate
 * and time lists. Only UpDateGps runs its request on a thread it starts itself.
 */
package com.telmefen.nyzj.GPS;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.Util.GobalVar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 定位器平台的网络工具：旧平台 url_gps，年翼智点平台 url_nyzj，定位器接口 url_max
 * 除 UpDateGps 外都是阻塞调用，在 AsyncTask 的后台线程里用；失败返回 ""
 * */
public class NetTool {
    public String url_gps = GobalVar.url_gps;
    public String url_nyzj = GobalVar.url_nyzj;
    public String url_max = "http://gps-api.example:8080/OpenAPIV2.asmx";

    //定位器登录，返回 {state, userInfo:{userID, deviceID}}
    public String gpsLogin(String id, String pass) {
        return getXmlString("/Login?Name=" + encode(id) + "&Pass=" + encode(pass) + "&LoginType=1");
    }

    public String getXmlString(String url) {
        return request(url_max + url, null);
    }

    public String getXmlByPost(String url, String content) {
        return request(url_max + url, content);
    }

    //设备状态和位置，返回 {status, power, latitude, longitude}
    public String getXmlByDeviceId(String deviceId, String mapType) {
        return getXmlString("/GetTracking?DeviceID=" + encode(deviceId) + "&MapType=" + mapType);
    }

    public String getString(String url) {
        return request(url, null);
    }

    public String getGpsString(String url) {
        return request(url, null);
    }

    /*
     * 旧平台历史轨迹，一页最多 size 条：第 0 个元素是下一页的开始时间（没有下一页为 ""），其余是 "时间,经度,纬度,..." 记录
     * */
    public List<String> getHis(String deviceId, String start, String end, String size, int page) {
        String content = "cid=" + encode(deviceId) + "&beginTime=" + encode(start) + "&endTime=" + encode(end)
                + "&pageSize=" + size + "&page=" + page;
        try {
            // An empty or failed response makes the JSON parse throw, which is caught below, so
            // failure returns null.
            JSONArray history = new JSONObject(request(url_gps + "carhis_bcs_load.do", content)).getJSONArray("history");
            List<String> list = new ArrayList<>();
            // Slot 0 is reserved for the next page's start time and stays empty unless the page is
            // full.
            list.add("");
            for (int i = 0; i < history.length(); i++) {
                list.add(history.getString(i));
            }
            // A full page means more may follow, so the time field of the last record starts the
            // next page: a last record "T,lon,lat" puts T in slot 0. A non-numeric size throws
            // here and also returns null.
            if (history.length() >= Integer.parseInt(size)) {
                list.set(0, list.get(list.size() - 1).split(",")[0]);
            }
            return list;
        } catch (Exception e) {
            Log.d("jsonException", e.toString());
            return null;
        }
    }

    /**
     * Takes records only, not slot 0 from getHis. Field 2 is the latitude and field 1 the
     * longitude, and a short or non-numeric record throws out of this method.
     */
    public List<LatLng> getLatLngList(List<String> list) {
        List<LatLng> latLngs = new ArrayList<>();
        for (String s : list) {
            String[] fields = s.split(",");
            latLngs.add(new LatLng(Double.parseDouble(fields[2]), Double.parseDouble(fields[1])));
        }
        return latLngs;
    }

    public List<Date> getDateTimeList(List<String> list) {
        List<Date> dates = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (String s : list) {
            try {
                // A time that does not parse becomes the epoch, so the output keeps one entry per
                // record, index-aligned with getLatLngList.
                dates.add(format.parse(s.split(",")[0]));
            } catch (Exception e) {
                dates.add(new Date(0));
            }
        }
        return dates;
    }

    //把本地的设备列表和围栏同步到用户账号，getGps.php 取回
    public void UpDateGps() {
        Context context = MyApplication.getContext();
        SharedPreferences gps = context.getSharedPreferences("gpsinfo", Context.MODE_PRIVATE);
        // Missing preference values are sent as the text null.
        String username = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("username", "null");
        final String content = "username=" + encode(username) + "&gpslist=" + encode(gps.getString("gpslist", "null"))
                + "&fence=" + encode(gps.getString("fence", "null"));
        // The response is only logged, and the caller gets no result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("upDateGps", request(MyApplication.getApiUrl() + "api/upDateGps.php", content));
            }
        }).start();
    }

    //content 为 null 时 GET，否则以表单 POST
    private String request(String url, String content) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Only the read gets a 5 second limit.
            conn.setReadTimeout(5000);
            if (content != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(content.getBytes("UTF-8"));
                os.close();
            }
            // An error status makes getInputStream throw, so it also ends as an empty string.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, so a multi-line body comes back joined into one line.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            conn.disconnect();
            return sb.toString();
        } catch (Exception e) {
            Log.d("netTool", url + " " + e);
            return "";
        }
    }

    private static String encode(String value) {
        // UTF-8 form encoding, where a space becomes +; if encoding throws, as it does for a null
        // value, the value is returned unchanged.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
