/*
 * Supplies comment rows to an AdapterView such as a ListView, one row per PageCommBean in the list
 * given to the constructor. getView reuses recycled rows through a holder kept in each row's tag,
 * fills in nick, comment and time, shows the old text only when it has a value, and loads the
 * avatar through a Volley ImageLoader on the application request queue. The list is kept by
 * reference, so after changing it the caller must call notifyDataSetChanged for rows to redraw.
 */
package com.telmefen.nyzj.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.React.MainApplication;
import com.telmefen.nyzj.Util.BitmapCache;

import java.util.ArrayList;
import java.util.List;

public class PageCommAdapter extends BaseAdapter {
    private List<PageCommBean> mlist = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mcontext;
    private ImageLoader loader;
    public PageCommAdapter(Context context, List<PageCommBean> list){
        // The caller's list replaces the initial empty one, and getCount, getItem and getView all
        // read it directly.
        this.mlist = list;
        this.mcontext = context;
        mInflater = LayoutInflater.from(context);
        // One loader per adapter, built on the app-wide request queue with BitmapCache as its
        // image cache.
        loader = new ImageLoader(MainApplication.getHttpQueues(), new BitmapCache());
    }
    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int i) {
        return mlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names the same comment only while the list
        // order stays unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHodler viewHodler;
        // A null view means there is no recycled row, so the child views are looked up once here
        // and kept in the tag for later reuse.
        if(view==null){
            //绑定布局
            view = mInflater.inflate(R.layout.item_pagecomm,null);
            viewHodler = new ViewHodler();
            viewHodler.textView_nick = (TextView) view.findViewById(R.id.id_item_nick);
            viewHodler.imageView = (ImageView) view.findViewById(R.id.id_item_img);
            viewHodler.textView_comment = (TextView) view.findViewById(R.id.id_item_content);

            viewHodler.textView_old = (TextView) view.findViewById(R.id.id_item_old);
            viewHodler.textView_time = (TextView) view.findViewById(R.id.id_item_time);
            viewHodler.layout_like = (RelativeLayout) view.findViewById(R.id.id_layout_like);
            view.setTag(viewHodler);

        }else {
            viewHodler = (ViewHodler) view.getTag();
        }
        final PageCommBean bean = mlist.get(i);
        viewHodler.textView_nick.setText(bean.nick);
        viewHodler.textView_comment.setText(bean.comment);
        viewHodler.textView_time.setText(bean.time);
        // Hidden for null, empty or the literal text "null"; the else branch must set VISIBLE
        // again because a recycled row may have been hidden for an earlier item.
        if(bean.old==null||bean.old.equals("")||bean.old.equals("null")){
            viewHodler.textView_old.setVisibility(View.GONE);
        }else{
            viewHodler.textView_old.setVisibility(View.VISIBLE);
            viewHodler.textView_old.setText(bean.old);
        }
        try{
            // The same loading drawable is used as placeholder and as error image, so a failed
            // load keeps showing it.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHodler.imageView,
                    R.drawable.loading, R.drawable.loading);
            // A reused row drops the request of its earlier comment, so a late reply cannot show
            // that commenter's avatar here.
            if (viewHodler.container != null) {
                viewHodler.container.cancelRequest();
            }
            // Asks for at most 80x80 and keeps the container so the next reuse of this row can
            // cancel it; any exception here is only logged and the row is still returned.
            viewHodler.container = loader.get(bean.img,listener,80,80);
        } catch(Exception ex){
            Log.i("imageloader",ex.toString());
        }
        // Holds the position, not the bean, so a click handler reading this tag must look the item
        // up in the current list.
        viewHodler.layout_like.setTag(i);
        return view;
    }

    public interface InnerItemOnclickListener{
        void itemClick(View v);
    }

    /**
     * One per inflated row, kept in the row's tag; container is the row's latest avatar request.
     */
    class ViewHodler{
        public TextView textView_nick;
        public ImageView imageView;
        public TextView textView_comment;
        public TextView textView_old;
        public TextView textView_time;
        public RelativeLayout layout_like;
        public ImageLoader.ImageContainer container;
    }
}
