/*
 * Lets the user choose one stored device and send it a new reporting interval. onCreate fills the
 * device spinner from the "gpslist" JSON extra, in the same order as mlist. It also sets up two
 * checkboxes as exclusive choices between a preset interval spinner and a typed number. On submit,
 * setInterval takes the selected device and, depending on gpsTool.checkIsNew, sends the value
 * either through one Volley GET or through six parallel posts whose replies are tallied in rep.
 * The SwipeRefreshLayout serves only as a busy indicator, which each result path turns off.
 */
package com.telmefen.nyzj.GPS;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_setInter extends Activity {

    private EditText editText_time;
    private Button button;
    private ImageView imageView;
    private SwipeRefreshLayout refreshLayout;
    private Spinner spinner;
    private Spinner spinner_account;
    /**
     * Performs the blocking HTTP calls made from the background tasks below.
     */
    private NetTool netTool=new NetTool();
    private GpsTool gpsTool=new GpsTool();
    /**
     * Counts success replies from the current batch of SetIntevalTask posts; setInterval resets it
     * before each batch, and onPostExecute reads and updates it on the main thread.
     */
    private int rep=0;
    private CheckBox checkBox_one;
    private CheckBox checkBox_two;
    /**
     * Devices parsed from the intent extra, kept in the same order as the spinner entries so that
     * a spinner position indexes straight into this list.
     */
    private List<GpsBean> mlist=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setinterval);
        initView();
        initSpinner();
        setCheckbox();
    }

    private void initView() {
        editText_time=(EditText) findViewById(R.id.id_edittext_time);
        button=(Button) findViewById(R.id.id_submit);
        checkBox_one=(CheckBox) findViewById(R.id.id_checkbox_one);
        checkBox_two=(CheckBox) findViewById(R.id.id_checkbox_two);
        spinner=(Spinner) findViewById(R.id.id_spinner);
        spinner_account = (Spinner) findViewById(R.id.id_spinner_accout);
        refreshLayout=(SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,R.color.greenyellow,R.color.rosybrown);
        // Swipe gestures are turned off, so the spinner only shows while a request runs, driven by
        // setRefreshing calls.
        refreshLayout.setEnabled(false);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInterval();
            }
        });
        imageView=(ImageView)findViewById(R.id.id_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds mlist and the account spinner from a JSON array of objects that must each hold
     * nickName, gpsId, password, rId and deviceId; rId is stored as userId. A null extra or an
     * empty array leaves both untouched.
     */
    private void initSpinner() {
        String gpslist=getIntent().getStringExtra("gpslist");
        // the list carries device passwords, so only its presence is logged
        Log.i("gpslist",gpslist==null?"null":"received");
        if(gpslist!=null){
            try {
                JSONArray array=new JSONArray(gpslist);
                if (array.length()>0){
                    String[] arr=new String[array.length()];
                    for(int i=0;i<array.length();i++){
                        GpsBean bean=new GpsBean();
                        JSONObject jsonObject=array.getJSONObject(i);
                        bean.nickName=jsonObject.getString("nickName");
                        bean.gpsId=jsonObject.getString("gpsId");
                        bean.password=jsonObject.getString("password");
                        bean.userId=jsonObject.getString("rId");
                        bean.deviceId=jsonObject.getString("deviceId");
                        // arr[i] and mlist entry i come from the same object, which keeps spinner
                        // positions aligned with mlist.
                        arr[i]=jsonObject.getString("nickName");
                        mlist.add(bean);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr);
                    spinner_account.setAdapter(adapter);
                }
            } catch (JSONException e) {
                // The spinner got no adapter, so no device can be chosen.
                mlist.clear();
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the busy indicator first; every branch must clear it later, either here when no device
     * exists or in the callbacks of the chosen request.
     */
    private void setInterval() {
        refreshLayout.setRefreshing(true);
        if(mlist.size()>0){
            // Valid as an index into mlist because the adapter holds exactly one entry per mlist
            // element.
            int index=spinner_account.getSelectedItemPosition();
            GpsBean bean=mlist.get(index);
            // Devices for which checkIsNew returns true take the single-request path; the others
            // get the command through the posting service.
            if(gpsTool.checkIsNew(bean.gpsId)){
                setInter(bean.deviceId);
            }else{
                String time = getTime();
                String[] strings = {bean.userId, bean.deviceId, time};
                // Reset before launching so this batch counts its successes from zero.
                rep=0;
                // Six identical tasks carry the same parameters; each onPostExecute handles its
                // own reply independently.
                SetIntevalTask task1 = new SetIntevalTask();
                SetIntevalTask task2 = new SetIntevalTask();
                SetIntevalTask task3 = new SetIntevalTask();
                SetIntevalTask task4 = new SetIntevalTask();
                SetIntevalTask task5 = new SetIntevalTask();
                SetIntevalTask task6 = new SetIntevalTask();
                task1.execute(strings);
                task2.execute(strings);
                task3.execute(strings);
                task4.execute(strings);
                task5.execute(strings);
                task6.execute(strings);
            }
        }else{
            refreshLayout.setRefreshing(false);
            toast("亲，您暂时还没有添加设备");
        }
    }
    /**
     * Sends the interval as the SLEEPT parameter for one device in a single GET through
     * VolleyRequest, tagged "setInter". Either value of the success flag shows a message. Parse
     * errors and network errors both report failure, and every path clears the indicator.
     */
    private void setInter(String deviceId){
        String inter=getTime();
        String url="http://gps.example:82/Conn/Szcs?did="+deviceId+"&pname=SLEEPT&pvalue="+inter;
        Log.i("url",url);
        VolleyRequest.GetGps(url, "setInter", new VolleyInterface(){
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // getBoolean throws JSONException if the key is missing or not a boolean,
                    // which lands in the catch below.
                    boolean state=jsonObject.getBoolean("success");
                    if(state){
                        toast("设置成功");
                    }else {
                        toast("发送成功，等待下一次设备联接服务器时生效");
                    }
                    refreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("请求失败");
                    refreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                toast("请求失败");
                refreshLayout.setRefreshing(false);
            }
        });
    }
    /**
     * Posts one SZCS command carrying SLEEPT=time to SendCmdToDevice and reports the reply on the
     * main thread.
     */
    class SetIntevalTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("commad", s+" rep:"+rep);
            // A reply counts as a success only when its text contains both "success" and "true".
            // Any reply that fails this test stops the indicator and shows the failure message,
            // while later replies are still counted.
            if(!(s.contains("success") && s.contains("true"))){
                refreshLayout.setRefreshing(false);
                toast("修改失败，设备暂时未处理联网状态，无法接收到指令");
            }else {
                rep++;
                // Once five replies have passed, the indicator stops, the success message shows
                // and rep goes back to 0.
                if(rep==5){
                    refreshLayout.setRefreshing(false);
                    toast("指令发送成功，等待设备响应！");
                    rep=0;
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String userId = params[0];
            String devieceId = params[1];
            String time = params[2];
            String url1 = "/SendCmdToDevice?";
            String url2 = "UserID="+userId+"&DeviceID="+devieceId+"&Command=SZCS&Parameter=SLEEPT="+time;
            return netTool.getXmlByPost(url1, url2);
        }
    }

    /**
     * Makes the two checkboxes act as a radio pair: checking one unchecks the other, and
     * unchecking one while the other is also unchecked checks it again, so exactly one stays
     * checked. checkBox_one starts checked, which makes getTime read the preset spinner.
     */
    private void setCheckbox() {
        checkBox_one.setChecked(true);
        checkBox_one.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    checkBox_two.setChecked(false);
                }else {
                    // Reached both when the user unchecks this box and when the other listener
                    // unchecks it; in the second case checkBox_two is already checked, so nothing
                    // is reset.
                    if(!checkBox_two.isChecked()){
                        checkBox_one.setChecked(true);
                    }
                }
            }
        });
        checkBox_two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    checkBox_one.setChecked(false);
                }else {
                    if(!checkBox_one.isChecked()){
                        checkBox_two.setChecked(true);
                    }
                }
            }
        });
    }
    private void toast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }
    // "0" stands for the default 15-second interval
    private String getTime(){
        // The result goes straight into a request, so it starts at the default and each branch
        // either replaces it or keeps it.
        String time="0";
        if(checkBox_one.isChecked()){
            // Relies on the R.array.post_type entries lining up with the interval spinner's
            // positions, since the position indexes this array.
            String[] types=getResources().getStringArray(R.array.post_type);
            int index=spinner.getSelectedItemPosition();
            String type=types[index];
            // Preset labels map to minute counts as strings, for example the "30分钟" entry yields
            // "30"; any unlisted label falls back to "0".
            switch (type){
                case "15秒":
                    time="0";
                    break;
                case "3分钟":
                    time="3";
                    break;
                case "30分钟":
                    time="30";
                    break;
                case "60分钟":
                    time="60";
                    break;
                default:
                    time="0";
                    break;
            }
        }else {
            String temp=editText_time.getText().toString().trim();
            // An empty field shows a notice and is then treated as "0".
            if(temp.equals("")){
                toast("请输入时间！否则将设置成默认的15秒");
                temp="0";
            }
            try {
                int k=Integer.parseInt(temp);
                // Typed values at or above 1140 are capped, so "2000" becomes "1140" while "45"
                // stays "45".
                if(k>=1140){
                    time="1140";
                }else {
                    time=""+k;
                }
            }catch (Exception e){
                Log.i("edittext",e.toString());
            }
        }
        return time;
    }




    /**
     * Handles a JSON login reply made of a state code and a userInfo object. State 0 launches the
     * same six-post batch as setInterval, using the userID and deviceID from the reply. Any other
     * state, or any parsing exception, stops the indicator and shows the login-failure message.
     */
    class MyAsyTask extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... params) {
            return netTool.getXmlString(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject=new JSONObject(s);
                int state=jsonObject.getInt("state");
                JSONObject jsonObject_user=jsonObject.getJSONObject("userInfo");
                String userID=jsonObject_user.getString("userID");
                String deviceID=jsonObject_user.getString("deviceID");
                Log.i("xmlstring",state+" "+userID+" "+deviceID);
                if(state==0){
                    String time=getTime();
                    String[] strings={userID,deviceID,time};
                    SetIntevalTask task1=new SetIntevalTask();
                    SetIntevalTask task2=new SetIntevalTask();
                    SetIntevalTask task3=new SetIntevalTask();
                    SetIntevalTask task4=new SetIntevalTask();
                    SetIntevalTask task5=new SetIntevalTask();
                    SetIntevalTask task6=new SetIntevalTask();

                    task1.execute(strings);
                    task2.execute(strings);
                    task3.execute(strings);
                    task4.execute(strings);
                    task5.execute(strings);
                    task6.execute(strings);
                }else {
                    refreshLayout.setRefreshing(false);
                    toast("失败：请检查账号及密码是否错误");
                }
            } catch (Exception e) {
                refreshLayout.setRefreshing(false);
                Log.i("xmlstring",e.toString());
                toast("失败：请检查账号及密码是否错误");
            }
        }
    }
}
