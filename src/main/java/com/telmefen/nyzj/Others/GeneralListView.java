/*
 * A ListView that asks its PublicLoadInterface for more data when scrolling stops at the bottom,
 * showing the footer's loading row until loadComplete is called.
 */
package com.telmefen.nyzj.Others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.telmefen.nyzj.R;

//通用ListView:没有头部,底部加载更多
public class GeneralListView extends ListView implements AbsListView.OnScrollListener {
	private View foot;
	/**
	 * Index just past the last visible row; it equals allitem once the footer is on screen.
	 */
	private int fastitem;
	private int allitem;
	private boolean isLoading;
	private PublicLoadInterface load;

	public GeneralListView(Context context) {
		super(context);
		init(context);
	}

	public GeneralListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GeneralListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		foot = LayoutInflater.from(context).inflate(R.layout.foot, null);
		// The loading row stays hidden until a load starts.
		foot.findViewById(R.id.tr).setVisibility(View.GONE);
		addFooterView(foot);
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		fastitem = firstVisibleItem + visibleItemCount;
		allitem = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires once per stop at the end of the list. isLoading blocks further calls until
		// loadComplete, and the listener must be set before the user can reach the bottom.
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
