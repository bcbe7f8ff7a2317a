/*
 * A ListView for one post's detail page, whose header shows the title, view and comment counts,
 * time, a good-post badge, the author's nick, level icon and portrait, with the body rendered as
 * HTML in a WebView. The caller fills the header through loadPost and supplies the reply rows
 * through an adapter. It uses the same load-more cycle as the forum list: reaching the bottom at
 * rest sets isLoading, shows the footer and calls onLoad, and loadComplete clears it and jumps to
 * the end. setPublicLoadInterface must run before the user scrolls to the bottom.
 */
package com.telmefen.nyzj.Forum;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.BitmapCache;
import com.telmefen.nyzj.Util.UtilTool;

public class PostListView extends ListView implements OnScrollListener, android.view.View.OnClickListener{
	
	/**
	 * fastitem is the first visible position plus the visible count; it equals allitem exactly
	 * when the last row, normally the footer, is on screen.
	 */
	private int fastitem,allitem;
	private boolean isLoading;
	private PublicLoadInterface load;
	private View foot,header;
	private TextView tv_title,tv_views,tv_comm,tv_time,tv_good,tv_nick;
	private RoundedImageView iv_portrait;
	private ImageLoader loader;
	private ImageView iv_level;
	private WebView webView;
	/**
	 * choseLevel maps a weiwang number to the drawable used for the author's level badge.
	 */
	private UtilTool utilTool = new UtilTool();
	public PostListView(Context context) {
		super(context);
		init(context);
	}
	
	public PostListView(Context context,AttributeSet attrs){
		super(context, attrs);
		init(context);
		
	}
	
	public PostListView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		init(context);
		
	}
	
	/**
	 * The header children are looked up in initView before the header is added, and the footer's
	 * tr row starts hidden.
	 */
	private void init(Context context){
		foot = LayoutInflater.from(context).inflate(R.layout.foot, null);
		header = LayoutInflater.from(context).inflate(R.layout.item_header_post, null);
		foot.findViewById(R.id.tr).setVisibility(View.GONE);
		initView();
		addHeaderView(header);
		addFooterView(foot);
		setOnScrollListener(this);
	}
	
	private void initView(){
		tv_title = (TextView) header.findViewById(R.id.tv_title);
		tv_views = (TextView) header.findViewById(R.id.tv_views);
		tv_comm = (TextView) header.findViewById(R.id.tv_reply);
		tv_time = (TextView) header.findViewById(R.id.tv_time);
		tv_good = (TextView) header.findViewById(R.id.tv_good);
		iv_portrait = (RoundedImageView) header.findViewById(R.id.iv_portrait);
		tv_nick = (TextView) header.findViewById(R.id.tv_nick);
		iv_level = (ImageView) header.findViewById(R.id.iv_level);
		webView = (WebView) header.findViewById(R.id.id_webview);
		loader = new ImageLoader(MyApplication.getHttpQueues(), new BitmapCache());
	}

	@Override
	public void onClick(View arg0) {
		
	}
	
	/**
	 * Counts above 999 become 999+; for example views "1500" shows " 999+", "42" shows as given,
	 * and comm " 7 " shows 评论:7. If either value does not parse, both count views keep their old
	 * text and the rest of the header still loads.
	 */
	public void loadPost( String title,String views,String comm,String time,String imgUrl,String nick,String good,String html,int weiwang ){
		
		tv_title.setText(title);
		try{
			String vis,coms;
			if( Integer.parseInt(views.trim())>999){
				vis = " 999+";
			}
			else{
				vis = ""+views;
			}
			int com = Integer.parseInt(comm.trim());
			if( com>999){
				coms = "评论:999+";
			}
			else{
				coms = "评论:"+com;
			}
			tv_views.setText(vis);
			tv_comm.setText(coms);
		}catch(Exception e){
			Log.i("Forum exception", e.toString());
		}
		tv_time.setText(time);
		// Only the exact string "1" shows the badge; any other value hides it.
		if( good.equals("1") ){
			tv_good.setVisibility(View.VISIBLE);
		}
		else{
			tv_good.setVisibility(View.GONE);
		}
		int level = utilTool.choseLevel(weiwang);
		iv_level.setImageResource(level);
		tv_nick.setText(nick);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				iv_portrait, R.drawable.loading,
				R.drawable.loading);
		// Unlike PostAdapter, no maximum size is passed, so the portrait is decoded at full size.
		loader.get(imgUrl, listener);

		// With the asset folder as base URL, relative paths in the HTML resolve to files bundled
		// in the app's assets.
		webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

	}
	
	public void loadComplete(){
		isLoading = false;
		foot.findViewById(R.id.tr).setVisibility(View.GONE);
		// getCount includes the header and footer, so count minus one selects the footer and
		// scrolls past the newly loaded replies.
		this.setSelection(this.getCount()-1);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when the last row is visible and scrolling has stopped, and only if no load
		// is pending.
		if (fastitem == allitem) {
			if (scrollState == SCROLL_STATE_IDLE) {
				if (!isLoading) {
					isLoading = true;
					foot.findViewById(R.id.tr).setVisibility(View.VISIBLE);
					load.onLoad();
				}

			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.fastitem = firstVisibleItem + visibleItemCount;
		this.allitem = totalItemCount;
	}
	

	public void setPublicLoadInterface( PublicLoadInterface loads ){
		this.load = loads;
	}

	public interface PublicLoadInterface{
		void onLoad();
	}
}
