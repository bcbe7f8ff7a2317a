/*
 * Shows a static help screen from the activity_help layout, where the back image just closes the
 * activity.
 */
package com.telmefen.nyzj.GPS;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telmefen.nyzj.R;

/**
 * 定位器说明书
 */
public class Activity_help extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ImageView imageView = (ImageView) findViewById(R.id.id_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
