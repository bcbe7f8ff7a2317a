/*
 * Dialog for editing one string field. It titles itself with a label derived from the key and
 * prefills the current value. OK closes it and passes the key and the typed text to the global
 * key-value callback; cancel only closes. The key set in the constructor serves both as the label
 * source and as the callback key.
 */
package com.telmefen.nyzj.PopupWindow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telmefen.nyzj.R;

/*
 * 修改一项用户信息的对话框,确定后通过全局键值回调交回(key,新值)
 * */
public class EditDialog extends Dialog {
    private String key;
    private String value;

    public EditDialog(Context context, String key, String value) {
        super(context);
        this.key = key;
        this.value = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only after setContentView, which runs when the dialog is first
        // shown, so key and value must already be set by the constructor.
        setContentView(R.layout.dialog_edit);
        final EditText editText = (EditText) findViewById(R.id.id_dialog_edit);
        ((TextView) findViewById(R.id.id_dialog_title)).setText(getContext().getString(R.string.account_edit_title, label()));
        editText.setText(value);
        findViewById(R.id.id_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.id_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The raw text goes to the callback as typed. An empty or unchanged value is
                // passed on as is, and a callback must be registered beforehand.
                KeywithValueUtil.getKeywithValueInterface().getkeywithvalue(key, editText.getText().toString());
            }
        });
    }

    /**
     * Maps the four known keys to Chinese labels for the title; any other key, e.g. "email",
     * appears as the key itself. The key must be non-null, because a switch on a null String
     * throws.
     */
    private String label() {
        switch (key) {
            case "nickname":
                return "昵称";
            case "phone":
                return "手机号";
            case "receiver":
                return "收货人";
            case "address":
                return "收货地址";
            default:
                return key;
        }
    }
}
