/*
 * Popup that shows a prestige score as text, plus a level image that UtilTool picks from that
 * score. It uses a wrap-content window with a translucent dark background and closes on outside
 * touches.
 */
package com.telmefen.nyzj.Others;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UtilTool;

/*
 * 显示用户的威望和等级
 * */
public class WeiWangPopup extends PopupWindow {

    public WeiWangPopup(Context context, int weiwang) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_weiwang, null);
        ((TextView) view.findViewById(R.id.tv_weiwang)).setText("威望:" + weiwang);
        ((ImageView) view.findViewById(R.id.iv_level)).setImageResource(new UtilTool().choseLevel(weiwang));
        this.setContentView(view);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Outside taps close the popup. The background drawable set next lets this work on older
        // platforms too.
        this.setOutsideTouchable(true);
        // The ARGB value 0x88000000 is black with alpha 0x88, roughly 53% opaque.
        this.setBackgroundDrawable(new ColorDrawable(0x88000000));
    }
}
