/*
 * Shows the user panel: name, account and avatar from the "user" SharedPreferences, an
 * unread-message icon, and rows that open activities. getUser decides the login state from the
 * stored username. onResume clears isLogin, rereads the unread flag and calls getUser again, so
 * the panel picks up changes made since the last read whenever the fragment resumes. While isLogin
 * is false, the profile, message, collection and post rows open the login screen instead of their
 * own activity; the settings row opens its activity either way.
 */
package com.telmefen.nyzj.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.telmefen.nyzj.Activity.Activity_collection;
import com.telmefen.nyzj.Activity.Activity_login;
import com.telmefen.nyzj.Activity.Activity_message;
import com.telmefen.nyzj.Activity.Activity_mypost;
import com.telmefen.nyzj.Activity.Activity_soft;
import com.telmefen.nyzj.Activity.Activity_user;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.BitmapCache;
import com.telmefen.nyzj.Util.UtilTool;

public class Fragment_Setting extends Fragment {

    /**
     * The application context, read when the fragment is constructed; every intent started here is
     * built with it.
     */
    private Context mcontext = MyApplication.getContext();
    private LinearLayout layout_user,layout_setting,layout_message;
    private TextView textView_nick, textView_id;
    private RoundedImageView imageView;
    private LinearLayout layout_collect,layout_service,layout_post,layout_bill;
    private ImageLoader imageLoader;
    private UtilTool utilTool = new UtilTool();
    private ImageView imageView_message;
    /**
     * Gates the profile, message, collection and post rows, and is read at click time.
     */
    private boolean isLogin = false;

    /**
     * 1 shows the red message icon; any other value shows the plain one.
     */
    private int messageState = 0;

    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_setting,container,false);
        // Must be set before getUser runs below, since getUser reads every value from it.
        sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        imageLoader = new ImageLoader(MyApplication.getHttpQueues(),new BitmapCache());
        messageState = utilTool.getMess();
        // initView must run before initEvent and getUser, which use the views it looks up.
        initView(v);
        initEvent();
        getUser();
        return v;
    }

    private void initView(View view){

        layout_user = (LinearLayout)view.findViewById(R.id.id_setting_layout_user);
        layout_setting = (LinearLayout)view.findViewById(R.id.id_setting_layout_setting);
        layout_message = (LinearLayout) view.findViewById(R.id.id_setting_layout_message);
        textView_nick = (TextView)view.findViewById(R.id.id_setting_textview_nick);
        textView_id = (TextView)view.findViewById(R.id.id_setting_textview_id);
        imageView = (RoundedImageView)view.findViewById(R.id.id_setting_roundimage);
        layout_collect = (LinearLayout) view.findViewById(R.id.id_setting_layout_collect);
        layout_service = (LinearLayout) view.findViewById(R.id.id_setting_layout_service);
        layout_post = (LinearLayout) view.findViewById(R.id.id_setting_layout_forum);
        layout_bill = (LinearLayout) view.findViewById(R.id.id_setting_layout_bill);
        imageView_message = (ImageView) view.findViewById(R.id.iv_message);
    }

    private void initEvent(){

        if (messageState == 1){
            imageView_message.setImageResource(R.drawable.message_red);
        }else{
            imageView_message.setImageResource(R.drawable.message);
        }

        layout_bill.setVisibility(View.GONE);

        //用户名设置监听
        layout_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLogin){
                    Intent it = new Intent(mcontext,Activity_user.class);
                    startActivity(it);
                }else{
                    Intent it = new Intent(mcontext,Activity_login.class);
                    startActivity(it);
                }


            }
        });

        //消息设置监听
        layout_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin){
                    Intent it = new Intent(mcontext,Activity_message.class);
                    startActivity(it);
                }else{
                    Intent it = new Intent(mcontext,Activity_login.class);
                    startActivity(it);
                }

            }
        });

        //收藏设置监听
        layout_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLogin){
                    Intent it = new Intent(mcontext,Activity_collection.class);
                    startActivity(it);
                }else{
                    Intent it = new Intent(mcontext,Activity_login.class);
                    startActivity(it);
                }

            }
        });

        //贴子设置监听
        layout_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLogin){
                    Intent it = new Intent(mcontext,Activity_mypost.class);
                    startActivity(it);
                }else{
                    Intent it = new Intent(mcontext,Activity_login.class);
                    startActivity(it);
                }

            }
        });

        layout_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        layout_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent it = new Intent(mcontext,Activity_soft.class);
                startActivity(it);
            }
        });
    }

    //获取用户信息，检测用户登陆状态
    private void getUser(){


        // The default is the literal string "null", so a missing username and a stored "null" both
        // count as logged out.
        String username = sharedPreferences.getString("username","null");
        String nickname = sharedPreferences.getString("nickname","null");
        // Used only in the logged-in branch, as the avatar URL.
        String portrait = sharedPreferences.getString("portrait","");

        if (username.equals("null")){
            textView_nick.setText("请登录");
            textView_id.setText("登录后更精彩");
            imageView.setImageResource(R.drawable.nyzj_small);

        }else{
            isLogin = true;
            textView_nick.setText(nickname);
            textView_id.setText("账号:"+username);
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,R.drawable.loading,R.drawable.loading);
            // Volley decodes the avatar to fit within 240 by 160 pixels; the loading drawable
            // stays if the fetch fails.
            imageLoader.get(portrait,listener,240,160);

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset first because getUser only ever sets it to true, so a username removed in the
        // meantime shows as logged out.
        isLogin = false;//用户登录状态为否
        // Reread on every resume, so the icon matches the current unread state whenever the
        // fragment comes back.
        messageState = utilTool.getMess();//获取是否有未读消息

        if (messageState == 1){
            imageView_message.setImageResource(R.drawable.message_red);
        }else{
            imageView_message.setImageResource(R.drawable.message);
        }

        getUser();


    }
}
