package com.telmefen.nyzj.Others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.telmefen.nyzj.R;

//文章ListView:头部为文章网页,下面是评论,底部加载更多
public class PageListView extends ListView implements AbsListView.OnScrollListener {
	private View foot, header;
	private WebView webView;
	private int fastitem;
	private int allitem;
	private boolean isLoading;
	private PublicLoadInterface load;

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

	private void init(Context context) {
		foot = LayoutInflater.from(context).inflate(R.layout.foot, null);
		header = LayoutInflater.from(context).inflate(R.layout.header_page, null);
		webView = (WebView) header.findViewById(R.id.id_webview);
		foot.findViewById(R.id.tr).setVisibility(View.GONE);
		addHeaderView(header);
		addFooterView(foot);
		setOnScrollListener(this);
	}

	//加载文章;视频文章的内容是视频网页的地址,需要脚本
	public void loadWebview(String html, boolean isVideo) {
		webView.getSettings().setJavaScriptEnabled(isVideo);
		if (isVideo) {
			webView.setWebChromeClient(new WebChromeClient());
			webView.loadUrl(html);
		} else {
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
		}
	}

	//字体大小 0-4
	public void setFontSize(int size) {
		WebSettings.TextSize[] sizes = {WebSettings.TextSize.SMALLEST, WebSettings.TextSize.SMALLER,
				WebSettings.TextSize.NORMAL, WebSettings.TextSize.LARGER, WebSettings.TextSize.LARGEST};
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		fastitem = firstVisibleItem + visibleItemCount;
		allitem = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (fastitem == allitem && scrollState == SCROLL_STATE_IDLE
				&& isLoading == false) {
			isLoading = true;
			foot.findViewById(R.id.tr).setVisibility(View.VISIBLE);
			load.onLoad();
		}
	}

	public void loadComplete() {
		isLoading = false;
		foot.findViewById(R.id.tr).setVisibility(View.GONE);
	}

	public void setPublicLoadInterface(PublicLoadInterface loads) {
		this.load = loads;
	}

	public interface PublicLoadInterface {
		void onLoad();
	}
}
