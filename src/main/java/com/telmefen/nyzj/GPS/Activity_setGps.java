/*
 * Presents a settings menu for tracked devices and routes each tap to another screen. One onClick
 * handler is registered on the back image and on the five tab rows. It switches on the view id to
 * either close this activity or start one of five settings activities. The interval and sleep
 * screens also get the stored "gpslist" string from the private "gpsinfo" preferences as an intent
 * extra, which they use to fill their device pickers; the other screens start with no extras.
 */
package com.telmefen.nyzj.GPS;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmefen.nyzj.R;

public class Activity_setGps extends Activity implements View.OnClickListener {

    private ImageView imageView;
    private LinearLayout layout_pass;
    private LinearLayout layout_loca;
    private LinearLayout layout_sms;
    private LinearLayout layout_sleep;
    private LinearLayout layout_about;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setgps);
        initView();
    }

    /**
     * Looks up each view by id and registers this activity as its click listener; onClick only
     * reacts to ids wired here, so a new tab needs both a lookup and a case below.
     */
    private void initView() {
        imageView = (ImageView) findViewById(R.id.id_back);
        layout_pass = (LinearLayout) findViewById(R.id.id_tab_pass);
        layout_about = (LinearLayout) findViewById(R.id.id_tab_about);
        layout_loca = (LinearLayout) findViewById(R.id.id_tab_location);
        layout_sleep = (LinearLayout) findViewById(R.id.id_tab_sleep);
        layout_sms = (LinearLayout) findViewById(R.id.id_tab_sms);

        imageView.setOnClickListener(this);
        layout_pass.setOnClickListener(this);
        layout_sms.setOnClickListener(this);
        layout_sleep.setOnClickListener(this);
        layout_loca.setOnClickListener(this);
        layout_about.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_back:
                finish();
                break;
            case R.id.id_tab_pass:
                Intent it=new Intent(Activity_setGps.this,Activity_setPass.class);
                startActivity(it);
                break;
            case R.id.id_tab_location:
                Intent interval=new Intent(Activity_setGps.this,Activity_setInter.class);
                // When nothing has been stored the extra is null, and the interval screen then
                // leaves its device list empty.
                interval.putExtra("gpslist", getSharedPreferences("gpsinfo", MODE_PRIVATE).getString("gpslist", null));
                startActivity(interval);
                break;
            case R.id.id_tab_sleep:
                Intent sleep=new Intent(Activity_setGps.this,Activity_sleep.class);
                sleep.putExtra("gpslist", getSharedPreferences("gpsinfo", MODE_PRIVATE).getString("gpslist", null));
                startActivity(sleep);
                break;
            case R.id.id_tab_sms:
                Intent sms=new Intent(Activity_setGps.this,Activity_sendM.class);
                startActivity(sms);
                break;
            case R.id.id_tab_about:
                Intent about=new Intent(Activity_setGps.this,Activity_about.class);
                startActivity(about);
                break;
        }
    }
}
