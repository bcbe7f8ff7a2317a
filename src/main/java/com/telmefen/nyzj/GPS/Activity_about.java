/*
 * Shows a fixed about screen: onCreate inflates the layout, then initView binds the back icon to
 * finish() and fills the text view with a hard-coded product description.
 */
package com.telmefen.nyzj.GPS;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmefen.nyzj.R;

public class Activity_about extends Activity {

    private ImageView imageView;
    private TextView textView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }


    private void initView() {

        imageView= (ImageView) findViewById(R.id.id_back);
        textView= (TextView) findViewById(R.id.id_textview_about);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        String text= "      星原定位器是由广州星原科技研发的大型动物专用GPS定位器，具有定位精确，续航时间长等优点。" +
                "如果您在使用过程中遇到任何问题，欢迎致电：020-55500000。感谢您的支持！";

        textView.setText(text);
        // Selecting the TextView is what lets it scroll when the layout gives it marquee
        // ellipsizing; without this, such text stays still.
        textView.setSelected(true);
    }




}
