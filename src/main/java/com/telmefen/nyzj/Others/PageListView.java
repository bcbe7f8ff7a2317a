/*
 * List view for an article screen: a header inflated from a layout holds a WebView that shows the
 * article, and the list rows from GeneralListView follow it. Each constructor creates that one
 * WebView in init. Loading, text size and the resume, pause and destroy calls are all forwarded to
 * it.
 */
package com.telmefen.nyzj.Others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telmefen.nyzj.R;

//文章ListView:头部为文章网页,下面是评论,底部加载更多(GeneralListView)
public class PageListView extends GeneralListView {
	private WebView webView;

	public PageListView(Context context) {
		super(context);
		init(context);
	}

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Every constructor calls this right after super, so webView is non-null before any public
	 * method can run.
	 */
	private void init(Context context) {
		View header = LayoutInflater.from(context).inflate(R.layout.header_page, null);
		webView = (WebView) header.findViewById(R.id.id_webview);
		addHeaderView(header);
	}

	//加载文章;视频文章的内容是视频网页的地址,需要脚本
	public void loadWebview(String html, boolean isVideo) {
		// Scripts are switched on for video and switched off again for HTML, because the same
		// WebView can be reused across calls.
		webView.getSettings().setJavaScriptEnabled(isVideo);
		if (isVideo) {
			webView.setWebChromeClient(new WebChromeClient());
			webView.loadUrl(html);
		} else {
			// HTML is loaded with the app's asset folder as its base, so relative links in the
			// markup resolve to bundled assets.
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
		}
	}

	//字体大小 0-4
	public void setFontSize(int size) {
		WebSettings.TextSize[] sizes = {WebSettings.TextSize.SMALLEST, WebSettings.TextSize.SMALLER,
				WebSettings.TextSize.NORMAL, WebSettings.TextSize.LARGER, WebSettings.TextSize.LARGEST};
		// Indices 0 to 4 map in order from SMALLEST to LARGEST. For example, 2 gives NORMAL and 4
		// gives LARGEST, while out-of-range values such as -1 or 7 fall back to NORMAL.
		webView.getSettings().setTextSize(size >= 0 && size < sizes.length ? sizes[size] : WebSettings.TextSize.NORMAL);
	}

	public void webResume() {
		webView.onResume();
	}

	public void webPause() {
		webView.onPause();
	}

	public void webDestroy() {
		webView.destroy();
	}
}
