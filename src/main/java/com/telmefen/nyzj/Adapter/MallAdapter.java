/*
 * Binds a list of MallBean items to grid cells from item_mall, filling each with a description, a
 * price, a view count and a picture fetched through Volley. Each adapter builds one ImageLoader on
 * the app-wide request queue with a BitmapCache. getView reuses recycled cells through a
 * ViewHolder kept in the view's tag, so each cell's child views are looked up only once.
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

import java.util.List;

/*
 * 商城网格的子项:图片、描述、价格、浏览数
 * */
public class MallAdapter extends BaseAdapter {
    private List<MallBean> mlist;
    private Context mcontext;
    private ImageLoader loader;

    public MallAdapter(Context context, List<MallBean> list) {
        this.mlist = list;
        this.mcontext = context;
        // One loader per adapter, so all of its cells share the same bitmap cache.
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
        // The list position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated and its child views are cached in the tag; a recycled cell takes
        // its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_mall, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.textView_dis = (TextView) convertView.findViewById(R.id.tv_dis);
            holder.textView_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.textView_views = (TextView) convertView.findViewById(R.id.tv_views);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MallBean bean = mlist.get(position);
        holder.textView_dis.setText(bean.dis);
        // Two decimals, e.g. a price of 12.5 shows as ￥12.50.
        holder.textView_price.setText(String.format("￥%.2f", bean.price));
        holder.textView_views.setText(bean.views + "人浏览");
        // The loading drawable serves as both the placeholder and the error image, and the request
        // decodes the picture at no more than 240 by 240 pixels.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageView,
                R.drawable.loading, R.drawable.loading);
        loader.get(bean.img, listener, 240, 240);
        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;
        public TextView textView_dis, textView_price, textView_views;
    }
}
