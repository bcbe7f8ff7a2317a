/*
 * Runs a keyword search over articles and shows the results in a list that pages in more results
 * as the user scrolls. Each search clears the shared beanList and asks for the first page. Later
 * pages pass the pageId of the last item held, and addItem parses each JSON reply and appends to
 * the same list the PageAdapter draws from. Tapping a row opens Activity_page with that article's
 * fields. Pending requests carry a tag so onStop can cancel them.
 */
package com.telmefen.nyzj.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.telmefen.nyzj.Adapter.PageAdapter;
import com.telmefen.nyzj.Adapter.pageBean;
import com.telmefen.nyzj.Others.GeneralListView;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.UtilTool;
import com.telmefen.nyzj.Util.VolleyInterface;
import com.telmefen.nyzj.Util.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_searchPage extends Activity implements GeneralListView.PublicLoadInterface, AdapterView.OnItemClickListener{
    private ImageView imageView;
    private Button button;
    private EditText editText;
    private GeneralListView listView;
    private PageAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Shared with the adapter by reference: the search button clears it, addItem appends to it,
     * and onLoad and onItemClick read it, so every change must be followed by
     * notifyDataSetChanged.
     */
    private List<pageBean> beanList=new ArrayList<>();
    private Context context= MyApplication.getContext();
    private UtilTool utilTool=new UtilTool();
    private boolean isEmpty=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchpost);
        initView();
        initEvent();
        adapter=new PageAdapter(context,beanList);
        listView.setAdapter(adapter);
        listView.setPublicLoadInterface(this);
        // Focuses the search box and forces the soft keyboard open so the user can type at once;
        // any failure here is only logged and does not stop the screen.
        try {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }catch (Exception e) {
            Log.i("exception",e.toString());
        }
    }

    private void initView(){
        imageView= (ImageView) findViewById(R.id.id_back);
        editText= (EditText) findViewById(R.id.et_search);
        editText.setHint("搜索文章");
        button= (Button) findViewById(R.id.bt_confirm);
        listView= (GeneralListView) findViewById(R.id.listview);
        refreshLayout= (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,R.color.greenyellow,R.color.rosybrown);
        // Swipe gestures are turned off, so this layout serves only as a spinner that getPost's
        // callbacks start and stop through setRefreshing.
        refreshLayout.setEnabled(false);
        listView.setOnItemClickListener(this);
    }

    private void initEvent(){
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content=editText.getText().toString().trim();
                // The keyword is trimmed before the length check, so " a " becomes "a" with length
                // 1 and is rejected with a toast.
                if(content.length()<2){
                    utilTool.toast("请输入关键词，字数不少于2");
                }else{
                    if(utilTool.checkNetWork()){
                        refreshLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(true);
                        // Clearing before the request makes a new search start from an empty list;
                        // the id "0" asks for the first page.
                        beanList.clear();
                        isEmpty=true;
                        getPost(content,"0");
                        // Runs before the asynchronous reply arrives, so the old results disappear
                        // from the screen at once.
                        adapter.notifyDataSetChanged();
                    }else{
                        utilTool.toast("无法连接网络");
                    }
                }
            }
        });
    }


    /**
     * Posts the keyword and a paging id to the endpoint under the tag that onStop cancels. Both
     * callbacks stop the spinner and call loadComplete, so the list can ask for more again even
     * after an error.
     */
    private void getPost(String key,String id){
        String php="page/getPageByKey.php";
        Map<String,String> para=new HashMap<>();
        para.put("key",key);
        para.put("id",id);
        VolleyRequest.Post(php, "Activity_searchpage", para, new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                refreshLayout.setRefreshing(false);
                listView.loadComplete();
                Log.i("getpost",result);
                // Appends the parsed items; it never replaces what is already in beanList.
                addItem(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley",error.toString());
                refreshLayout.setRefreshing(false);
                listView.loadComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the end of the data open nothing.
        if(position<beanList.size()){
            pageBean bean=beanList.get(position);
            int pageId=bean.pageId;
            // Type 3 sends isVideo true; every other type sends false with the same other extras.
            if(bean.type==3){
                Intent it=new Intent(this,Activity_page.class);
                it.putExtra("pageId",pageId);
                it.putExtra("html",bean.html);
                it.putExtra("comments",bean.comments);
                it.putExtra("imgs",bean.imgs);
                it.putExtra("title",bean.title);
                it.putExtra("isVideo",true);
                startActivity(it);
            }else {
                Intent it=new Intent(this,Activity_page.class);
                it.putExtra("pageId",pageId);
                it.putExtra("html",bean.html);
                it.putExtra("comments",bean.comments);
                it.putExtra("imgs",bean.imgs);
                it.putExtra("title",bean.title);
                it.putExtra("isVideo",false);
                startActivity(it);
            }
        }
    }

    @Override
    public void onLoad() {
        if(utilTool.checkNetWork()){
            String content=editText.getText().toString().trim();
            if(content.length()<2){
                utilTool.toast("请输入关键词，字数不少于2");
            }else{
                if(beanList.size()==0){
                    getPost(content,"0");
                }else{
                    pageBean bean=beanList.get(beanList.size()-1);
                    getPost(content,""+bean.pageId);
                }
            }
        }else{
            listView.loadComplete();
        }
    }
    private void addItem(String s){
        // An empty reply, a code other than 200, or a JSONException appends nothing new to the
        // adapter's view.
        if(!s.equals("")){
            Log.i("json",s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code=jsonObject.getInt("code");
                if (code==200) {

                    JSONArray jsonArray=jsonObject.getJSONArray("data");
                    for(int i=0;i<jsonArray.length();i++){
                        pageBean bean=new pageBean();
                        JSONObject object=jsonArray.getJSONObject(i);
                        bean.pageId=object.getInt("Id");
                        bean.title=object.getString("title");
                        bean.views=object.getInt("views");
                        bean.comments=object.getInt("comments");
                        bean.imgs=object.getString("imgs");
                        bean.type=object.getInt("type");
                        bean.html=object.getString("html");
                        // An empty imgs value is stored as the literal string "null".
                        if(bean.imgs.equals("")){
                            bean.imgs="null";
                        }
                        bean.type=object.getInt("type");
                        // The raw createdTime string is passed through dealDate before it is
                        // stored.
                        bean.createdTime=utilTool.dealDate(object.getString("createdTime"));
                        beanList.add(bean);
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                Log.i("jsonException",e.toString());
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every request still pending under this screen's tag, so no callback updates
        // these views after the screen stops.
        MyApplication.getHttpQueues().cancelAll("Activity_searchpage");
    }
}
