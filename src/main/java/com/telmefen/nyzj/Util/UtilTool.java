/*
 * Wraps the app's SharedPreferences files, network and display helpers, and weather and level icon
 * lookups in one instance class. Each instance opens its preference files from the application
 * context when it is built, so every instance reads and writes the same stored data. Page lists
 * are kept as JSON text: storeData turns beans into a JSON array string through pageBeansToString
 * and pageBeanToJson, and getPages parses that string back. updateUser starts GetUserTask, which
 * posts the credentials through NyzjApi in the background and passes the parsed record to
 * storeUser on completion, after which getUser can read it.
 */
package com.telmefen.nyzj.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.telmefen.nyzj.API.NyzjApi;
import com.telmefen.nyzj.Adapter.CityBean;
import com.telmefen.nyzj.Adapter.WeatherBean;
import com.telmefen.nyzj.Adapter.pageBean;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.React.MainApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常规类 提供dip像素的转换 用户信息的获取、存储 页面信息的存储 日期格式的处理 网络状态查询 toast输出
 * 天气信息的存取，天气背景天气图片的提取
 */
public class UtilTool {
    /**
     * Taken from the application-wide context when the object is built; every preference field
     * below calls getSharedPreferences on it, so it must be non-null before any UtilTool is
     * created.
     */
    private Context context = MainApplication.getContext();
    /**
     * Holds the raw page list under "pages" and carousel data under "rollview"; both getters
     * return the text "null" when the key is absent.
     */
    private SharedPreferences dataStore = context.getSharedPreferences("pageData", Context.MODE_PRIVATE);
    /**
     * Holds the user record that storeUser writes and getUser reads.
     */
    private SharedPreferences userPrefer = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    private SharedPreferences sizePrefer = context.getSharedPreferences("textsize", Context.MODE_PRIVATE);
    /**
     * Shared by two keys: "notice" for the push state (default 1) and "message" for the message
     * state (default 0).
     */
    private SharedPreferences messPrefer = context.getSharedPreferences("message", Context.MODE_PRIVATE);
    private SharedPreferences cityPrefer = context.getSharedPreferences("city", Context.MODE_PRIVATE);
    private SharedPreferences weatherPrefer = context.getSharedPreferences("weather", Context.MODE_PRIVATE);

    /**
     * Each map kind keeps its zoom level in its own file; both getters fall back to 15 when
     * nothing has been saved.
     */
    private SharedPreferences googleMapZoom = context.getSharedPreferences("googleMapZoom", Context.MODE_PRIVATE);
    private SharedPreferences tiandiMapZoom = context.getSharedPreferences("tiandiMapZoom", Context.MODE_PRIVATE);
    /**
     * Keeps one float under "version"; delVersion clears the whole file, so getVersion returns 0.0
     * afterwards.
     */
    private SharedPreferences versionSkip = context.getSharedPreferences("versionSkip", Context.MODE_PRIVATE);

    /**
     * Used only by GetUserTask to send the user lookup request.
     */
    private NyzjApi nyzjApi = new NyzjApi();

    public UtilTool() {
    }

    /**
     * 检查网络状态
     *
     * @return true 连接正常　false网络未连接
     */
    public boolean checkNetWork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network; the null check below
        // turns that into false instead of an exception.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null && info.isAvailable());
    }

    public void toast(String string) {
        // Toast.makeText needs a thread with a Looper, so call this from the main thread, not from
        // a background task.
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }


    /**
     * 将日期字符串规范为yyyy-MM-dd格式，解析失败时原样返回
     */
    public String dealDate(String string) {
        // Parsing and formatting use the same pattern, so a valid input comes back zero-padded:
        // "2018-3-5" becomes "2018-03-05".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String result = string;
        try {
            // parse reads only a leading match and is lenient by default, so "2018-3-5 10:00"
            // yields "2018-03-05" and "2018-13-01" rolls over to "2019-01-01"; input with no
            // leading date throws ParseException and the original string is kept.
            Date strtodate = formatter.parse(string);
            result = formatter.format(strtodate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    //获取本地存储的json转换为pageBeans
    public List<pageBean> getPages() {
        List<pageBean> beanList = new ArrayList<>();
        // The text "null" marks an absent key and skips parsing; an empty string, which storeData
        // writes for an empty list, passes this test but fails in the JSONArray constructor, which
        // also ends in an empty list.
        String str = dataStore.getString("pages", "null");
        Log.d("getpages", str);
        if(!str.equals("null"))
        {
            try {
                JSONArray jsonArray = new JSONArray(str);

                for (int i=0;i<jsonArray.length();i++)
                {
                    pageBean bean = new pageBean();
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Keys must match what pageBeanToJson writes, including the capitalised "Id".
                    bean.pageId = object.getInt("Id");
                    bean.title = object.getString("title");
                    bean.views = object.getInt("views");
                    bean.comments = object.getInt("comments");
                    bean.imgs = object.getString("imgs");
                    bean.type = object.getInt("type");
                    bean.createdTime = object.getString("createdTime");

                    beanList.add(bean);
                }


            } catch (JSONException e) {
                // A malformed array or an element missing any of the seven keys ends the loop
                // here; beans parsed before the failure are still returned.
                e.printStackTrace();
                Log.d("getpages",e.toString());
            }
        }
        return beanList;
    }

    /**
     * Overwrites the carousel text under "rollview" without validating it; true means the edit ran
     * without throwing.
     */
    public boolean storePic(String string) {
        boolean result;
        try {
            SharedPreferences.Editor editor = dataStore.edit();
            editor.putString("rollview", string);
            // commit writes to disk synchronously on the calling thread before returning.
            editor.commit();
            Log.i("rollview", string);
            result = true;

        } catch (Exception es) {
            Log.i("rollview", es.toString());
            result = false;
        }
        return result;
    }

    /**
     * 从持久化数据中取轮播图信息
     */
    public String getStorePic() {
        // Returns the stored text as is, or "null" when nothing is stored; the JSONObject parse
        // below only logs and does not change the result.
        String pages = dataStore.getString("rollview", "null");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(pages);
        } catch (Exception ea) {
            Log.d("jsonExcetion", ea.toString());
        }
        return pages;
    }
    //存储字体
    public boolean sotreTextSize(String size) {
        boolean result;
        try {
            SharedPreferences.Editor editor = sizePrefer.edit();
            editor.putString("size", size);
            editor.commit();

            Log.i("storeData", size);
            result = true;
        } catch (Exception es) {
            Log.i("storeData", es.toString());
            result = false;
        }
        return result;
    }
    //存储版本记录
    public void saveVersion(float version){
        try {
            SharedPreferences.Editor editor = versionSkip.edit();
            editor.putFloat("version", version);
            editor.commit();
            Log.i("storeZoom", version + "");

        } catch (Exception es) {
            Log.i("storeData", es.toString());
        }
    }
    //获取版本记录
    public float getVersion(){
        // 0.0f is returned when no version has been saved or after delVersion.
        return versionSkip.getFloat("version", 0.0f);
    }
    //清除版本记录
    public void delVersion(){
        try {
            SharedPreferences.Editor editor = versionSkip.edit();
            // clear removes every key in the versionSkip file, not only "version".
            editor.clear();
            editor.commit();
            Log.i("storeZoom", "clear version");

        } catch (Exception es) {
            Log.i("storeData", es.toString());
        }
    }

    //获取字体
    public String getTextSize() {
        return sizePrefer.getString("size", "2");
    }

    /**
     * No range check is done, so any int is stored and gooleZoomGet returns it unchanged.
     */
    public void googleZoomStore(int zoom) {
        try {
            SharedPreferences.Editor editor = googleMapZoom.edit();
            editor.putInt("googlezoom", zoom);
            editor.commit();
            Log.i("storeZoom", zoom + "");

        } catch (Exception es) {
            Log.i("storeData", es.toString());
        }
    }

    public int gooleZoomGet() {
        return googleMapZoom.getInt("googlezoom", 15);
    }

    /**
     * Same pattern as googleZoomStore but in the separate tiandiMapZoom file, so the two zoom
     * levels never overwrite each other.
     */
    public void tiandiZoomStore(int zoom) {
        try {
            SharedPreferences.Editor editor = tiandiMapZoom.edit();
            editor.putInt("tiandizoom", zoom);
            editor.commit();
            Log.i("storeZoom", zoom + "");

        } catch (Exception es) {
            Log.i("storeData", es.toString());
        }
    }

    public int tiandiZoomGet() {
        return tiandiMapZoom.getInt("tiandizoom", 15);
    }

    public int getPush() {
        // Returns 1 until storePush writes "notice".
        return messPrefer.getInt("notice", 1);
    }

    public int getMess() {
        return messPrefer.getInt("message", 0);
    }

    /**
     * Shares messPrefer with storePush but writes the separate "message" key; returns false only
     * when building or committing the edit throws.
     */
    public boolean storeMess(int state) {
        boolean result = true;
        try {
            SharedPreferences.Editor editor = messPrefer.edit();
            editor.putInt("message", state);
            editor.commit();

        } catch (Exception es) {
            Log.i("storeData", es.toString());
            result = false;
        }
        return result;
    }

    /**
     * Each field is null when its key was never stored; because putString with a null value
     * removes the key, a null field saved through storeWeather also reads back as null.
     */
    public WeatherBean getWeatherBean() {
        WeatherBean bean = new WeatherBean();
        bean.tittle = weatherPrefer.getString("tittle", null);
        bean.location = weatherPrefer.getString("location", null);
        bean.temp = weatherPrefer.getString("temp", null);
        bean.weather = weatherPrefer.getString("weather", null);
        bean.wind = weatherPrefer.getString("wind", null);
        bean.updateTime = weatherPrefer.getString("updateTime", null);
        bean.weather_to = weatherPrefer.getString("weather_to", null);
        bean.temp_to = weatherPrefer.getString("temp_to", null);
        return bean;
    }

    /**
     * 存储天气信息
     */
    public void storeWeather(WeatherBean weatherBean) {
        // All eight fields go through one editor and one commit, so they are applied together; a
        // null weatherBean throws inside the try and is only logged.
        try {
            SharedPreferences.Editor editor = weatherPrefer.edit();
            editor.putString("tittle", weatherBean.tittle);
            editor.putString("location", weatherBean.location);
            editor.putString("temp", weatherBean.temp);
            editor.putString("weather", weatherBean.weather);
            editor.putString("wind", weatherBean.wind);
            editor.putString("updateTime", weatherBean.updateTime);
            editor.putString("weather_to", weatherBean.weather_to);
            editor.putString("temp_to", weatherBean.temp_to);
            editor.commit();
            Log.i("storeData", "weather");

        } catch (Exception es) {
            Log.i("storeData", es.toString());

        }

    }

    /**
     * Returns a bean whose fields are null when no city was stored, so check the fields, not the
     * bean; the bean is null only if reading throws, for example when a key holds a non-string
     * value and getString raises ClassCastException.
     */
    public CityBean getCityBean() {
        CityBean bean = null;
        try {
            bean = new CityBean();
            bean.id = cityPrefer.getString("id", null);
            bean.name = cityPrefer.getString("name", null);
            bean.name_en = cityPrefer.getString("name_en", null);
            bean.name_py = cityPrefer.getString("name_py", null);
            bean.province = cityPrefer.getString("province", null);
            bean.weathercnid = cityPrefer.getString("weathercnid", null);
        } catch (Exception es) {
            bean = null;
        }
        return bean;
    }

    /**
     * 存储城市信息
     */
    public void storeCity(CityBean cityBean) {
        // A null cityBean throws inside the try and is only logged, which leaves the stored city
        // unchanged.
        try {
            SharedPreferences.Editor editor = cityPrefer.edit();
            editor.putString("id", cityBean.id);
            editor.putString("name", cityBean.name);
            editor.putString("name_en", cityBean.name_en);
            editor.putString("name_py", cityBean.name_py);
            editor.putString("province", cityBean.province);
            editor.putString("weathercnid", cityBean.weathercnid);

            editor.commit();

        } catch (Exception es) {
            Log.i("storeData", es.toString());

        }

    }

    /**
     * Writes "notice", which getPush reads back; returns false only when the edit throws.
     */
    public boolean storePush(int state) {
        boolean result = true;
        try {
            SharedPreferences.Editor editor = messPrefer.edit();
            editor.putInt("notice", state);
            editor.commit();

        } catch (Exception es) {
            Log.i("storeData", es.toString());
            result = false;
        }
        return result;
    }

    /**
     * 存储页面信息 string数据
     */
    public boolean storePage(String pages) {
        boolean result;
        try {

            SharedPreferences.Editor editor = dataStore.edit();
            editor.putString("pages", pages);
            editor.commit();
            Log.i("storeData", pages);
            result = true;
        } catch (Exception es) {
            Log.i("storeData", es.toString());
            result = false;
        }
        return result;
    }

    public String getStore() {
        // Returns the raw "pages" text, or "null" when absent; the parse attempt below only logs
        // and does not affect the returned value.
        String pages = dataStore.getString("pages", "null");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(pages);
        } catch (Exception ea) {
            Log.d("jsonExcetion", ea.toString());
        }
        return pages;
    }

    /**
     * 持久化本地数据 页面信息
     */
    public boolean storeData(List<pageBean> beans) {
        // Serialises through pageBeansToString, so an empty list stores an empty string, which
        // getPages turns into an empty list; a null list throws inside the try and returns false.
        boolean result;
        try {
            String databeans = pageBeansToString(beans);
            Log.i("stroeData", databeans);
            SharedPreferences.Editor editor = dataStore.edit();
            editor.putString("pages", databeans);
            editor.commit();

            Log.i("storeData", "success");
            result = true;
        } catch (Exception es) {
            Log.i("storeData", es.toString());
            result = false;
        }
        return result;
    }

    /**
     * 持久化本地数据 中转方法 将pageBean列表转换为json String格式
     */
    public String pageBeansToString(List<pageBean> list) {
        // Joins the element strings with commas and wraps them in brackets, so two beans give
        // "[{...},{...}]"; an empty list returns "" rather than "[]".
        Log.d("listSize", list.size() + "");
        String result = "";
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String string = pageBeanToJson(list.get(i));
                if (i == 0) {
                    result = string;
                } else {
                    result = result + "," + string;
                }
            }
            result = "[" + result + "]";
        }

        return result;
    }

    /**
     * 持久化本地数据 中转方法 将pageBean转换为json String格式
     */
    public String pageBeanToJson(pageBean bean) {
        // Escapes each slash in imgs as \/ and writes that back into the passed bean, so the
        // caller's object is changed; empty or "null" imgs are left as they are, and a null imgs
        // throws NullPointerException.
        if (!(bean.imgs.equals("") || bean.imgs.equals("null"))) {
            bean.imgs = bean.imgs.replace("/", "\\/");
        }
        // title and createdTime go through JSONObject.quote, which adds the quotes and escapes
        // special characters; imgs is wrapped in quotes directly, and the numeric fields are
        // written unquoted.
        String result = "{\"Id\":" + bean.pageId + ",\"title\":" + JSONObject.quote(bean.title) + "" +
                ",\"views\":" + bean.views + ",\"comments\":" +
                bean.comments + ",\"imgs\":\"" + bean.imgs + "\"," +
                "\"type\":" + bean.type +
                ",\"createdTime\":" + JSONObject.quote(bean.createdTime) + "}";

        return result;
    }

    /**
     * 从持久化数据中取用户信息，未存储用户名时返回null
     */
    public UserBean getUser() {
        // userId is read before the username check, but the whole bean is dropped when username is
        // empty, so a stored userId alone still yields null.
        UserBean bean = new UserBean();
        bean.userId = userPrefer.getString("userId", "");
        bean.username = userPrefer.getString("username", "");
        if (bean.username.equals("")) {
            bean = null;
        } else {
            bean.password = userPrefer.getString("password", "");
            bean.nickname = userPrefer.getString("nickname", "");
            // weiwang defaults to 0 when absent, which choseLevel maps to level1.
            bean.weiwang = userPrefer.getInt("weiwang", 0);
            bean.portrait = userPrefer.getString("portrait", "");
            bean.token = userPrefer.getString("token", "");
            bean.receiver = userPrefer.getString("receiver", "");
            bean.address = userPrefer.getString("address", "");
        }
        return bean;
    }

    /**
     * 截取字符串给出缩略信息
     *
     * @param str 源字符串
     * @param num 截取的长度
     */
    public String cutStr(String str, int num) {
        // A num of zero or less falls back to 40 characters. With num 10, a 25-character string
        // becomes its first 10 characters plus six dots; a string no longer than the limit comes
        // back unchanged.
        String result = str;
        if (num <= 0) {
            if (str.length() > 40) {
                result = str.substring(0, 40) + "......";
            }
        } else {
            if (str.length() > num) {
                result = str.substring(0, num) + "......";
            }
        }
        return result;
    }

    public String cutStr(String str) {
        // Same result as cutStr(str, 0): strings over 40 characters are cut to 40 and get six
        // dots; a null str throws.
        String result = str;
        if (str.length() > 40) {
            result = str.substring(0, 40) + "......";
        }
        return result;
    }

    /**
     * 获取当前系统时间
     */
    public String getTime() {
        // A new formatter is created on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        return sDateFormat.format(new Date());
    }

    //根据威望值获取等级图标
    public int choseLevel(int weiwang) {
        // The ranges do not overlap, so at most one of the later tests assigns; values below 50,
        // negatives included, keep level1. For example 149 gives level2, 150 gives level3, and
        // 10000 or more gives the drawable named level.
        int res = R.drawable.level1;
        if (weiwang < 50) {
            res = R.drawable.level1;
        }
        if (weiwang >= 50 && weiwang < 150) {
            res = R.drawable.level2;
        }
        if (weiwang >= 150 && weiwang < 400) {
            res = R.drawable.level3;
        }
        if (weiwang >= 400 && weiwang < 1000) {
            res = R.drawable.level4;
        }
        if (weiwang >= 1000 && weiwang < 2000) {
            res = R.drawable.level5;
        }
        if (weiwang >= 2000 && weiwang < 4000) {
            res = R.drawable.level6;
        }
        if (weiwang >= 4000 && weiwang < 6000) {
            res = R.drawable.level7;
        }
        if (weiwang >= 6000 && weiwang < 8000) {
            res = R.drawable.level8;
        }
        if (weiwang >= 8000 && weiwang < 10000) {
            res = R.drawable.level9;
        }
        if (weiwang >= 10000) {
            res = R.drawable.level;
        }
        return res;
    }

    /**
     * 通过网络接口异步获取用户信息并更新本地数据
     */
    public void updateUser(String id, String pass) {
        // AsyncTask takes varargs, so id and password travel as a two-element array that
        // doInBackground reads by index.
        String[] strings = new String[2];
        strings[0] = id;
        strings[1] = pass;
        GetUserTask getUserTask = new GetUserTask();
        // Returns at once; the stored user is replaced only later, when onPostExecute succeeds, so
        // getUser called right after this still returns the old data.
        getUserTask.execute(strings);

    }

    public void storeUser(String userId, String username, String password, String nickname, int weiwang, String portrait,
                          String phone, String token, String receiver, String address) {
        // All ten values go into one editor and a single commit; phone is written here although
        // getUser does not read it.
        SharedPreferences.Editor editor = userPrefer.edit();
        editor.putString("userId", userId);
        editor.putString("username", username);
        editor.putString("password", password);
        editor.putString("nickname", nickname);
        editor.putInt("weiwang", weiwang);
        editor.putString("portrait", portrait);
        editor.putString("phone", phone);
        editor.putString("token", token);
        editor.putString("receiver", receiver);
        editor.putString("address", address);
        editor.commit();
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2px(float dpValue) {
        final float scale = MainApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 15dp gives
        // 22.5 + 0.5 = 23px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(float pxValue) {
        final float scale = MainApplication.getContext().getResources().getDisplayMetrics().density;
        // The same rounding in reverse: at density 2.0, 45px gives 22.5 + 0.5 = 23dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public int getWeatherPic(String weatherType) {
        //默认使用晴天图片
        List<Integer> weatherIconList = new ArrayList<>();
        // Tests run top to bottom and the first match decides; only "晴" must match exactly, the
        // rest match as substrings. For "小雨转多云" the 多云 test comes first, so the cloudy icon is
        // returned; unmatched text falls back to the sun icon, and a null type throws.
        if (weatherType.equals("晴")) {
            weatherIconList.add(R.drawable.sun);
        } else if (weatherType.contains("多云")) {
            weatherIconList.add(R.drawable.cloudy);
        } else if (weatherType.contains("阴")) {
            weatherIconList.add(R.drawable.overcast);
        } else if (weatherType.contains("阵雨")) {
            weatherIconList.add(R.drawable.shower);
        } else if (weatherType.contains("雷阵雨")) {
            weatherIconList.add(R.drawable.thundershower);
        } else if (weatherType.contains("雨夹雪")) {
            weatherIconList.add(R.drawable.sleet);
        } else if (weatherType.contains("小雨")) {
            weatherIconList.add(R.drawable.light_rain);
        } else if (weatherType.contains("中雨")) {
            weatherIconList.add(R.drawable.middle_rain);
        } else if (weatherType.contains("大雨")) {
            weatherIconList.add(R.drawable.heavy_rain);
        } else if (weatherType.contains("暴雨")) {
            weatherIconList.add(R.drawable.rainstorm);
        } else if (weatherType.contains("大暴雨")) {
            weatherIconList.add(R.drawable.downpour);
        } else if (weatherType.contains("特大暴雨")) {
            weatherIconList.add(R.drawable.downpour);
        } else if (weatherType.contains("阵雪")) {
            weatherIconList.add(R.drawable.snow_shower);
        } else if (weatherType.contains("小雪")) {
            weatherIconList.add(R.drawable.little_snow);
        } else if (weatherType.contains("中雪")) {
            weatherIconList.add(R.drawable.middle_snow);
        } else if (weatherType.contains("大雪")) {
            weatherIconList.add(R.drawable.heavy_snow);
        } else if (weatherType.contains("暴雪")) {
            weatherIconList.add(R.drawable.snowfall);
        } else if (weatherType.contains("大暴雪")) {
            weatherIconList.add(R.drawable.snowfall);
        } else if (weatherType.contains("特大暴雪")) {
            weatherIconList.add(R.drawable.snowfall);
        } else if (weatherType.contains("冻雨")) {
            weatherIconList.add(R.drawable.middle_rain);
        } else if (weatherType.contains("尘")) {
            weatherIconList.add(R.drawable.sand_storm);
        } else if (weatherType.contains("沙")) {
            weatherIconList.add(R.drawable.sand_storm);
        } else if (weatherType.contains("沙尘暴")) {
            weatherIconList.add(R.drawable.sand_storm);
        } else if (weatherType.contains("雾霾")) {
            weatherIconList.add(R.drawable.haze);
        } else if (weatherType.contains("霾")) {
            weatherIconList.add(R.drawable.haze);
        } else if (weatherType.contains("龙卷风")) {
            weatherIconList.add(R.drawable.tornado);
        } else if (weatherType.contains("飑")) {
            weatherIconList.add(R.drawable.rainstorm);
        } else if (weatherType.contains("雾")) {
            weatherIconList.add(R.drawable.fog);
        } else {
            weatherIconList.add(R.drawable.sun);
        }

        // Every branch adds exactly one entry, so this returns that single entry.
        return weatherIconList.get(weatherIconList.size() - 1);
    }

    public int getWeatherBg(String weatherType) {
        //默认使用晴天图片
        List<Integer> weatherIconList = new ArrayList<>();
        // Same test order as getWeatherPic, but several conditions share one background; for
        // example both 多云 and 阴 give cloudy_bg, and unmatched text gives sun_bg.
        if (weatherType.equals("晴")) {
            weatherIconList.add(R.drawable.sun_bg);
        } else if (weatherType.contains("多云")) {
            weatherIconList.add(R.drawable.cloudy_bg);
        } else if (weatherType.contains("阴")) {
            weatherIconList.add(R.drawable.cloudy_bg);
        } else if (weatherType.contains("阵雨")) {
            weatherIconList.add(R.drawable.rain_bg);
        } else if (weatherType.contains("雷阵雨")) {
            weatherIconList.add(R.drawable.rain_bg);
        } else if (weatherType.contains("雨夹雪")) {
            weatherIconList.add(R.drawable.rain_bg);
        } else if (weatherType.contains("小雨")) {
            weatherIconList.add(R.drawable.rain_bg);
        } else if (weatherType.contains("中雨")) {
            weatherIconList.add(R.drawable.heavyrain_bg);
        } else if (weatherType.contains("大雨")) {
            weatherIconList.add(R.drawable.heavyrain_bg);
        } else if (weatherType.contains("暴雨")) {
            weatherIconList.add(R.drawable.heavyrain_bg);
        } else if (weatherType.contains("大暴雨")) {
            weatherIconList.add(R.drawable.heavyrain_bg);
        } else if (weatherType.contains("特大暴雨")) {
            weatherIconList.add(R.drawable.heavyrain_bg);
        } else if (weatherType.contains("阵雪")) {
            weatherIconList.add(R.drawable.snow_bg);
        } else if (weatherType.contains("小雪")) {
            weatherIconList.add(R.drawable.snow_bg);
        } else if (weatherType.contains("中雪")) {
            weatherIconList.add(R.drawable.snowfall_bg);
        } else if (weatherType.contains("大雪")) {
            weatherIconList.add(R.drawable.snowfall_bg);
        } else if (weatherType.contains("暴雪")) {
            weatherIconList.add(R.drawable.snowfall_bg);
        } else if (weatherType.contains("大暴雪")) {
            weatherIconList.add(R.drawable.snowfall_bg);
        } else if (weatherType.contains("特大暴雪")) {
            weatherIconList.add(R.drawable.snowfall_bg);
        } else if (weatherType.contains("冻雨")) {
            weatherIconList.add(R.drawable.rain_bg);
        } else if (weatherType.contains("尘")) {
            weatherIconList.add(R.drawable.haze_bg);
        } else if (weatherType.contains("沙")) {
            weatherIconList.add(R.drawable.haze_bg);
        } else if (weatherType.contains("沙尘暴")) {
            weatherIconList.add(R.drawable.haze_bg);
        } else if (weatherType.contains("雾霾")) {
            weatherIconList.add(R.drawable.haze_bg);
        } else if (weatherType.contains("霾")) {
            weatherIconList.add(R.drawable.haze_bg);
        } else if (weatherType.contains("龙卷风")) {
            weatherIconList.add(R.drawable.heavyrain_bg);
        } else if (weatherType.contains("飑")) {
            weatherIconList.add(R.drawable.heavyrain_bg);
        } else if (weatherType.contains("雾")) {
            weatherIconList.add(R.drawable.haze_bg);
        } else {
            weatherIconList.add(R.drawable.sun_bg);
        }

        return weatherIconList.get(weatherIconList.size() - 1);
    }

    //异步获取用户信息
    class GetUserTask extends AsyncTask<String, Void, String> {
        /**
         * Runs on the main thread with the text doInBackground returned. Only a response whose
         * "message" equals "sucess" is stored, using the first object of "data"; all ten fields
         * are read before storeUser is called, so a missing key throws, is logged, and nothing is
         * written.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("post", "user info response received");
            try {
                JSONObject jsonObject = new JSONObject(s);
                String status = jsonObject.getString("message");
                if (status.equals("sucess")) {
                    String userId;
                    String username;
                    String nickname;
                    String password;
                    String phone;
                    String portrait;
                    String token;
                    String receiver;
                    String address;
                    int weiwang;

                    JSONObject jsonObject1 = jsonObject.getJSONArray("data").getJSONObject(0);
                    userId = jsonObject1.getString("Id");
                    username = jsonObject1.getString("username");
                    password = jsonObject1.getString("password");
                    phone = jsonObject1.getString("phone");
                    nickname = jsonObject1.getString("nickname");
                    weiwang = jsonObject1.getInt("weiwang");
                    portrait = jsonObject1.getString("portrait");
                    token = jsonObject1.getString("token");
                    receiver = jsonObject1.getString("receiver");
                    address = jsonObject1.getString("address");
                    storeUser(userId, username, password, nickname, weiwang, portrait, phone, token, receiver, address);

                }
            } catch (Exception ex) {
                Log.d("jsonException", ex.toString());
            }

        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; both values are URL-encoded before being joined into
            // the name=...&password=... body, so an & or = inside them cannot split the fields.
            String name = params[0];
            String pass = params[1];
            String content = "name=" + encodeFormValue(name) + "&" + "password=" + encodeFormValue(pass);
            String php = "getUserByPost.php";
            // The returned text is passed to onPostExecute.
            return nyzjApi.getInfoByPost(php, content);
        }
    }

    private static String encodeFormValue(String value) {
        try {
            // String.valueOf turns a null value into the text "null" before encoding, and spaces
            // become +; UTF-8 is always supported, so the IllegalStateException path is not
            // expected to run.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
