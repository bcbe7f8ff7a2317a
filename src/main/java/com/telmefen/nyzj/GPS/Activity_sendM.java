/*
 * Lets the user type a tracker's phone number and a text command, then hands both to the phone's
 * messaging app rather than sending anything itself.
 */
package com.telmefen.nyzj.GPS;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmefen.nyzj.R;

/**
 * 短信指令：把指令交给手机的短信应用，发到定位器的SIM卡号码
 */
public class Activity_sendM extends Activity {

    private ImageView imageView;
    private EditText editText_phone;
    private EditText editText_command;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendm);
        imageView = (ImageView) findViewById(R.id.id_back);
        editText_phone = (EditText) findViewById(R.id.id_edittext_phone);
        editText_command = (EditText) findViewById(R.id.id_edittext_command);
        button = (Button) findViewById(R.id.id_submit);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    /**
     * Both fields are trimmed first, so input made only of spaces counts as empty and only shows
     * the prompt toast.
     */
    private void sendMessage() {
        String phone = editText_phone.getText().toString().trim();
        String command = editText_command.getText().toString().trim();
        if (phone.equals("") || command.equals("")) {
            Toast.makeText(this, "请输入定位器号码和指令", Toast.LENGTH_SHORT).show();
        } else {
            // ACTION_SENDTO with an smsto: address opens a messaging app with the number filled
            // in. The sms_body extra fills in the command, and the user still confirms the send in
            // that app.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
            intent.putExtra("sms_body", command);
            startActivity(intent);
        }
    }
}
