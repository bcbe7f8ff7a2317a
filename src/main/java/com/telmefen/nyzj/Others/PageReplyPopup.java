/*
 * A reply box in a focusable popup window opens the soft keyboard when built and posts the typed
 * reply when the OK view is tapped. The tap checks the network and rejects empty text, then sets
 * the refresh listener to loading, disables OK and calls addPageComm, which sends the reply and
 * the constructor's user fields through VolleyRequest.Post. Both the success and error callbacks
 * clear the loading state and re-enable OK. Only a server code of 200 reports the new comment to
 * the reply listener and closes the popup. Both listeners must be set before the first tap,
 * because the tap and the callbacks call them directly.
 */
package com.telmefen.nyzj.Others;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.PopupWindow.KeywithValueUtil;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UtilTool;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lint is silenced for the null-parent inflate below; the inflated view's only parent is the popup
 * window itself.
 */
@SuppressLint("InflateParams")
public class PageReplyPopup extends PopupWindow {
	private View mMenuView;
	private TextView tv_ok;
	private EditText et_reply;
	private Context mcontext;
	private UtilTool utilTool = new UtilTool();
	private String Id;
	/**
	 * Reply target read at tap time and sent as the toId field.
	 */
	private String toUserId;
	private ReplySucessListener mListener;
	/**
	 * Told true when a post starts and false when it ends, whether it succeeds or fails.
	 */
	private RefreshStatusListener rListener;

	/**
	 * Receives the new comment id as a string, the poster fields given to the constructor and a
	 * client-side time from utilTool.getTime(), so the caller can show the comment without
	 * reloading.
	 */
	public interface ReplySucessListener {
		void replySucess(String commentId, String userId, String content,
				String nickname, String old, String img, String time);
	}

	public void setReplySucessListener(ReplySucessListener listener) {
		mListener = listener;
	}
	public interface RefreshStatusListener {
		void refreshStatus(boolean isLoading);
	}

	public void setRefreshListener(RefreshStatusListener listener) {
		rListener = listener;
	}
	/**
	 * nickname, img, userId and old are captured by the click listener and sent unchanged with
	 * every post; hint becomes the text box placeholder.
	 */
	public PageReplyPopup(Context context, final String nickname, final String pageId,
			final String img, final String userId, final String old,
			String toId,String hint) {
		super(context);
		this.mcontext = context;
		this.Id = pageId;
		this.toUserId = toId;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_editreply, null);
		tv_ok = (TextView) mMenuView.findViewById(R.id.tv_ok);
		et_reply = (EditText) mMenuView.findViewById(R.id.et_reply);
		et_reply.setHint(hint);
		et_reply.setTextColor(mcontext.getResources().getColor(R.color.black));
		et_reply.setHintTextColor(mcontext.getResources()
				.getColor(R.color.gray));

		// 设置视图
		this.setContentView(mMenuView);
		// 设置Popwindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置Popwindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体的动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x88000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// Focus comes first so the keyboard shown below is attached to the reply box.
		et_reply.requestFocus();
		// Keyboard setup failures are only logged, so the popup is still built; ADJUST_RESIZE
		// shrinks the window so it sits above the keyboard.
		try {
			this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			imm.showSoftInput(et_reply, InputMethodManager.SHOW_FORCED);
		} catch (Exception e) {
			Log.i("inputManager", e.toString());
		}
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When offline only a message is shown; the typed text stays and nothing is sent.
				if(utilTool.checkNetWork()==false){
					utilTool.toast("网络无法连接");
				}else{
					// Trimming makes whitespace-only input count as empty, so it is rejected.
					String replycontent = et_reply.getText().toString().trim();
					if (replycontent.equals("")) {
						Toast.makeText(mcontext, "评论不能为空", Toast.LENGTH_SHORT)
								.show();
					} else {
						rListener.refreshStatus(true);
						// Disabling OK before the request stops a second tap from posting twice;
						// both callbacks enable it again.
						tv_ok.setEnabled(false);
						addPageComm(pageId, replycontent, nickname, img,
								userId, old, toUserId);
					}
				}
			}
		});
	}

	private void addPageComm(String pageId, final String content,
			final String nick, final String img, final String userId,
			final String old, String toId) {
		Map<String, String> para = new HashMap<String, String>();
		para.put("pageId", pageId);
		para.put("userId", userId);
		para.put("content", content);
		para.put("old", old);
		para.put("nick", nick);
		para.put("img", img);
		para.put("toId", toId);
		// ios is always sent as "0".
		para.put("ios", "0");
		Log.i("para", "pageId:" + pageId + " content" + content + " userId:"
				+ userId + " old:" + old + " nick:" + nick + " img:" + img);
		String php = "pagecomm/upLoadComm-v1-1.php";
		
		VolleyRequest.Post(php, "addpagecomm", para,
				new VolleyInterface() {
					@Override
					public void onMySuccess(String result) {
						Log.i("upload comm", result);
						// Loading state and OK are reset before parsing, so an empty or malformed
						// answer still leaves the popup usable.
						rListener.refreshStatus(false);
						tv_ok.setEnabled(true);
						// An empty body is ignored without any message.
						if (!result.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (code == 200) {
									Toast.makeText(mcontext, "发表成功",
											Toast.LENGTH_SHORT).show();
									KeywithValueUtil.getKeywithValueInterface()
											.getkeywithvalue("state", "ok");
									// data holds the new comment id as an int and is passed on as
									// text, e.g. 57 becomes "57".
									int commId = jsonObject.getInt("data");
									mListener.replySucess(commId + "", userId,
											content, nick, old, img,
											utilTool.getTime());
									// Only code 200 closes the popup; on 202 or any other code it
									// stays open with the text kept so the user can try again.
									dismiss();
									Log.i("addComm", result);
								} else if (code == 202) {
									Toast.makeText(mcontext, "此账号已经被禁用，请联系客服",
											Toast.LENGTH_SHORT).show();
									Log.i("addComm", result);
								} else {
									Toast.makeText(mcontext, "发表失败",
											Toast.LENGTH_SHORT).show();
									Log.i("addComm", result);
								}
							} catch (Exception e) {
								// Malformed JSON or a missing code or data key ends here and is
								// only logged.
								Log.d("jsonException", e.toString());
							}
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						Log.i("volley", error.toString());
						rListener.refreshStatus(false);
						tv_ok.setEnabled(true);
					}
				});
	}
}
