/*
 * Shows one video page in a WebView loaded from the "html" extra, with a bottom bar for writing
 * comments, opening the comment list, sharing and toggling a favourite. onCreate reads pageId and
 * the comment count from the launching intent, wires the views, sends a view-count request, then
 * configures and loads the WebView. The favourite state lives in isCollect: GetCollect sets it
 * from the server and enables the favourite button, and setCollect chooses the delete or add
 * request from it. Network calls go through VolleyRequest.Get with tags that onStop cancels, and
 * the WebView follows the activity's pause, resume and destroy.
 */
package com.telmefen.nyzj.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.Others.PageReplyPopup;
import com.telmefen.nyzj.PopupWindow.KeywithValueUtil;
import com.telmefen.nyzj.PopupWindow.PublicInterface;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UserBean;
import com.telmefen.nyzj.Util.UtilTool;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import org.json.JSONObject;

public class Activity_video extends Activity {
	private WebView webView;
	private ProgressBar progressBar;
	private LinearLayout layout_main, layout_comments, layout_makecomm,
			layout_share, layout_collect, layout_numcomm;
	private RelativeLayout layout_header, layout_showComm;
	private ImageView imageView_back, imageView_collect;
	private PageReplyPopup replyPopup;
	private TextView textView_num;
	private UtilTool utilTool = new UtilTool();
	/**
	 * Read by setCollect to choose between removing and adding. The button stays disabled until
	 * GetCollect answers, and GetCollect overwrites this value when its reply parses.
	 */
	private boolean isCollect = true;
	/**
	 * Read once when the activity is built. Null means no logged-in user, and the comment and
	 * favourite handlers check for that before acting.
	 */
	private UserBean userBean = utilTool.getUser();
	private Context mcontext = MyApplication.getContext();
	private int pageId;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page);
		intent = getIntent();
		// Falls back to -1 when the extra is missing. That value is still sent by addPageView and
		// put into the comment-list intents.
		pageId = intent.getIntExtra("pageId", -1);
		// Defaults to 0, which hides the count badge further down.
		final int comms = intent.getIntExtra("comments", 0);
		String html = intent.getStringExtra("html");
		initView();
		initEvent();
		addPageView(pageId + "");
		WebSettings webSetting = webView.getSettings();
		setSettings(webSetting);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				// The bar stays visible while progress is below 100 and disappears once the page
				// reports 100.
				progressBar.setVisibility(progress < 100 ? View.VISIBLE
						: View.GONE);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the app handled the link. Any scheme other than
				// http or https is handed to an ACTION_VIEW intent, while http and https return
				// false so the WebView loads them itself.
				boolean ret = true;
				// 如果不需要其他对点击链接事件的处理返回true，否则返回false
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						// 防止没有装相应的应用软件闪退
						Log.i("Exception", e.toString());
					}
				} else {
					ret = false;
				}
				return ret;
			}

		});
		// A count of 0 or less hides the badge. For example, 12 shows "12".
		if (comms < 1) {
			layout_numcomm.setVisibility(View.GONE);
		} else {
			textView_num.setText(comms + "");
		}
		webView.loadUrl(html);
		// When this listener receives key "state" with value "ok", it opens the comment list for
		// this page. Any other pair is ignored.
		KeywithValueUtil.setKeywithValueInterface(new PublicInterface() {
			@Override
			public void getkeywithvalue(String key, String value) {
				if (key.equals("state") && value.equals("ok")) {
					Intent it = new Intent(mcontext, Activity_pageComm.class);
					it.putExtra("pageId", pageId);
					startActivity(it);
				}
			}
		});
	}

	private void initView() {
		imageView_back = (ImageView) findViewById(R.id.id_back);
		imageView_collect = (ImageView) findViewById(R.id.id_imageview_collect);
		webView = (WebView) findViewById(R.id.id_webview);
		progressBar = (ProgressBar) findViewById(R.id.id_progressbar);
		layout_main = (LinearLayout) findViewById(R.id.id_page);
		layout_header = (RelativeLayout) findViewById(R.id.id_header);
		layout_comments = (LinearLayout) findViewById(R.id.id_layout_comments);
		layout_makecomm = (LinearLayout) findViewById(R.id.id_layout_makecomm);
		layout_showComm = (RelativeLayout) findViewById(R.id.id_layout_showcomm);
		layout_share = (LinearLayout) findViewById(R.id.id_layout_share);
		layout_collect = (LinearLayout) findViewById(R.id.id_layout_collect);
		// A disabled view ignores clicks, so favourite taps do nothing until GetCollect's success
		// callback enables it. GetCollect only runs for a logged-in user.
		layout_collect.setEnabled(false);
		layout_numcomm = (LinearLayout) findViewById(R.id.id_layout_numcomm);
		textView_num = (TextView) findViewById(R.id.id_textview_num);
		imageView_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initEvent() {
		layout_makecomm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userBean == null) {
					utilTool.toast("请先登录！");
				} else {
					replyPopup = new PageReplyPopup(mcontext,
							userBean.nickname, pageId + "",
							userBean.portrait, userBean.userId, "", "", "");
				// The popup reuses the WebView's progress bar as its busy indicator, and its
				// reply-success callback does nothing here.
				replyPopup.setRefreshListener(status -> progressBar.setVisibility(status ? View.VISIBLE : View.GONE));
				replyPopup.setReplySucessListener((commentId, userId, content, nickname, old, img, time) -> { });
					replyPopup.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}

			}
		});
		layout_showComm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mcontext, Activity_pageComm.class);
				it.putExtra("pageId", pageId);
				startActivity(it);
			}
		});
		layout_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userBean == null) {
					utilTool.toast("请先登录！");
				} else {
					setCollect(pageId + "", userBean.userId);
				}
			}
		});
		// The favourite state is fetched only when a user is logged in. Otherwise the favourite
		// button never becomes enabled.
		if (userBean != null) {
			GetCollect(pageId + "", userBean.userId);
		}
		// 分享
		layout_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				utilTool.toast("视频暂不支持分享");
			}
		});
	}

	/**
	 * Enables JavaScript and DOM storage for the page. A wide viewport with overview mode fits the
	 * page width to the screen, and pinch zoom works while the on-screen zoom buttons stay hidden.
	 */
	private void setSettings(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		// settings类设置定焦（固定倍数）缩放，自适应屏幕
		settings.setSupportZoom(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setLoadWithOverviewMode(true);
		// 自适应屏幕
		settings.setUseWideViewPort(true);
		settings.setAppCacheEnabled(true);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	
		int currentOrientation = newConfig.orientation;
		
		// Portrait restores the header, the comment bar and the system UI. Landscape hides both
		// bars and requests fullscreen, and any other orientation value changes nothing.
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			
			layout_header.setVisibility(View.VISIBLE);
			layout_comments.setVisibility(View.VISIBLE);
			layout_main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			
			
		} else {
		
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				
				layout_header.setVisibility(View.GONE);
				layout_comments.setVisibility(View.GONE);
				layout_main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
				

			}
		}
	}

	// 获取收藏状态
		private void GetCollect(String pageId, String userId) {
			String url;
			url = "page/getPageCollect.php?" + "pageId=" + pageId + "&userId="
					+ userId;
			VolleyRequest.Get(url, "Activity_video_getcollect",
					new VolleyInterface() {

						@Override
						public void onMySuccess(String result) {
							// The button is enabled on any successful response, even one that is
							// empty or not valid JSON.
							layout_collect.setEnabled(true);
							if (!result.equals("")) {
								try {
									JSONObject obj = new JSONObject(result);
									int code = obj.getInt("code");
									// Code 200 means the page is already a favourite and shows the
									// filled icon. Any other code marks it as not a favourite
									// without changing the icon.
									if (code == 200) {
										isCollect = true;
										imageView_collect
												.setImageResource(R.drawable.collect_on);
									} else {
										isCollect = false;
									}
								} catch (Exception ex) {
									Log.d("jsonExceptin", ex.toString());
								}
							}
						}

						@Override
						public void onMyError(VolleyError error) {
							Log.i("volley", error.toString());
						}
					});
		}

		// 添加删除收藏
		private void setCollect(String pageId, String userId) {
			String url;
			// If the page is currently a favourite, this sends the delete request; otherwise it
			// sends the add request.
			if (isCollect) {
				url = "page/delePageCollect.php?" + "pageId=" + pageId
						+ "&userId=" + userId;
			} else {
				url = "page/addPageCollect.php?" + "pageId=" + pageId + "&userId="
						+ userId;
			}
			VolleyRequest.Get(url, "Activity_video_setcollect",
					new VolleyInterface() {

						@Override
						public void onMySuccess(String result) {
							if (!result.equals("")) {
								try {
									JSONObject obj = new JSONObject(result);
									int code = obj.getInt("code");
									// Trace: with isCollect false and code 200, the favourite is
									// added and the filled icon shows. With isCollect true (a
									// delete request), every parsed reply takes the else branch
									// and shows the outline icon. With isCollect false and a
									// non-200 code, isCollect stays false.
									if (code == 200 && !isCollect) {
										utilTool.toast("收藏成功");
										isCollect = true;
										imageView_collect
												.setImageResource(R.drawable.collect_on);
									} else {
										isCollect = false;
										imageView_collect
												.setImageResource(R.drawable.collect);
									}
								} catch (Exception ex) {
									utilTool.toast("收藏失败");
									Log.d("jsonExceptin", ex.toString());
								}
							} else {
								utilTool.toast("收藏失败");
							}
						}

						@Override
						public void onMyError(VolleyError error) {
							Log.i("volley", error.toString());
						}
					});
		}

		// pageId增加阅读量
		private void addPageView(String pageId) {
			String url;
			// The response is only logged, and only when its code is 200.
			url = "addPageViews.php?" + "ID=" + pageId;
			VolleyRequest.Get(url, "Activity_video_addpageview",
					new VolleyInterface() {

						@Override
						public void onMySuccess(String result) {
							if (!result.equals("")) {
								try {
									JSONObject obj = new JSONObject(result);
									int code = obj.getInt("code");
									if (code == 200) {
										Log.i("addpageview", result);
									}
								} catch (Exception ex) {
									Log.d("jsonExceptin", ex.toString());
								}
							}
						}

						@Override
						public void onMyError(VolleyError error) {
							Log.i("volley", error.toString());
						}
					});
		}

		@Override
		protected void onStop() {
			super.onStop();
			// Cancels pending requests by tag, including the three tags used above, so their
			// callbacks do not touch views after the activity stops.
			MyApplication.getHttpQueues().cancelAll("Activity_video_getcollect");
			MyApplication.getHttpQueues().cancelAll("Activity_video_setcollect");
			MyApplication.getHttpQueues().cancelAll("Activity_video_addpageview");
			MyApplication.getHttpQueues().cancelAll("addpagecomm");
			MyApplication.getHttpQueues().cancelAll("addPageCommCount");
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Releases the WebView's resources once the activity is torn down.
			webView.destroy();
		}

		@Override
		protected void onResume() {
			super.onResume();
			// Forwards the activity's resume and pause to the WebView.
			webView.onResume();

		}

		@Override
		protected void onPause() {
			super.onPause();
			webView.onPause();
		}
}
