/*
 * Popup that lists font sizes as radio buttons and pre-checks the button at the saved index. When
 * the user picks another size, it reports that button's index under the key "textsize" through the
 * global key-value callback and closes itself.
 */
package com.telmefen.nyzj.Others;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telmefen.nyzj.PopupWindow.KeywithValueUtil;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.BaseTool;

/*
 * 字体大小选择:0-4,选中后以键"textsize"回调
 * */
public class SetFontPopup extends PopupWindow {

	public SetFontPopup(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_setfont, null);
		final RadioGroup group = (RadioGroup) view.findViewById(R.id.rg_font);
		((RadioButton) group.getChildAt(Integer.parseInt(new BaseTool().getTextSize()))).setChecked(true);
		// The listener is attached after the initial setChecked, so opening the popup does not
		// fire a callback for the saved size.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// The checked id is turned back into a position among the group's children, so
				// checking the third child yields "2".
				int size = group.indexOfChild(group.findViewById(checkedId));
				// A callback must be registered with KeywithValueUtil before this runs, because
				// its getter returns null otherwise.
				KeywithValueUtil.getKeywithValueInterface().getkeywithvalue("textsize", size + "");
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}
}
