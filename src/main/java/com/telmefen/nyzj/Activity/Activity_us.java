/*
 * Shows a fixed about-us text in a TextView and closes when the back image is tapped.
 */
package com.telmefen.nyzj.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmefen.nyzj.R;

public class Activity_us extends Activity{

    private ImageView imageView;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initView();
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.id_back);
        textView = (TextView) findViewById(R.id.id_textview_about);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String content = "      牛羊之家是国内专业的牛羊资讯交流平台，由示例公司开发并运营。任何商业合作及bug反馈，欢迎致电：000-00000000。感谢您的支持！官方QQ群：100000000。";

        textView.setText(content);
        // Selecting the TextView lets a marquee ellipsize setting, if the layout gives one, scroll
        // the long text, since a marquee only moves on a selected view.
        textView.setSelected(true);


    }
}
