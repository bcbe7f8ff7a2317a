/*
 * Helper for a GPS tracking app that turns device records into GpsBean lists, keeps a JSON device
 * list and a fence record in the private preferences file "gpsinfo", formats and compares date
 * strings, and does map math. addGps and addGpsFromWeb write the "gpslist" text that
 * getGpsBeanListFromPre reads back, and transToJson and transToArrayStr build that text with the
 * key names the reader expects. In that store the literal string "null" stands for "nothing stored
 * yet". Distances come from a haversine formula, and zoom levels for Baidu and Google maps are
 * picked from a distance. Coordinates are converted between WGS84, GCJ-02 and BD09, either through
 * Baidu's CoordinateConverter or through closed-form formulas.
 */
package com.telmefen.nyzj.GPS;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.telmefen.nyzj.React.MainApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//辅助工具
public class GpsTool {
    /**
     * Earth radius in kilometres; getDistance multiplies by it and then by 1000 to return metres.
     */
    private static double EARTH_RADIUS = 6378.137;
    /**
     * Scaled pi used only by the BD09 to GCJ-02 formula in bd09_To_Gcj02_new.
     */
    public static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
    public static double pi = 3.1415926535897932384626;
    /**
     * a and ee are the ellipsoid values gps84_To_Gcj02 uses to turn its offsets into degrees.
     */
    public static double a = 6378245.0;  // 长半轴
    public static double ee = 0.00669342162296594323;  // 偏心率平方

    /**
     * Field initializer, so every new GpsTool calls MainApplication.getContext(); that context
     * must already exist before any instance is created.
     */
    private SharedPreferences preferences = MainApplication.getContext().getSharedPreferences("gpsinfo", Context.MODE_PRIVATE);

    /*
         *  JsonArray to GpsBeanList
         *  获取遍历JSONArray中的每个对象，返回GPSbean的列表  List<GpsBean>
         *  通常用于接口解析的json 数据转解析
        */
        public List<GpsBean> getGpsBeanListFromJA(JSONArray jsonArray){
        // A bad element is caught inside the loop, so only that element is skipped and the list
        // can be shorter than the array.
        List<GpsBean> list=new ArrayList<>();
        int count=jsonArray.length();
        Log.d("array",""+count);
        for (int i = 0; i < count; i++) {
            try {
                JSONObject obj=jsonArray.getJSONObject(i);
                GpsBean bean=new GpsBean();
                // The keys read here ("deviecId", "nickname", "userId") differ from those read in
                // getGpsBeanListFromPre ("deviceId", "nickName", "rId"), so each parser only
                // accepts its own source's layout.
                bean.gpsId=obj.getString("gpsId");
                bean.password=obj.getString("password");
                bean.userId=obj.getString("userId");
                bean.deviceId=obj.getString("deviecId");
                bean.nickName=obj.getString("nickname");
                bean.status=obj.getString("status");
                bean.battery=obj.getInt("battery");
                bean.gsm=obj.getInt("gsm");
                bean.gps=obj.getInt("gps");
                bean.type=0; //0 获取的远程的GPS
                list.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }



    /*
    * 返回两个日期之间间隔的 天数
    *
    * */
    public static int getDayGapCount(Date fromDate, Date toDate) {
        // Both dates are cut to local midnight, so only calendar days count: 23:00 on one day to
        // 01:00 on the next gives 1, not 0.
        Calendar from = Calendar.getInstance();
        from.setTime(fromDate);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);

        Calendar to = Calendar.getInstance();
        to.setTime(toDate);
        to.set(Calendar.HOUR_OF_DAY, 0);
        to.set(Calendar.MINUTE, 0);
        to.set(Calendar.SECOND, 0);
        to.set(Calendar.MILLISECOND, 0);

        // Milliseconds divided by 86,400,000 and truncated to int; the result is negative when
        // toDate is before fromDate.
        return (int) ((to.getTime().getTime() - from.getTime().getTime()) / (1000 * 60 * 60 * 24));
    }

    /*
    * 时间为 yyyy-MM-dd HH:mm:ss 的时间换算，加减hour，解析失败返回null
    *
    * */
        public String addHours(String GPSDate,int gpsgapt) {
        String tiemnew=GPSDate;
        Calendar calendar = Calendar.getInstance();
        // The same pattern parses the input and formats the output, so the result keeps the
        // input's layout.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
              Date date= df.parse(GPSDate);
              calendar.setTime(date);
              // A negative gpsgapt subtracts hours; 23:30:00 plus 2 rolls over to 01:30:00 on the
              // following day.
              calendar.add(Calendar.HOUR, gpsgapt);
              date=calendar.getTime();
              Log.i("date",date.toString());
              tiemnew=df.format(date); //最终的变形时间格式
        }catch (ParseException e){
            e.printStackTrace();
            // Parse failure gives null rather than the unchanged input, so callers must check for
            // null.
            tiemnew=null;
       }
        return tiemnew;
   }

    /*
    * 获取本地存储的json数据中的gps列表 List<GpsBean>
    *
    * */
    public  List<GpsBean> getGpsBeanListFromPre(){
        // The default "null" string marks a missing list; an empty or missing key gives an empty
        // result list.
        String content=preferences.getString("gpslist","null");
        List<GpsBean> mlist=new ArrayList<>();
        if (!content.equals("null")){
            // The try wraps the whole loop, so the first bad element ends parsing and only the
            // beans read before it are returned.
            try {
                JSONArray rootArray=new JSONArray(content);
                for (int i=0;i<rootArray.length();i++){
                    JSONObject obj=rootArray.getJSONObject(i);
                    GpsBean bean=new GpsBean();
                    bean.gpsId=obj.getString("gpsId");
                    bean.password=obj.getString("password");
                    bean.userId=obj.getString("rId");  //rid为 userId
                    bean.deviceId=obj.getString("deviceId");
                    bean.nickName=obj.getString("nickName");
                    bean.status=obj.getString("status");
                    bean.battery=obj.getInt("battery");
                    bean.gsm=obj.getInt("gsm");
                    bean.gps=obj.getInt("gps");
                    bean.type=0;
                    mlist.add(bean);
               }
            }catch (Exception e){
                Log.i("jsonException-gps",e.toString());
            }
        }
        return mlist;
    }

    /*
    * 向本地存储的gps列表添加一个GPS，已存在或解析失败返回false
    *
    * */
    public  boolean addGps(String str){
        // Reads the current list; "null" means no list has been stored yet.
        String content=preferences.getString("gpslist","null");
        boolean f=true;
        SharedPreferences.Editor editor = preferences.edit();
        if (content.equals("null"))
        {
            // On first insert str is wrapped in brackets and stored without being parsed, so this
            // branch returns true even for text that is not JSON and does no duplicate check.
            String gpslist="["+str+"]";
            Log.i("gpslist","stroe "+gpslist);
            editor.putString("gpslist",gpslist);
            editor.commit();
            }else{
            try {
                JSONArray array=new JSONArray(content);
                JSONObject obj=new JSONObject(str);
                String gpsid=obj.getString("gpsId");
                for(int i=0;i<array.length();i++){
                    JSONObject temp=array.getJSONObject(i);
                    String idtemp=temp.getString("gpsId");
                    // Entries are matched by gpsId only; a match returns false and nothing is
                    // written.
                    if (gpsid.equals(idtemp)){
                        //存在
                        f = false;
                        return f;
                    }
                }
                array.put(obj);
                editor.putString("gpslist",array.toString());
                editor.commit();
            }catch (Exception ex){
                f = false;
                Log.d("jsonException",ex.toString());
            }
        }
        return f;
    }

    /*
    * id 长度至少为2且不以51开头时为新GPS，返回true，否则返回false
    *
    * */
    public boolean checkIsNew(String id){
        // "5123" and "5" give false, "6123" gives true; a null id throws from length().
        boolean isNew=false;
        int ll=id.length();
        if (ll>=2){
            if (!id.substring(0,2).equals("51")){
                isNew=true;
            }
        }
        return isNew;
      }

    //存储获取到的web上的GPS列表，围栏数据未存储时一并存储
    public  boolean addGpsFromWeb(String str,String fenceStr){
        String content=preferences.getString("gpslist","null");
        // The fence is written only when none is stored yet, and it is committed before the list
        // is handled, so it stays even if adding the GPS then fails.
        String fencestr=preferences.getString("fence","null");
        boolean f=true;
        SharedPreferences.Editor editor = preferences.edit();
        if (fencestr.equals("null")){
            editor.putString("fence",fenceStr);
            editor.commit();
        }

        if (content.equals("null"))
        {
            // With no list stored, str is saved as given, unlike addGps which wraps it in
            // brackets, so here it must already be the full array text.
            editor.putString("gpslist",str);
            Log.i("gpslist","in "+str);
            editor.commit();
        }else{
            try {
                JSONArray array=new JSONArray(content);
                // With a list already stored, str is parsed as a single object, so array text
                // passed here fails and the method returns false.
                JSONObject obj=new JSONObject(str);
                String gpsid=obj.getString("gpsId");
                for(int i=0;i<array.length();i++){
                    JSONObject temp=array.getJSONObject(i);
                    String idtemp=temp.getString("gpsId");
                    if (gpsid.equals(idtemp)){
                        //存在
                        f = false;
                        return f;
                    }
                }
                array.put(obj);
                editor.putString("gpslist",array.toString());
                editor.commit();
            }catch (Exception ex){
                f = false;
                Log.d("jsonException",ex.toString());
            }
        }
        return f;
    }


        /*
             * Date Format
             *
            */
        public static String getDateStr(Date d, String format){
          //默认 "yyyy-MM-dd HH:mm:ss"
            if(format==null || format.isEmpty()) format="yyyy-MM-dd HH:mm:ss";
            // A new formatter in the default locale is built on each call, so none is shared
            // between calls; an invalid pattern throws IllegalArgumentException.
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            return formatter.format(d);
        }

        /**
         * Keys are left unquoted and the numbers are written bare; org.json's parser accepts
         * unquoted keys, and the numbers read back through getInt.
         */
        public String transToJson(GpsBean bean){
            // The text values go in quoted, so a password such as "012345" or a long id is read
            // back as the same string and not as a number. The key "rId" is what
            // getGpsBeanListFromPre reads back as userId.
            return "{gpsId:"+JSONObject.quote(bean.gpsId)
                    +",password:"+JSONObject.quote(bean.password)
                    +",rId:"+JSONObject.quote(bean.userId)
                    +",deviceId:"+JSONObject.quote(bean.deviceId)
                    +",nickName:"+JSONObject.quote(bean.nickName)
                    +",status:"+JSONObject.quote(bean.status)
                    +",battery:"+bean.battery
                    +",gsm:"+bean.gsm
                    +",gps:"+bean.gps
                    +"}";
        }

    /**
     * Converts all but the last addnum beans: five beans with addnum 2 give the first three;
     * addnum must be zero or more, since a negative value makes list.get run past the end.
     */
    public String transToArrayStr(List<GpsBean> list,int addnum){
        JSONArray jsonArray=new JSONArray();
        if (list.size()>addnum){
            for(int i=0;i<list.size()-addnum;i++){
                String str= transToJson(list.get(i));
                try {
                    // Each bean's text is parsed back into a JSONObject so the array is rendered
                    // with org.json's quoting; a bean that fails to parse is skipped.
                    JSONObject jsonObject=new JSONObject(str);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
               }
            }
            if (jsonArray.length()>0)
                return jsonArray.toString();
        }
        // When nothing is converted, the string "null" is returned, which is the same sentinel the
        // preference readers treat as "no list".
        return "null";
    }



    /*
     * 地图计算相关
     *
    */

    /***
     * 传递两个point的经纬度，返回两个点之间的距离
     *
     * 计算两点之间真实距离
     *
     * @return 米
     * lat - 纬度 lng 经度
     */

    private static double rad(double d) {
        // Degrees to radians.
        return d * Math.PI / 180.0;
    }

    public static double getDistance(double lat1, double lng1, double lat2,
                                     double lng2) {
        double radLat1 = rad(lat1);
        Log.i("dis radLat1",""+radLat1);
        double radLat2 = rad(lat2);
        Log.i("dis radLat2",""+radLat2);
        // Local a and b are the latitude and longitude differences in radians and shadow the
        // static field a.
        double a = radLat1 - radLat2;
        Log.i("dis a",""+a);
        double b = rad(lng1) - rad(lng2);
        Log.i("dis b",""+b);
        // Haversine central angle in radians; each step above and below is also logged at info
        // level.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        Log.i("dis s",""+s);
        s = s * EARTH_RADIUS;
        // Rounded to four decimals of a kilometre, which is 0.1 m; points 0.01 degree of latitude
        // apart give 1.11319 km, then 1.1132, then about 1113.2 m.
        s = Math.round(s * 10000) / 10000.0;
        s=s*1000;
        return s;
    }

    public static String getDisStr(LatLng des1,LatLng des2){
        String distemp="";
        double dis ;
        dis=getDistance(des1.latitude,des1.longitude,des2.latitude,des2.longitude);
        // Up to 1000 m is shown in 米 (metres), beyond that in 千米 (kilometres): 1113.2 m becomes
        // "1.1千米".
        if (dis<=1000){
             distemp=dealDecimal(""+dis)+"米";
        }else {
            dis=dis/1000;
            distemp=dealDecimal(""+dis)+"千米";
        }
        return distemp;
    }

    /**
     * Cuts to one decimal by text, with no rounding: "3.99" becomes "3.9", "850" stays "850"; a
     * double's text in exponent form is cut the same way.
     */
    public static String dealDecimal(String number){
        String result=number;
        String[] str=number.split("\\.");
        if (str.length>1){
            if (str[1].length()>=1){
                result=str[0]+"."+str[1].substring(0,1);
            }
        }
        return result;
    }

    //围栏数据存储
    public void storeFence(int radiusk,double lat0,double lng0){
        SharedPreferences.Editor editor = preferences.edit();
        // Overwrites any stored fence unconditionally, unlike addGpsFromWeb, which only fills an
        // empty slot; keys are unquoted, with radius as an int.
        String fencestr="{radius:"+radiusk+",lat:"+lat0+",lng:"+lng0+"}";
        editor.putString("fence",fencestr);
        editor.commit();
    }

/*
* 比较两个时间大小
* true  后面的大  false  前面的大
* */

public static Boolean isLargeDate(String date1, String date2, String time1, String time2){
    boolean f=false;
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // Date and time are joined with a space to match the "yyyy-MM-dd HH:mm:ss" pattern.
    String level1=date1+" "+time1;
    String level2=date2+" "+time2;
    try {
        Date dt1=df.parse(level1);
        Date dt2=df.parse(level2);
        // True only when the second moment is strictly later; equal moments give false.
        if (dt2.getTime()>dt1.getTime()){
            f=true;
        }
    }catch (ParseException e){
        // A parse failure also returns false, so false does not tell "first is later" from
        // "unparseable".
        e.printStackTrace();
    }
    return f;
}

    /**
     * Baidu zoom level as a string; each band excludes its lower bound and includes its upper one,
     * so at most one test matches: 1500 gives "16".
     */
    public String getZoom(double dis){
        // The default "18" also covers zero, negative distances and NaN, since every comparison
        // fails for NaN.
        String zoomstr="18";
        if (dis<=800){
            zoomstr="18";
        }
        if ((dis>800)&&(dis<=1000)){
            zoomstr="17";
        }
        if ((dis>1000)&&(dis<=2000)){
            zoomstr="16";
        }
        if ((dis>2000)&&(dis<=5000)){
            zoomstr="15";
        }
        if ((dis>5000)&&(dis<=10000)){
            zoomstr="14";
        }
        if ((dis>10000)&&(dis<=20000)){
            zoomstr="13";
        }
        if ((dis>20000)&&(dis<=40000)){
            zoomstr="12";
        }
        if ((dis>40000)&&(dis<=80000)){
            zoomstr="11";
        }
        if ((dis>80000)&&(dis<=160000)){
            zoomstr="10";
        }
        if ((dis>160000)&&(dis<=320000)){
            zoomstr="9";
        }
        if ((dis>320000)&&(dis<=600000)){
            zoomstr="8";
        }
        if ((dis>600000)&&(dis<=1200000)){
            zoomstr="7";
        }
        if ((dis>1200000)&&(dis<=2400000)){
            zoomstr="6";
        }
        if (dis>2400000){
            zoomstr="5";
        }
        return zoomstr;
    }
    /**
     * WGS84 ---> BD09
     * @param oriegion
     * @return
     */
    public static LatLng transLatLng(LatLng oriegion) {
        //转换后的坐标
        LatLng latLng = new LatLng(0,0);
        CoordinateConverter converter  = new CoordinateConverter();
        // GPS source type means WGS84 input; convert() returns Baidu's BD09 coordinates.
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourceLatLng待转换坐标
        LatLng sourceLatLng = new LatLng(oriegion.latitude,oriegion.longitude);
        converter.coord(sourceLatLng);
        // The LatLng(0,0) placeholder is replaced by the converter result.
        latLng = converter.convert();
        return latLng;
    }

    /**
     * GCJ02 ---> BD09
     * @return
     */
    public static LatLng transLatLngFromGCJ02(LatLng oriegion) {
        //转换后的坐标
        LatLng latLng = new LatLng(0,0);
        CoordinateConverter converter  = new CoordinateConverter();
        // COMMON source type handles the GCJ-02 input named in the javadoc.
        converter.from(CoordinateConverter.CoordType.COMMON);
        // sourceLatLng待转换坐标
        LatLng sourceLatLng = new LatLng(oriegion.latitude,oriegion.longitude);
        converter.coord(sourceLatLng);
        latLng = converter.convert();
        return latLng;
    }

    public static LatLng bd09_To_Gcj02_new(double bd_lat,double bd_lon){
        // Removes BD09's fixed offset before the polar correction.
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;

        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);

        // Both outputs are rounded to six decimals through retain6.
        double tempLon = retain6(z * Math.cos(theta));
        double tempLat = retain6(z * Math.sin(theta));

        // LatLng takes latitude first.
        return new LatLng(tempLat,tempLon);
    }

    public LatLng bd09_To_Google(LatLng latLng){//百度获取转谷歌

        // Here "Google" means GCJ-02 output from bd09_To_Gcj02_new.
        return bd09_To_Gcj02_new(latLng.latitude,latLng.longitude);

    }

    private static double retain6(double num) {
        // Locale.US keeps '.' as the decimal separator so Double.valueOf can parse the text;
        // "%.6f" rounds half-up, so 39.9150004 becomes 39.915.
        String result = String.format(Locale.US,"%.6f",num);

        return Double.valueOf(result);
    }

    public LatLng bd09ToGcj02(LatLng latLng){//百度获取转谷歌 老的 错误方法
        // Unlike bd09_To_Gcj02_new, this path uses pi instead of x_pi and skips retain6, so the
        // two give different results.
        Gps gp=bd09_To_Gcj02(latLng.latitude,latLng.longitude);
        return new LatLng(gp.lat,gp.lon);
    }

    public String dealLatLngToGoogle(List<LatLng> list){
        // Builds the array text by hand as "[ {lat:..,lng:..},... ]" with no comma after the last
        // item; an empty list gives "[  ]".
        String gooStr="[ ";
        for(int i=0;i<list.size();i++){
            LatLng latLngtemp=list.get(i);
            // Each point is converted from BD09 to GCJ-02 before being written.
            LatLng gps=bd09_To_Gcj02_new(latLngtemp.latitude,latLngtemp.longitude);
            if (i==list.size()-1){
                String strtemp="{lat:"+gps.latitude+",lng:"+gps.longitude+"}";
                gooStr+=strtemp;
            }else{
                String strtemp="{lat:"+gps.latitude+",lng:"+gps.longitude+"},";
                gooStr+=strtemp;
            }
        }
        gooStr+=" ]";
        return gooStr;
    }


        /**
         * 84 to 火星坐标系 (GCJ-02) World Geodetic System ==> Mars Geodetic System
         *
         * @param oriegion
         *            坐标
         * @return 谷歌地图坐标
         */

        public static LatLng gps84_To_Gcj02(LatLng oriegion) {
            // Points outside the box are returned as the same object, unconverted.
            if (outOfChina(oriegion.latitude, oriegion.longitude)) {
                return oriegion;// 国外坐标不转换
            } else {
                // Offsets are computed relative to the origin 105E, 35N.
                double dLat = transformLat(oriegion.longitude - 105.0,
                        oriegion.latitude - 35.0);
                double dLon = transformLon(oriegion.longitude - 105.0,
                        oriegion.latitude - 35.0);
                double radLat = oriegion.latitude / 180.0 * pi;
                double magic = Math.sin(radLat);
                magic = 1 - ee * magic * magic;
                double sqrtMagic = Math.sqrt(magic);
                // Divides by the meridian radius of curvature, a(1-ee)/(magic*sqrtMagic), to turn
                // the latitude offset into degrees.
                dLat = (dLat * 180.0)
                        / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
                // Divides by the parallel radius, a/sqrtMagic*cos(lat), for the longitude offset.
                dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
                double mgLat = oriegion.latitude + dLat;
                double mgLon = oriegion.longitude + dLon;
                return new LatLng(mgLat, mgLon);
            }
        }

        /**
         * @param x
         * @param y
         * @return
         */
        public static double transformLat(double x, double y) {
            // x and y are the longitude and latitude relative to 105E and 35N; the result is the
            // raw offset that gps84_To_Gcj02 later scales.
            double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2
                    * Math.sqrt(Math.abs(x));
            ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
            ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
            ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
            return ret;
        }

        /**
         * @param x
         * @param y
         * @return
         */
        public static double transformLon(double x, double y) {
            // Longitude counterpart of transformLat, built from x alone in its sine terms.
            double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
                    * Math.sqrt(Math.abs(x));
            ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
            ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
            ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
            return ret;
        }

        /**
         * @param lat
         * @param lon
         * @return 是否在中国范围之外
         */
        public static boolean outOfChina(double lat, double lon) {
            // A coarse rectangle; points exactly on an edge count as inside, while 0,0 counts as
            // outside.
            if (lon < 72.004 || lon > 137.8347) {
                return true;
            }
            if (lat < 0.8293 || lat > 55.8271) {
                return true;
            }
            return false;
        }

    public static Gps bd09_To_Gcj02(double bd_lat, double bd_lon) {
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * pi);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        // Gps takes longitude first, so the order here matches its constructor.
        return new Gps(gg_lon, gg_lat);
    }


    public double countAngle(LatLng peo,LatLng cow){
//        peo  被判断的位置
        LatLng latLngY=new LatLng(cow.latitude,peo.longitude);
        LatLng latLngX=new LatLng(peo.latitude,cow.longitude);
        double yDis=getDistance(latLngY.latitude,latLngY.longitude,peo.latitude,peo.longitude);
        double xDis=getDistance(latLngX.latitude,latLngX.longitude,peo.latitude,peo.longitude);
         
        double flen=Math.sqrt(xDis*xDis+yDis*yDis);
        // Angle measured from the north-south leg, in radians: equal legs give pi/4; identical
        // points give 0/0 and NaN.
        double fAngle=Math.acos(yDis/flen);
        if (fAngle<0){
            fAngle=Math.PI*2-fAngle;
        }

        return fAngle;
    }



    /**
     * Google zoom as an int with the same band layout as getZoom: 2500 gives 14, and 800 or less
     * or NaN gives 16.
     */
    public static int getZoomGoogle(double dis){


            int zoomstr = 16;

            if (dis <= 800) {
                zoomstr = 16;
            }
            if ((dis > 800) && (dis <= 1600)) {
                zoomstr = 15;
            }
            if ((dis > 1600) && (dis <= 3000)) {
                zoomstr = 14;
            }
            if ((dis > 3000) && (dis <= 5000)) {
                zoomstr = 13;
            }
            if ((dis > 5000) && (dis <= 10000)) {
                zoomstr = 12;
            }
            if ((dis > 10000) && (dis <= 20000)) {
                zoomstr = 11;
            }
            if ((dis > 20000) && (dis <= 40000)) {
                zoomstr = 10;
            }
            if ((dis > 40000) && (dis <= 80000)) {
                zoomstr = 9;
            }
            if ((dis > 80000) && (dis <= 160000)) {
                zoomstr = 8;
            }
            if ((dis > 160000) && (dis <= 320000)) {
                zoomstr = 7;
            }
            if ((dis > 320000) && (dis <= 600000)) {
                zoomstr = 5;
            }
            if ((dis > 600000) && (dis <= 1200000)) {
                zoomstr = 4;
            }
            if ((dis > 1200000) && (dis <= 2400000)) {
                zoomstr = 3;
            }
            if (dis > 2400000) {
                zoomstr = 2;
            }

        return zoomstr;
    }


    public LatLng Wgs84ToMercator(LatLng des){

        //WGS84 坐标转化为谷歌X，Y
        double x = des.longitude * 20037508.34 / 180;
        // y is the Mercator value left in degree units; x goes in as the first LatLng argument and
        // y as the second.
        double y = Math.log(Math.tan((90 + des.latitude) * Math.PI / 360)) / (Math.PI / 180);
        return new LatLng(x,y);
    }


    /**
     * Plain holder whose constructor takes longitude first, the reverse of LatLng.
     */
    public static class Gps {
        public double lat;
        public double lon;

        public Gps(double lon, double lat) {
            this.lat = lat;
            this.lon = lon;
        }

        public void print(){
            // Prints "lon,lat" to standard output.
            System.out.println(lon + "," + lat);
        }
    }

    /*
  * Date Format
  *
  */
    public static String getDateStrHis(Date d, String format){
        //默认 "yyyy-MM-dd HH:mm:ss"
        if(format==null || format.isEmpty()) format="yyyy-MM-dd HH:mm:ss";
        // Same default pattern and behaviour as getDateStr.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(d);
    }


}
