/*
 * A ListView for the forum screen that adds a header of category shortcuts and three sort tabs,
 * plus a footer loading row, and asks its owner for more rows when scrolling stops at the bottom.
 * onScroll records how far the list reaches. onScrollStateChanged compares that with the total on
 * idle, sets isLoading, shows the footer and calls PublicLoadInterface.onLoad. The owner must call
 * loadComplete to hide the footer and allow the next load. Header clicks report a pair of strings
 * to ForumClickInterface, so both interfaces must be set before the user scrolls or taps, since
 * they are called directly.
 */
package com.telmefen.nyzj.Forum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmefen.nyzj.R;

public class ForumListView extends ListView implements OnScrollListener, android.view.View.OnClickListener{
	
	private Context mcontext;
	/**
	 * fastitem is one past the last visible position and allitem is the total count, including
	 * header and footer; for example, first 5 plus 6 visible gives 11, and with a total of 11 the
	 * list is at its end.
	 */
	private int fastitem,allitem;
	/**
	 * Stays true from the moment onLoad fires until loadComplete, so repeated idle events at the
	 * bottom do not request the same page twice.
	 */
	private boolean isLoading;
	private PublicLoadInterface load;
	private View foot,header;
	private LinearLayout layout_search,layout_disease,layout_house,layout_all,layout_trade;
	private LinearLayout layout1,layout2,layout3;
	private TextView tv1,tv2,tv3;
	private View v1,v2,v3;
	private ForumClickInterface clickInterface;
	/**
	 * Read only inside initView during construction, when it still holds false, so calling
	 * setLoading later does not change which listeners are attached.
	 */
	private boolean loading = false;
	public ForumListView(Context context) {
		super(context);
		init(context);
	}
	
	public ForumListView(Context context,AttributeSet attrs){
		super(context, attrs);
		init(context);
		
	}
	
	public ForumListView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		init(context);
		
	}
	
	/**
	 * header must be inflated before initView looks up its children, and the tr row of the footer
	 * starts hidden until a load begins.
	 */
	private void init(Context context){
		this.mcontext = context;
		foot = LayoutInflater.from(context).inflate(R.layout.foot, null);
		header = LayoutInflater.from(context).inflate(R.layout.header_forum, null);
		foot.findViewById(R.id.tr).setVisibility(View.GONE);
		initView();
		addHeaderView(header);
		addFooterView(foot);
		setOnScrollListener(this);
	}
	
	private void initView(){
		layout_search = (LinearLayout) header.findViewById(R.id.id_forum_layout_search);
		layout_disease = (LinearLayout) header.findViewById(R.id.id_forum_layout_disease);
		layout_house = (LinearLayout) header.findViewById(R.id.id_forum_layout_house);
		layout_all = (LinearLayout) header.findViewById(R.id.id_forum_layout_all);
		layout_trade = (LinearLayout) header.findViewById(R.id.id_forum_layout_trade);
		layout1 = (LinearLayout) header.findViewById(R.id.id_forum_header_layout1);
		layout2 = (LinearLayout) header.findViewById(R.id.id_forum_header_layout2);
		layout3 = (LinearLayout) header.findViewById(R.id.id_forum_header_layout3);
		tv1 = (TextView) header.findViewById(R.id.id_forum_header_tv1);
		tv2 = (TextView) header.findViewById(R.id.id_forum_header_tv2);
		tv3 = (TextView) header.findViewById(R.id.id_forum_header_tv3);
		v1 = header.findViewById(R.id.id_forum_header_view1);
		v2 = header.findViewById(R.id.id_forum_header_view2);
		v3 = header.findViewById(R.id.id_forum_header_view3);
		
		if( !loading ){
			// The three tabs send "created", "updated" or "good", then paint the chosen tab's text
			// and underline toured and the other two a8a8, so exactly one tab looks selected.
			layout1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					clickInterface.clickView("click", "created");
					tv1.setTextColor(getResources().getColor(R.color.toured));
					v1.setBackgroundColor(getResources().getColor(R.color.toured));
					tv2.setTextColor(getResources().getColor(R.color.a8a8));
					v2.setBackgroundColor(getResources().getColor(R.color.a8a8));
					tv3.setTextColor(getResources().getColor(R.color.a8a8));
					v3.setBackgroundColor(getResources().getColor(R.color.a8a8));
				}
			});
			
			layout2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					clickInterface.clickView("click", "updated");
					tv1.setTextColor(getResources().getColor(R.color.a8a8));
					v1.setBackgroundColor(getResources().getColor(R.color.a8a8));
					tv2.setTextColor(getResources().getColor(R.color.toured));
					v2.setBackgroundColor(getResources().getColor(R.color.toured));
					tv3.setTextColor(getResources().getColor(R.color.a8a8));
					v3.setBackgroundColor(getResources().getColor(R.color.a8a8));
				}
			});
			
			layout3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					clickInterface.clickView("click", "good");
					tv1.setTextColor(getResources().getColor(R.color.a8a8));
					v1.setBackgroundColor(getResources().getColor(R.color.a8a8));
					tv2.setTextColor(getResources().getColor(R.color.a8a8));
					v2.setBackgroundColor(getResources().getColor(R.color.a8a8));
					tv3.setTextColor(getResources().getColor(R.color.toured));
					v3.setBackgroundColor(getResources().getColor(R.color.toured));
				}
			});
			
			// The category shortcuts only report their keyword and leave the tab colours
			// unchanged.
			layout_search.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					clickInterface.clickView("click", "search");
				}
			});
			
			layout_all.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					clickInterface.clickView("click", "all");
				}
			});
			
			layout_house.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					clickInterface.clickView("click", "house");					
				}
			});
			
			layout_disease.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					clickInterface.clickView("click", "disease");
				}
			});
			
			layout_trade.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					clickInterface.clickView("click", "trade");
				}
			});
		}
	}

	/**
	 * Required by the implemented interface; clicks are handled by the per-view listeners set in
	 * initView.
	 */
	@Override
	public void onClick(View v) {
	}
	
	public void setLoading( boolean f )
	{
		loading = f;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when the last row, normally the footer, is visible and scrolling has come to
		// rest, not while a fling is still moving.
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
	
	/**
	 * Resets the guard set in onScrollStateChanged and hides the footer's loading row; without
	 * this call no further onLoad happens.
	 */
	public void loadComplete(){
		isLoading = false;
		foot.findViewById(R.id.tr).setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only records positions; the decision to load waits for the idle state so it runs once
		// per stop rather than on every frame.
		this.fastitem = firstVisibleItem + visibleItemCount;
		this.allitem = totalItemCount;
	}
	

	public void setPublicLoadInterface( PublicLoadInterface loads ){
		this.load = loads;
	}
	
	public void setForumClickInterface( ForumClickInterface forumClickInterface )
	{
		this.clickInterface = forumClickInterface;
	}

	/**
	 * Implemented by the owner to fetch the next page, then call loadComplete.
	 */
	public interface PublicLoadInterface{
		void onLoad();
	}
	
	public interface ForumClickInterface{
		/**
		 * item is always "click" in this class, and str carries the tab or category keyword.
		 */
		void clickView(String item,String str);
	}
	
}
