/*
 * Binds ForumBean objects to list rows in three layouts chosen by how many image URLs a post
 * carries. The list passed to the constructor is kept by reference, so the owning screen adds or
 * clears beans and calls notifyDataSetChanged to refresh. getItemViewType splits the img string on
 * "----" to pick a layout, and getView inflates the matching layout once, caches its child views
 * in a holder stored as the row's tag, then fills the text and starts Volley image loads through
 * one ImageLoader backed by a BitmapCache.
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

// 论坛里面帖子的adapter
public class ForumAdapter extends BaseAdapter{

    private List<ForumBean> mlist =new ArrayList<>();
    private Context mcontext;
    private LayoutInflater mInflater;
    private UtilTool utilTool;
    private ImageLoader loader;

    public  ForumAdapter(Context context,List<ForumBean> list){
        // Stores the caller's list itself, not a copy.
        this.mlist =list;
        this.mcontext =context;
        utilTool = new UtilTool();
        mInflater = LayoutInflater.from(context);
        // One ImageLoader per adapter, sending requests through the app's shared request queue and
        // caching decoded bitmaps in a BitmapCache.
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
        // The id is just the row position, not the post; the post's own id is in ForumBean.id.
        return position;
    }
    // item有三种类型：无图、一张图、三张图
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0, 1, 2), because
        // ListView only recycles a row into a position of the same type.
        return 3;
    }
    @Override
    public int getItemViewType(int position) {
        ForumBean bean =mlist.get(position);
        int n = 0;
        // The literal text "null" counts as no image, the same as an empty string.
        if(bean.img.equals("")||bean.img.equals("null"))
            n =0;
        else{
            // Example: "a----b----c" gives 3 parts and type 2; "a", "a----b" or four or more parts
            // give type 1. A string made only of separators splits to 0 parts, because split drops
            // trailing empty strings, and gets type 0.
            String[] ss = bean.img.split("----");
            if(ss.length == 0) n =0;
            else{
                if(ss.length == 3)
                    n =2;
                else n =1;
            }
        }

        return n;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHodlerNone viewHodlerNone = null;
        ViewHodlerOne viewHodlerOne =null;
        ViewHodlerThree viewHodlerThree =null;
        ForumBean bean = mlist.get(position);
        String nick = bean.nick;
        String title =bean.title;
        String portraitUrl =bean.portrait;
        // Counts above 999 are capped, so 1500 views shows as "999 " and 1500 replies as "回复:999".
        int i = bean.views; if(i>999) i =999;
        String view =i+" ";
        i = bean.replys; if(i>999) i=999;
        String reply = "回复:"+i+"";
        String img = bean.img;
        // Split once here; type 1 reads the first entry and type 2 the first three.
        String[] imgs = img.split("----");
        String time =utilTool.dealDate(bean.createdTime);
        // The type decides both which layout is inflated and which holder class is read from a
        // recycled row.
        int vType  = getItemViewType(position); // viewType
        if(convertView == null)
        {
            // A new row gets the layout for its type, and each child view is looked up once and
            // kept in a holder set as the row's tag.
            switch (vType){
                case 0:
                    convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_forum1,parent,false);
                    viewHodlerNone = new ViewHodlerNone();
                    viewHodlerNone.imageView_portrait =(RoundedImageView)convertView.findViewById(R.id.id_forum_img);
                    viewHodlerNone.textView_nick = (TextView)convertView.findViewById(R.id.id_forum_textview_nick);
                    viewHodlerNone.imageView_level = (ImageView)convertView.findViewById(R.id.id_forum_imageview_level);
                    viewHodlerNone.textView_good = (TextView)convertView.findViewById(R.id.id_forum_textview_good);
                    viewHodlerNone.textView_title =(TextView)convertView.findViewById(R.id.id_forum_textview_title);
                    viewHodlerNone.textView_time =(TextView)convertView.findViewById(R.id.tv_time);
                    viewHodlerNone.textView_reply = (TextView)convertView.findViewById(R.id.tv_reply);
                    viewHodlerNone.textView_views = (TextView)convertView.findViewById(R.id.tv_forum_views);
                    convertView.setTag(viewHodlerNone);
                    break;

                case 1:
                    convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_forum2,parent,false);
                    viewHodlerOne = new ViewHodlerOne();
                    viewHodlerOne.imageView_portrait =(RoundedImageView)convertView.findViewById(R.id.id_forum_img);
                    viewHodlerOne.textView_nick = (TextView)convertView.findViewById(R.id.id_forum_textview_nick);
                    viewHodlerOne.imageView_level = (ImageView)convertView.findViewById(R.id.id_forum_imageview_level);
                    viewHodlerOne.textView_good = (TextView)convertView.findViewById(R.id.id_forum_textview_good);
                    viewHodlerOne.textView_title =(TextView)convertView.findViewById(R.id.id_forum_textview_title);
                    viewHodlerOne.textView_time =(TextView)convertView.findViewById(R.id.tv_time);
                    viewHodlerOne.textView_reply = (TextView)convertView.findViewById(R.id.tv_reply);
                    viewHodlerOne.textView_views = (TextView)convertView.findViewById(R.id.tv_forum_views);
                    viewHodlerOne.imageView_1= (ImageView)convertView.findViewById(R.id.iv_img_1);
                    convertView.setTag(viewHodlerOne);
                    break;

                case 2:
                    convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_forum3,parent,false);
                    viewHodlerThree = new ViewHodlerThree();
                    viewHodlerThree.imageView_portrait =(RoundedImageView)convertView.findViewById(R.id.id_forum_img);
                    viewHodlerThree.textView_nick = (TextView)convertView.findViewById(R.id.id_forum_textview_nick);
                    viewHodlerThree.imageView_level = (ImageView)convertView.findViewById(R.id.id_forum_imageview_level);
                    viewHodlerThree.textView_good = (TextView)convertView.findViewById(R.id.id_forum_textview_good);
                    viewHodlerThree.textView_title =(TextView)convertView.findViewById(R.id.id_forum_textview_title);
                    viewHodlerThree.textView_time =(TextView)convertView.findViewById(R.id.tv_time);
                    viewHodlerThree.textView_reply = (TextView)convertView.findViewById(R.id.tv_reply);
                    viewHodlerThree.textView_views = (TextView)convertView.findViewById(R.id.tv_forum_views);
                    viewHodlerThree.imageView_1= (ImageView)convertView.findViewById(R.id.iv_img_1);
                    viewHodlerThree.imageView_2= (ImageView)convertView.findViewById(R.id.iv_img_2);
                    viewHodlerThree.imageView_3 = (ImageView)convertView.findViewById(R.id.iv_img_3);
                    convertView.setTag(viewHodlerThree);
                    break;
            }

        }
        else{
            // A recycled row always comes from the same view type, so its tag holds the matching
            // holder class and the cast succeeds.
            switch (vType){
                case 0:
                    viewHodlerNone = (ViewHodlerNone)convertView.getTag();
                    break;
                case 1:
                    viewHodlerOne = (ViewHodlerOne)convertView.getTag();
                    break;
                case 2:
                    viewHodlerThree = (ViewHodlerThree)convertView.getTag();
                    break;
            }

        }
        switch (vType)
        {
            case 0:
               // Image loading sits in its own try, so a failure is only logged and the text
               // fields below are still filled.
               try {
                   // 头像url变化时才重新加载
                   if(viewHodlerNone.imageView_portrait.getTag() == null || !viewHodlerNone.imageView_portrait.getTag().equals(bean.portrait))
                   {
                       viewHodlerNone.imageView_portrait.setTag(bean.portrait);
                       ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(viewHodlerNone.imageView_portrait, R.drawable.loading, R.drawable.loading);
                       // Volley scales the portrait to at most 80 by 80 pixels and shows the
                       // loading drawable until it arrives and on error.
                       loader.get(bean.portrait, imageListener, 80, 80);
                   }
               }catch (Exception e){ Log.i("imageloader",e.toString());}
               viewHodlerNone.textView_nick.setText(nick);
               viewHodlerNone.textView_title.setText(title);
               viewHodlerNone.textView_time.setText(time);
               // choseLevel returns a drawable resource id for the weiwang value, which is set as
               // the level icon.
               int t = utilTool.choseLevel(bean.weiwang);
               viewHodlerNone.imageView_level.setImageResource(t);
               // Both branches are needed because a recycled row may still show the badge from its
               // previous post.
               if(bean.isGood ==1) viewHodlerNone.textView_good.setVisibility(View.VISIBLE);
               else viewHodlerNone.textView_good.setVisibility(View.GONE);
               viewHodlerNone.textView_reply.setText(reply);
               viewHodlerNone.textView_views.setText(view);
               break;

            case 1:
                try {
                    if(viewHodlerOne.imageView_portrait.getTag()==null || !viewHodlerOne.imageView_portrait.getTag().equals(bean.portrait))
                    {
                        viewHodlerOne.imageView_portrait.setTag(bean.portrait);
                        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(viewHodlerOne.imageView_portrait, R.drawable.loading, R.drawable.loading);
                        loader.get(bean.portrait, imageListener, 80, 80);
                    }
                    // The post image is requested on every bind, with no URL check; the first URL of
                    // the img string is used.
                    ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(viewHodlerOne.imageView_1, R.drawable.loading, R.drawable.loading);
                    // Post images are limited to 240 by 160 pixels.
                    loader.get(imgs[0], imageListener, 240, 160);
                }catch (Exception e){ Log.i("imageloader",e.toString());}
                viewHodlerOne.textView_nick.setText(nick);
                viewHodlerOne.textView_title.setText(title);
                viewHodlerOne.textView_time.setText(time);
                // t was declared in case 0 and is still in scope here, but Java requires it to be
                // assigned before use in this case.
                t = utilTool.choseLevel(bean.weiwang);
                viewHodlerOne.imageView_level.setImageResource(t);
                if(bean.isGood ==1) viewHodlerOne.textView_good.setVisibility(View.VISIBLE);
                else viewHodlerOne.textView_good.setVisibility(View.GONE);
                viewHodlerOne.textView_reply.setText(reply);
                viewHodlerOne.textView_views.setText(view);
                break;

            case 2:
                try {
                    if(viewHodlerThree.imageView_portrait.getTag()==null || !viewHodlerThree.imageView_portrait.getTag().equals(bean.portrait))
                    {
                        viewHodlerThree.imageView_portrait.setTag(bean.portrait);
                        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(viewHodlerThree.imageView_portrait, R.drawable.loading, R.drawable.loading);
                        loader.get(bean.portrait, imageListener, 80, 80);
                    }
                    // Type 2 means the split gave exactly three parts, so indexes 0 to 2 exist.
                    ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(viewHodlerThree.imageView_1, R.drawable.loading, R.drawable.loading);
                    loader.get(imgs[0], imageListener, 240, 160);
                    imageListener = ImageLoader.getImageListener(viewHodlerThree.imageView_2, R.drawable.loading, R.drawable.loading);
                    loader.get(imgs[1], imageListener, 240, 160);
                    imageListener = ImageLoader.getImageListener(viewHodlerThree.imageView_3, R.drawable.loading, R.drawable.loading);
                    loader.get(imgs[2], imageListener, 240, 160);
                }catch (Exception e){ Log.i("imageloader",e.toString());}
                viewHodlerThree.textView_nick.setText(nick);
                viewHodlerThree.textView_title.setText(title);
                viewHodlerThree.textView_time.setText(time);
                t = utilTool.choseLevel(bean.weiwang);
                viewHodlerThree.imageView_level.setImageResource(t);
                if(bean.isGood ==1) viewHodlerThree.textView_good.setVisibility(View.VISIBLE);
                else viewHodlerThree.textView_good.setVisibility(View.GONE);
                viewHodlerThree.textView_reply.setText(reply);
                viewHodlerThree.textView_views.setText(view);
                break;
        }
        return convertView;
    }
    // 没有图片的帖子item
    class ViewHodlerNone{
        /**
         * Its view tag records the last portrait URL requested for this row, which getView
         * compares before reloading.
         */
        public RoundedImageView imageView_portrait;
        public TextView textView_nick;
        public ImageView imageView_level;
        public TextView textView_good;
        public TextView textView_title;
        public TextView textView_time;
        public TextView textView_reply;
        public TextView textView_views;
    }
    // 带一张图片的方式
    class ViewHodlerOne {
        public RoundedImageView imageView_portrait;
        public TextView textView_nick;
        public ImageView imageView_level;
        public TextView textView_good;
        public TextView textView_title;
        public TextView textView_time;
        public TextView textView_reply;
        public TextView textView_views;
        /**
         * Shows the first URL from the post's img string.
         */
        public ImageView imageView_1;
    }
    // 带三张图片的方式
    class ViewHodlerThree {
        public RoundedImageView imageView_portrait;
        public TextView textView_nick;
        public ImageView imageView_level;
        public TextView textView_good;
        public TextView textView_title;
        public TextView textView_time;
        public TextView textView_reply;
        public TextView textView_views;
        /**
         * imageView_1 to imageView_3 show img entries 0 to 2 in that order.
         */
        public ImageView imageView_1;
        public ImageView imageView_2;
        public ImageView imageView_3;
    }

}
