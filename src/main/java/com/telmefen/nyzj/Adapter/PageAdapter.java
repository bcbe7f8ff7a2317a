/*
 * Binds a list of pageBean items to list rows in three layouts, chosen by how many image URLs an
 * item's imgs string holds. getItemViewType splits imgs on "----" and picks type 0 (no image),
 * type 2 (exactly three images) or type 1 (any other count). getView then inflates or reuses a row
 * of that type through a holder stored as the view tag. Each bind caps views and comments at 999,
 * maps the type code to a category label with getType, and starts image loads through a shared
 * Volley ImageLoader, cancelling loads a recycled row still had pending.
 */
package com.telmefen.nyzj.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.BitmapCache;

import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends BaseAdapter {
	
	/**
	 * The constructor replaces this with the caller's own list, so later edits to that list show
	 * after notifyDataSetChanged.
	 */
	private List<pageBean> mlist = new ArrayList<pageBean>();
	private Context mcontext;
	private ImageLoader loader;
	private LayoutInflater mInflater;
	public PageAdapter(Context context, List<pageBean> list) {
		this.mlist = list;
		this.mcontext = context;
		mInflater = LayoutInflater.from(context);
		// One ImageLoader per adapter runs on the application request queue, with BitmapCache as
		// its cache.
		loader = new ImageLoader(MyApplication.getHttpQueues(), new BitmapCache());
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodlerNone viewHolder_0 = null;
		ViewHodlerOne viewHolder_1 = null;
		ViewHodlerThree viewHolder_3 = null;
		pageBean pageBean = mlist.get(position);
		//获取参数
		int pageId = pageBean.pageId;
		String title = pageBean.title;
		int views = pageBean.views;
		// Caps the shown number: 1500 views becomes "999 ", while 7 stays "7 ".
		if (views>999) {
			views = 999;
		}
		String str_view = views + " ";
		int comments = pageBean.comments;
		if (comments>999) {
			comments = 999;
		}
		String str_comm = "评论:"+comments;
		String img = pageBean.imgs;
		// This uses the same split as getItemViewType, so type 2 rows always have three entries
		// here. A type 1 row may have one, two, or four or more.
		String[] imgs = img.split("----");
		int type = pageBean.type;
		
		String pageType = getType(type);
		
		String time = pageBean.createdTime;
		//根据获取的类型去生成不同的View
		int vtype = getItemViewType(position);
		
		// A recycled row always has the same view type, because ListView keeps separate scrap rows
		// per type. Its tag therefore holds the matching holder class.
		if (convertView == null) {
			//初始化
			
			switch (vtype) {
			case 0:
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.item_page_none, parent, false);
				viewHolder_0 = new ViewHodlerNone();
				viewHolder_0.textView_top = (TextView) convertView
						.findViewById(R.id.tv_top);
				viewHolder_0.textView_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder_0.textView_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder_0.textView_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				viewHolder_0.textView_comment = (TextView) convertView
						.findViewById(R.id.tv_commentcount);
				viewHolder_0.textView_views = (TextView) convertView
						.findViewById(R.id.tv_pageviews);
				convertView.setTag(viewHolder_0);
				break;
			case 1:
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.item_page_one, parent, false);
				viewHolder_1 = new ViewHodlerOne();
				viewHolder_1.textView_top = (TextView) convertView
						.findViewById(R.id.tv_top);
				viewHolder_1.textView_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder_1.textView_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder_1.textView_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				viewHolder_1.textView_comment = (TextView) convertView
						.findViewById(R.id.tv_commentcount);
				viewHolder_1.textView_views = (TextView) convertView
						.findViewById(R.id.tv_pageviews);
				viewHolder_1.imageView_1 = (ImageView) convertView
						.findViewById(R.id.iv_img_1);
				convertView.setTag(viewHolder_1);
				break;
			case 2:
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.item_page_three, parent, false);
				viewHolder_3 = new ViewHodlerThree();
				viewHolder_3.textView_top = (TextView) convertView
						.findViewById(R.id.tv_top);
				viewHolder_3.textView_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder_3.textView_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder_3.textView_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				viewHolder_3.textView_comment = (TextView) convertView
						.findViewById(R.id.tv_commentcount);
				viewHolder_3.textView_views = (TextView) convertView
						.findViewById(R.id.tv_pageviews);
				viewHolder_3.imageView_1 = (ImageView) convertView
						.findViewById(R.id.iv_img_1);
				viewHolder_3.imageView_2 = (ImageView) convertView
						.findViewById(R.id.iv_img_2);
				viewHolder_3.imageView_3 = (ImageView) convertView
						.findViewById(R.id.iv_img_3);
				
				convertView.setTag(viewHolder_3);
				break;
			}
		}else {
			//直接取出
			switch (vtype) {
			case 0:
				viewHolder_0 = (ViewHodlerNone) convertView.getTag();
				break;
			case 1:
				viewHolder_1 = (ViewHodlerOne) convertView.getTag();
				break;
			case 2:
				viewHolder_3 = (ViewHodlerThree) convertView.getTag();
				break;
			}
		}
		//更新
		switch (vtype) {
			case 0:
				// Both visibilities are set on every bind, since a recycled row may still carry
				// the previous item's state. When top is 1, the top marker replaces the time.
				if (pageBean.top==1) {
	            	viewHolder_0.textView_time.setVisibility(View.GONE);
	            	viewHolder_0.textView_top.setVisibility(View.VISIBLE);
				}else {
					viewHolder_0.textView_time.setVisibility(View.VISIBLE);
					viewHolder_0.textView_top.setVisibility(View.GONE);
				}  
				viewHolder_0.textView_title.setText(title);
				viewHolder_0.textView_time.setText(time);
				viewHolder_0.textView_type.setText(pageType);
				viewHolder_0.textView_comment.setText(str_comm);
				viewHolder_0.textView_views.setText(str_view);
				break; 
			case 1:
				if (pageBean.top==1) {
					viewHolder_1.textView_time.setVisibility(View.GONE);
					viewHolder_1.textView_top.setVisibility(View.VISIBLE);
				}else {
					viewHolder_1.textView_time.setVisibility(View.VISIBLE);
					viewHolder_1.textView_top.setVisibility(View.GONE);
				}  
				viewHolder_1.textView_title.setText(title);
				viewHolder_1.textView_time.setText(time);
				viewHolder_1.textView_type.setText(pageType);
				viewHolder_1.textView_comment.setText(str_comm);
				viewHolder_1.textView_views.setText(str_view);
				ImageLoader.ImageListener listener_1 = ImageLoader.getImageListener(
						viewHolder_1.imageView_1, R.drawable.loading,
						R.drawable.loading);
					// Only the first URL is used, even with two or more than three parts. Bitmaps
					// are requested at most 240x160, and the loading image shows while loading and
					// on error. A reused row drops the request of its earlier item, so a late reply
					// cannot show that item's picture here.
					if (viewHolder_1.container_1 != null) {
						viewHolder_1.container_1.cancelRequest();
					}
					viewHolder_1.container_1 = loader.get(imgs[0], listener_1, 240, 160);
				break;
			case 2:
				if (pageBean.top==1) {
					viewHolder_3.textView_time.setVisibility(View.GONE);
					viewHolder_3.textView_top.setVisibility(View.VISIBLE);
				}else {
					viewHolder_3.textView_time.setVisibility(View.VISIBLE);
					viewHolder_3.textView_top.setVisibility(View.GONE);
				}  
				viewHolder_3.textView_title.setText(title);
				viewHolder_3.textView_time.setText(time);
				viewHolder_3.textView_type.setText(pageType);
				viewHolder_3.textView_comment.setText(str_comm);
				viewHolder_3.textView_views.setText(str_view);
				ImageLoader.ImageListener listener1 = ImageLoader.getImageListener(
						viewHolder_3.imageView_1, R.drawable.loading,
						R.drawable.loading);
				ImageLoader.ImageListener listener2 = ImageLoader.getImageListener(
						viewHolder_3.imageView_2, R.drawable.loading,
						R.drawable.loading);
				ImageLoader.ImageListener listener3 = ImageLoader.getImageListener(
						viewHolder_3.imageView_3, R.drawable.loading,
						R.drawable.loading);
				// All three containers are assigned together, so a non-null first one means a
				// previous bind exists. Cancelling stops late replies for that earlier item from
				// filling these images.
				if (viewHolder_3.container_1 != null) {
					viewHolder_3.container_1.cancelRequest();
					viewHolder_3.container_2.cancelRequest();
					viewHolder_3.container_3.cancelRequest();
				}
				viewHolder_3.container_1 = loader.get(imgs[0], listener1, 240, 160);
				viewHolder_3.container_2 = loader.get(imgs[1], listener2, 240, 160);
				viewHolder_3.container_3 = loader.get(imgs[2], listener3, 240, 160);
				break;
			}
			
		return convertView;
	}
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		pageBean bean = mlist.get(position);
		// Trace: "" or "null" gives 0, "a.jpg" gives 1 part and type 1, "a----b" gives 2 parts and
		// type 1, and "a----b----c" gives type 2. "----" splits to 0 parts, because trailing empty
		// strings are dropped, so it stays type 0.
		if ( !bean.imgs.equals("") && !bean.imgs.equals("null")) {
			String[] parts = bean.imgs.split("----");
			if (parts.length!=0) {
				if (parts.length==3) {
					type = 2;
				}else {
					type = 1;
				}
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, which is 0 to 2.
		return 3;
	}
	private String getType(int type) {
		String label = null;
		// Maps category codes 0 to 7 to labels. Any other code gets the same label as 0.
		switch (type) {
		case 0:
			label = "饲养管理";
			break;
		case 1:
			label = "疾病防治";
			break;
		case 2:
			label = "市场行情";
			break;
		case 3:
			label = "视频教学";
			break;
		case 4:
			label = "经验分享";
			break;
		case 5:
			label = "品种育种";
			break;
		case 6:
			label = "牧草资源";
			break;
		case 7:
			label = "场舍设计";
			break;
		default:
			label = "饲养管理";
			break;
		}
		return label;
	}
	class ViewHodlerNone {
		public TextView textView_top, textView_title, textView_time,
				textView_type, textView_comment, textView_views;
	}

	/**
	 * The container keeps the pending image request so the next bind of this row can cancel it.
	 */
	class ViewHodlerOne {
		public TextView textView_top, textView_title, textView_time,
				textView_type, textView_comment, textView_views;
		public ImageView imageView_1;
		public ImageLoader.ImageContainer container_1;
	}

	class ViewHodlerThree {
		public TextView textView_top, textView_title, textView_time,
				textView_type, textView_comment, textView_views;
		public ImageView imageView_1, imageView_2, imageView_3;
		public ImageLoader.ImageContainer container_1, container_2, container_3;
	}
}
