/*
 * Adapter that binds a list of CommBean replies to comment rows, reusing rows through a ViewHolder
 * tag. It keeps the caller's list reference, so the caller changes the list and then calls
 * notifyDataSetChanged. Portraits load through a Volley ImageLoader backed by BitmapCache on the
 * application's request queue.
 */
package com.telmefen.nyzj.Forum;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.BitmapCache;
import com.telmefen.nyzj.Util.UtilTool;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends BaseAdapter {

	/**
	 * The empty list is replaced by the constructor's argument, so getCount reflects the caller's
	 * list.
	 */
	private List<CommBean> mlist = new ArrayList<CommBean>();
	private LayoutInflater mInflater;
	private ImageLoader loader;
	private UtilTool utilTool;

	public PostAdapter(Context context, List<CommBean> list) {
		this.mlist = list;
		this.utilTool = new UtilTool();
		mInflater = LayoutInflater.from(context);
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

		return position;
	}
	
	class ViewHolder {
		public RoundedImageView iv_portrait;
		public TextView tv_nick;
		public TextView tv_time;
		public TextView tv_content;
		public TextView tv_old;
		public ImageView iv_level;
		public TextView tv_lou;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder, so the findViewById lookups run only once
		// per inflated row.
		if( convertView == null ){
			convertView = mInflater.inflate(R.layout.item_comm_post, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_portrait = (RoundedImageView) convertView.findViewById(R.id.iv_portrait);
			viewHolder.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
			viewHolder.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
			viewHolder.tv_lou = (TextView) convertView.findViewById(R.id.tv_lou);
			viewHolder.tv_old = (TextView) convertView.findViewById(R.id.tv_old);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_reply);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		CommBean bean = mlist.get(position);
	
		// Both an empty string and the literal text null mean no portrait. Setting the placeholder
		// also clears an image left over from a recycled row.
		if( !bean.portrait.equals("")&&!bean.portrait.equals("null") ){
			try{
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.iv_portrait, R.drawable.loading, R.drawable.loading);
				// The last two arguments cap the decoded bitmap at 240 by 240 pixels.
				loader.get(bean.portrait, listener,240, 240);
				}
			catch(Exception e){
				Log.i("imageloader", e.toString());
			}
		}
		else{
			viewHolder.iv_portrait.setImageResource(R.drawable.loading);
		}
		
		// Floors count from one, so position 0 shows 1楼.
		viewHolder.tv_lou.setText((position+1)+"楼");
		viewHolder.tv_nick.setText(bean.nick);
		
		// The quote row is hidden when old is empty or the text null. It is set explicitly both
		// ways because recycled rows keep their earlier visibility.
		if( bean.old.equals("null") || bean.old.equals("")){
			viewHolder.tv_old.setVisibility(View.GONE);
		}
		else{
			viewHolder.tv_old.setVisibility(View.VISIBLE);
		}
		viewHolder.tv_old.setText(bean.old);
		viewHolder.tv_content.setText(bean.content);
		// choseLevel turns the weiwang value into a drawable resource id for the level badge.
		int level =utilTool.choseLevel(bean.weiwang);
		viewHolder.iv_level.setImageResource(level);
		// A time longer than six characters loses its first five, so a 16-character value shows
		// its last 11; shorter values are shown whole.
		if( bean.time.length()>6){
			String time = bean.time.substring(5);
			viewHolder.tv_time.setText(time);
		}
		else{
			viewHolder.tv_time.setText(bean.time);
		}
		
		
		return convertView;
	}

}
