/*
 * Popup window with a text box for posting a comment on a forum thread. It opens the soft keyboard
 * and, on send, rejects blank input, then posts the comment with VolleyRequest.Post. On response
 * code 200 it also posts a reputation increment, passes the content, quoted text and time to
 * ReplySucessListener, and dismisses. RefreshStatusListener gets true when sending starts and
 * false when the response or error arrives, while tv_ok stays disabled in between to block
 * duplicate sends. Both listeners must be set before the user taps send.
 */
package com.telmefen.nyzj.Forum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UtilTool;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForumReplyPopup extends PopupWindow {

	private View mMenuView;
	private TextView tv_ok;
	private EditText et_reply;
	private Context mcontext;
	private ReplySucessListener mListener;
	private RefreshStatusListener rListener;
	private UtilTool utilTool;
	private String json;
	private String Id;

	/**
	 * forumId, userId, atUserId and old become request parameters; old is the quoted text, and an
	 * empty string means the reply quotes nothing.
	 */
	@SuppressLint("InflateParams")
	public ForumReplyPopup(final Context context,final String nickname,final String forumId,final String username,final String fromUsername,
			final String userId,final String atUserId,final String old,String hint) {
		super(context);
		this.utilTool = new UtilTool();
		mcontext = context;
		this.Id = forumId;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_editreply, null);
		tv_ok = (TextView) mMenuView.findViewById(R.id.tv_ok);
		et_reply = (EditText) mMenuView.findViewById(R.id.et_reply);
		et_reply.setHint(hint);
		et_reply.setHintTextColor(mcontext.getResources().getColor(R.color.gray));

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		// An ARGB colour with alpha 0x88 gives a half-transparent black backdrop behind the
		// popup's content.
		ColorDrawable dw = new ColorDrawable(0x88000000);
		this.setBackgroundDrawable(dw);
		et_reply.requestFocus();
		// Forcing the keyboard open is best effort; any failure is only logged and the popup still
		// shows.
		try {
			ForumReplyPopup.this
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			InputMethodManager inputManager = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0,
					InputMethodManager.SHOW_FORCED);
			inputManager.showSoftInput(et_reply,
					InputMethodManager.SHOW_FORCED);
		} catch (Exception e) {
			Log.i("inputManager", e.toString());
		}

		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String replycontent = et_reply.getText().toString().trim();

				// Input is trimmed first, so a reply of only spaces counts as empty and nothing is
				// sent.
				if (replycontent.equals("")) {
					Toast.makeText(mcontext, "评论不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// With old set to ab, temp becomes 'ab', and with old empty it becomes the
					// word null; the result goes only into the json field.
					String temp = "";
					if(!old.equals("")){
						temp = "'"+old+"'";
					}
					else{
						temp = "null";
					}
					json = "{reply:"+replycontent+",old:"+temp+"}";
					// Disabled until onMySuccess or onMyError re-enables it, so a second tap
					// cannot post the same reply twice.
					tv_ok.setEnabled(false);
					rListener.refreshStatus(true);
					setForumComm(forumId,replycontent, old,userId,atUserId,fromUsername,username);
				}
			}
		});
	}

	/**
	 * The old parameter is sent only when non-empty; fromUsername and toUsername are accepted but
	 * not put into the request.
	 */
	private void setForumComm(String forumId,final String content,final String old,final String userId,String atId,String fromUsername,String toUsername ){

		String php = "forum/uploadComm-v1-1.php";
		Map<String, String> para = new HashMap<String, String>();
		para.put("id", forumId);
		if(!old.equals("")){
			para.put("old", old);
		}
		para.put("content", content);
		para.put("userId", userId);
		para.put("atUserId", atId);
		Log.i("para", para.toString());
		VolleyRequest.Post(php, "setForumComm", para,
				new VolleyInterface() {

					@Override
					public void onMySuccess(String result) {
						// The button and the refresh indicator are reset before parsing, so they
						// recover even when the body is not valid JSON.
						tv_ok.setEnabled(true);
						rListener.refreshStatus(false);
						Log.i("addForumComm", result);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							// Code 200 means posted, 202 means the account is disabled, and any
							// other code or a parse error shows the retry message.
							if (code == 200) {
								Toast.makeText(mcontext, "发表成功", Toast.LENGTH_SHORT).show();
								addWeiWang(userId, "1");
								// The time comes from the device clock, so the caller can show the
								// new reply without reloading the list.
								mListener.replySuecss(content, old, utilTool.getTime());
								dismiss();
								Log.i("addComm", result);
							} else if( code == 202){
								utilTool.toast("此账号已经被禁用，请联系客服");
							}
							else{
								utilTool.toast("发表失败，请重试");
								Log.i("addComm", result);
							}
						} catch (Exception e) {
							Log.d("jsonException", e.toString());
							utilTool.toast("发表失败，请重试");
						}

					}

					@Override
					public void onMyError(VolleyError error) {
						Log.i("volley", error.toString());
						tv_ok.setEnabled(true);
						rListener.refreshStatus(false);
						utilTool.toast("发表失败，请重试");
					}
				});
	}
	
	/**
	 * Posts the increment and only logs the outcome; it neither retries nor informs the user on
	 * failure.
	 */
	private void addWeiWang(String userId, String num) {

		String php = "user/addweiwang.php";

		Map<String, String> para = new HashMap<String, String>();
		para.put("id", userId);
		para.put("num", num);

		VolleyRequest.Post(php, "Activity_post_addww", para,
				new VolleyInterface() {

					@Override
					public void onMySuccess(String result) {

						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code == 200) {
								Log.i("addViews", result);
							} else {
								Log.i("addViews", result);
							}

						} catch (Exception e) {
							Log.d("jsonException", e.toString());
						}

					}

					@Override
					public void onMyError(VolleyError error) {
						Log.i("volley", error.toString());
					}
				});
	}
	
	public void setReplySucessListener( ReplySucessListener listener ){
		this.mListener = listener;
	}
	
	public void setRefreshListener( RefreshStatusListener listener ){
		this.rListener = listener;
	}
	
	public interface ReplySucessListener{
		/**
		 * Receives the posted text, the quoted text, which may be empty, and the local time of
		 * posting.
		 */
		void replySuecss(String content,String old,String time);
	}
	
	public interface RefreshStatusListener{
		/**
		 * true while the request is in flight and false once it has finished, whatever the
		 * outcome.
		 */
		void refreshStatus( boolean loading );
	}
}
