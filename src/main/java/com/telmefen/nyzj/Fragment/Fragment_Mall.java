/*
 * Shows a grid of mall items under a banner header, fetched from the server page by page.
 * onCreateView wires the views and adds the header, which fetches its own banner image and link.
 * When the network is up it requests the first page with id "0", and the scroll listener asks for
 * the next page with the last item's id once the grid comes to rest at its end. Each reply goes
 * through addItem, which parses the items into beanList and notifies the adapter. Tapping an item
 * or the banner opens a detail activity; onStop cancels both tagged requests, and onStart retries
 * an empty first page.
 */
package com.telmefen.nyzj.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.telmefen.nyzj.Activity.Activity_mall;
import com.telmefen.nyzj.Activity.Activity_malldis;
import com.telmefen.nyzj.Adapter.MallAdapter;
import com.telmefen.nyzj.Adapter.MallBean;
import com.telmefen.nyzj.Others.HeaderGridView;
import com.telmefen.nyzj.Others.MyApplication;
import com.telmefen.nyzj.R;
import com.telmefen.nyzj.Util.BitmapCache;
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

public class Fragment_Mall extends Fragment implements AdapterView.OnItemClickListener{

    private HeaderGridView gridView;
    private MallAdapter adapter;
    private ImageLoader loader;
    /**
     * Belongs to the fragment instance rather than its view, so items survive view recreation;
     * only addItem appends to it and nothing here clears it, which is why onStart tests its size
     * to decide whether a first page is still needed.
     */
    private List<MallBean> beanList = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private UtilTool utilTool = new UtilTool();
    private int LastRow;
    /**
     * Written by onScroll whenever the last position is on screen and read by
     * onScrollStateChanged, which clears it after each check.
     */
    private boolean isLastRow = false;
    private Context context = MyApplication.getContext();
    private ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_mall,container,false);
        // initView must run first, because addHeader, setAdapter and setRefreshing below all use
        // the views it looks up.
        initView(v);
        // Assigned before addHeader starts its request, so the banner callback finds it set when
        // the reply arrives.
        loader = new ImageLoader(MyApplication.getHttpQueues(),new BitmapCache());
        // beanList is passed here; addItem later appends to it and calls notifyDataSetChanged on
        // this adapter.
        adapter = new MallAdapter(getActivity(),beanList);
        addHeader();
        gridView.setAdapter(adapter);
        if (utilTool.checkNetWork()){
            // Moves the spinner's resting position 44dp down, converted to pixels; it stays
            // visible until addItem or the error callback turns it off.
            refreshLayout.setProgressViewOffset(false, 0, UtilTool.dip2px(44.0F));
            refreshLayout.setRefreshing(true);
            loadMall("0");

        }else{
            // Nothing is requested and the spinner stays off; onStart tries the first page again
            // the next time the fragment starts with an empty list and a network.
            utilTool.toast("网络无法连接");
        }
        return v;
    }

    //初始化控件
    private void initView(View view){
        gridView = (HeaderGridView) view.findViewById(R.id.gridview);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,R.color.greenyellow,R.color.rosybrown);
        // With the pull gesture off, the spinner only appears when code calls setRefreshing(true).
        refreshLayout.setEnabled(false);

        gridView.setOnItemClickListener(this);
        //滑动到底部并停止时，以最后一项的id加载更多
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when the list comes to rest with its end visible, not on every scroll
                // frame.
                if (isLastRow && scrollState == SCROLL_STATE_IDLE){
                    // An empty list has no last id to page from, so the flag is just cleared.
                    if (beanList.size()>0){
                        MallBean bean = beanList.get(beanList.size()-1);
                        loadMall(bean.id);
                    }
                    isLastRow = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LastRow = totalItemCount;
                // Example: first visible 4 plus 6 visible equals 10 total, so the end is on
                // screen; the totalItemCount > 0 test keeps an empty grid from counting as being
                // at its end.
                if ((firstVisibleItem+visibleItemCount) == totalItemCount && totalItemCount > 0){
                    isLastRow = true;
                }else{
                    isLastRow = false;
                }
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //头视图占据前两个位置
        int k = position - 2;
        // Positions that map to no loaded item, with k past the last index, are ignored.
        if (k>=0 && k<=beanList.size()-1){
            MallBean bean = beanList.get(position-2);
            // The extra carries no keys, only this order: id, dis, price, img, shop, url; views
            // and createdTime are not passed on.
            ArrayList <String> list = new ArrayList<>();
            list.add(bean.id);
            list.add(bean.dis);
            // The double turns into its Java string form, e.g. 12.0 gives "12.0" and 9.5 gives
            // "9.5".
            list.add(""+bean.price);
            list.add(bean.img);
            list.add(bean.shop);
            list.add(bean.url);
            Intent it = new  Intent(getActivity(), Activity_mall.class);
            it.putStringArrayListExtra("mallInfo",list);
            startActivity(it);
        }
    }

    //添加头视图
    private void addHeader(){

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mall_header, null);
        imageView = (ImageView) view.findViewById(R.id.iv_mall);
        gridView.addHeaderView(view);
        String php = "mall/getMallHeader.php";
        // Tagged "getMallHeader" so onStop can cancel it; the reply arrives asynchronously, after
        // onCreateView has returned.
        VolleyRequest.Get(php,"getMallHeader", new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "code" or "data" key throws JSONException, which is caught below;
                    // any other code, or an empty array, leaves the header image unloaded and
                    // without a click handler.
                    if (jsonObject.getInt("code") == 200){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length()>0){
                            // Only the first banner entry is used; url is final so the click
                            // listener can read it later.
                            JSONObject object = jsonArray.getJSONObject(0);
                            final String img = object.getString("img");
                            final String url = object.getString("url");
                            // The loading drawable shows both while the image is fetched and if
                            // the fetch fails.
                            ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,R.drawable.loading,R.drawable.loading);
                            loader.get(img,listener);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent it = new Intent(context, Activity_malldis.class);
                                    it.putExtra("url",url);
                                    startActivity(it);
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    Log.i("jsonException",e.toString());
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley",error.toString());

            }
        });

    }

    //load mall information, post id
    private void loadMall(String id){

        String php = "mall/getMall.php";
        Map<String,String> para = new HashMap<>();
        // The page position travels as the single POST parameter "id": "0" for the first page,
        // otherwise the Id of the last loaded item.
        para.put("id",id);
        VolleyRequest.Post(php,"frag_mall",para,new VolleyInterface() {
            @Override
            public void onMySuccess(String result) {

                addItem(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                Log.i("volley",error.toString());
                // On failure nothing is added and the list keeps what it had, so only the spinner
                // needs resetting.
                refreshLayout.setRefreshing(false);

            }
        });
    }

    //添加子项
    private void addItem(String s){

        // Turned off before parsing, so the spinner stops whatever the reply holds, including an
        // empty or malformed one.
        refreshLayout.setRefreshing(false);
        if (!s.equals("")){
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getInt("code") == 200){
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // An exception on any entry, such as a missing key or a non-numeric price,
                    // ends the loop: entries parsed before it stay in beanList, but
                    // notifyDataSetChanged is skipped for this reply.
                    for (int i=0;i<jsonArray.length();i++){
                        MallBean bean = new MallBean();
                        JSONObject object = jsonArray.getJSONObject(i);
                        // The key is "Id" with a capital I; when this item is last in the list,
                        // its value becomes the next request's id.
                        bean.id = object.getString("Id");
                        bean.dis = object.getString("dis");
                        bean.price = object.getDouble("price");
                        bean.img = object.getString("img");
                        bean.shop = object.getString("shop");
                        bean.url = object.getString("url");
                        bean.views = object.getInt("views");
                        bean.createdTime = object.getString("createdTime");
                        beanList.add(bean);
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.i("jsonException",e.toString());
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // A first page cancelled in onStop left the grid empty and the spinner off: ask for it again.
        if (beanList.size()==0 && !refreshLayout.isRefreshing() && utilTool.checkNetWork()){
            refreshLayout.setRefreshing(true);
            loadMall("0");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling by tag stops Volley from delivering these responses once the fragment has
        // stopped, so the spinner that the cancelled reply would have stopped is stopped here.
        MyApplication.getHttpQueues().cancelAll("frag_mall");
        MyApplication.getHttpQueues().cancelAll("getMallHeader");
        refreshLayout.setRefreshing(false);
    }
}
