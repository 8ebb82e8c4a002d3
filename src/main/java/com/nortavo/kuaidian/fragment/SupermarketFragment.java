/*
 * Shows a store's goods by category: a vertical category list, a horizontal sub-category bar and a
 * two-column goods grid. init reads the stored StoreInfo, wires the adapters and tap listeners,
 * shows the business time and requests the categories. When they arrive, the first category's
 * sub-categories, led by a "全部" entry, and its first goods page are loaded. A tap on a different
 * category or sub-category first calls dataReset, which cancels the pending goods request and
 * clears paging, then sets categoryId and subCategoryId and requests goods. Goods pages append to
 * goodsListForCategory, and loadHandler message 1 fetches the next page while the previous one was
 * full.
 */
package com.nortavo.kuaidian.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.activity.BaseActivity;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.adapter.GoodsCategoryAdapter;
import com.nortavo.kuaidian.adapter.GoodsSubCategoryAdapter;
import com.nortavo.kuaidian.adapter.SuperMGoodsAdapter;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.GoodsCategory;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.utils.CommonUtils;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.widget.RecyclerItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SupermarketFragment extends BaseFragment {

    View rootView; //Fragment的根视图
    private LinearLayout supermarket_businesstime_ll;
    private TextView supermarket_businesstime_tv;
    private StoreInfo storeInfo;
    private RecyclerView categoryRecyclerView,subCategoryRecyclerView, goodsRecyclerView;
    private GoodsCategoryAdapter categoryAdapter;
    private GoodsSubCategoryAdapter subCategoryAdapter;
    private SuperMGoodsAdapter goodsAdapter;
    private ArrayList<HotGoods> goodsListForCategory = new ArrayList<HotGoods>();
    private ArrayList<HotGoods> goodsListForSubCategory = new ArrayList<HotGoods>();

    /**
     * Replaced by each category response, so it can become null if that response has no data.
     */
    private ArrayList<GoodsCategory> categoryList = new ArrayList<>();
    private ArrayList<GoodsCategory.SubCategory> subCategoryList = new ArrayList<>();
    private int lastSelectedCategoryPosition;

    /**
     * Sent as "cid" with every goods request; set from the tapped category or from a
     * sub-category's fid.
     */
    private String categoryId = "";
    /**
     * Sent as "sid"; empty for the "全部" entry or a category without sub-categories.
     */
    private String subCategoryId = "";

    public SupermarketFragment() {
       
    }




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_supermarket, container, false);
        
        init();
        return rootView;
    }


    private void init() {
        // init expects a StoreInfo stored under this file and key, since its business time and id
        // are read without a null check.
        storeInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_storeinfo");
        lastSelectedCategoryPosition = 0;
        categoryRecyclerView = (RecyclerView) rootView.findViewById(R.id.supermarket_category_recyclerview);
        subCategoryRecyclerView = (RecyclerView)rootView.findViewById(R.id.supermarket_sub_category_recyclerview);
        goodsRecyclerView = (RecyclerView) rootView.findViewById(R.id.supermarket_goods_recyclerview);
        supermarket_businesstime_ll = (LinearLayout)rootView.findViewById(R.id.supermarket_businesstime_ll);
        supermarket_businesstime_tv = (TextView)rootView.findViewById(R.id.supermarket_businesstime_tv);

        // The adapter receives the host cast to MainActivity and loadHandler, so the host must be
        // a MainActivity.
        goodsAdapter = new SuperMGoodsAdapter(getActivity(), goodsListForCategory,(com.nortavo.kuaidian.activity.MainActivity)getActivity(),loadHandler);

        categoryAdapter = new GoodsCategoryAdapter(getActivity(), categoryList);
        subCategoryAdapter = new GoodsSubCategoryAdapter(getActivity(), subCategoryList);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        subCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
        // lineNum is a field initializer, so it is already 2 when init runs and the grid has two
        // columns.
        goodsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), lineNum));
        categoryRecyclerView.setAdapter(categoryAdapter);
        subCategoryRecyclerView.setAdapter(subCategoryAdapter);
        goodsRecyclerView.setAdapter(goodsAdapter);

        //左侧分类
        categoryRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view ,int position) {
                // Tapping the selected category again does nothing, keeping the current goods and
                // paging.
                if (position != categoryAdapter.getSelectedPosition()) {
                    // Resetting before the ids change cancels the old category's pending reply so
                    // it cannot be appended to the new list.
                    dataReset();
                    categoryAdapter.setSelectedPosition(position);
                    categoryAdapter.notifyDataSetChanged();

                    GoodsCategory goodsCategory = categoryList.get(position);
                    // Example: a category with sub-categories A and B gives [全部, A, B], and the
                    // bar's selection returns to index 0 below.
                    subCategoryList = formatSubCategory(goodsCategory.getList(),goodsCategory.getId());
                    subCategoryAdapter.setList(subCategoryList);

                    categoryId = goodsCategory.getId();
                    // Index 0 is the "全部" entry with an empty id, so the first request sends an
                    // empty "sid". formatSubCategory adds that entry only when the category has
                    // sub-categories; without them the list is empty and "sid" is empty too.
                    subCategoryId = subCategoryList.isEmpty() ? "" : subCategoryList.get(0).getId();
                    getGoodsList();
                    // Puts the bar's selection on index 0, matching the sid just requested.
                    subCategoryAdapter.setSelectedPosition(0);
                }
            }
        }));

        //顶部导航
        subCategoryRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view ,int position) {
                // Tapping the sub-category that is already selected does nothing.
                if (position != subCategoryAdapter.getSelectedPosition()) {
                    dataReset();
                    // findViewHolderForAdapterPosition returns null when that row has no bound
                    // view, for example when it is scrolled off, so the old highlight is cleared
                    // only when it is on screen.
                    GoodsSubCategoryAdapter.ViewHolder oldViewHolder = (GoodsSubCategoryAdapter.ViewHolder) subCategoryRecyclerView.findViewHolderForAdapterPosition(subCategoryAdapter.getSelectedPosition());
                    if(oldViewHolder != null) {
                        oldViewHolder.unselect();
                    }
                    GoodsSubCategoryAdapter.ViewHolder viewHolder = (GoodsSubCategoryAdapter.ViewHolder)subCategoryRecyclerView.getChildViewHolder(view);
                    viewHolder.select();
                    subCategoryAdapter.setSelectedPosition(position);
                    GoodsCategory.SubCategory subCategory = subCategoryList.get(position);
                    // For "全部" the fid is the parent id passed to formatSubCategory, so cid still
                    // names the parent category.
                    categoryId = subCategory.getFid();
                    subCategoryId = subCategory.getId();
                    getGoodsList();
                }
            }
        }));

        supermarket_businesstime_tv.setText(storeInfo.getBusiness_time());

        getCategory();



    }




    //处理商品子分类信息，在前面加上"全部"
    private ArrayList<GoodsCategory.SubCategory> formatSubCategory(ArrayList<GoodsCategory.SubCategory> listParam, String fid){
        ArrayList<GoodsCategory.SubCategory> list;
        // A null or empty list gives a new empty list, with no "全部" entry.
        if(listParam != null && listParam.size() > 0){
            list = new ArrayList<GoodsCategory.SubCategory>();
            // The "全部" entry has an empty id and the parent id as fid, so choosing it asks for the
            // whole category.
            list.add(new GoodsCategory.SubCategory("","全部",fid));
            list.addAll(listParam);
        }else{
            list = new ArrayList<GoodsCategory.SubCategory>();
        }
        return list;
    }

    /**
     * Clears the goods and paging, shows the store's business time (init shows it when the view is
     * not made yet) and loads the categories again. The first category's goods are requested once
     * the categories arrive.
     */
    public void refresh() {
        dataReset();
        // The preferences are read again so a changed store gets its new id as "mid" and its new
        // business time.
        storeInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_storeinfo");
        if (supermarket_businesstime_tv != null) {
            supermarket_businesstime_tv.setText(storeInfo.getBusiness_time());
        }
        getCategory();
    }


    private int hasNext = 0;
    private final int pageCount = 20;
    private String lastId = ""; //记录最后一个Id
    private final int lineNum = 2; //一行两个商品
    /**
     * Kept so dataReset can cancel it; each getGoodsList call overwrites it.
     */
    private GsonRequest<BaseModel<ArrayList<HotGoods>>> goodsRequest; //最后发出的商品请求
    /**
     * Run before every new category or sub-category so paging starts from the first page. The
     * goods request still pending is cancelled, so its reply is not appended. The adapter is
     * updated only when the next response arrives.
     */
    private void dataReset() {
        if (goodsRequest != null) {
            goodsRequest.cancel();
        }
        lastId = "";
        hasNext = 0;
        goodsListForCategory.clear();
    }
    /**
     * Rebinds the goods rows from the current list without a request; it does nothing before init
     * creates the adapter.
     */
    public void refreshGoodsCount() {
        if(goodsAdapter!=null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    private void getCategory() {
        Type type = new TypeToken<BaseModel<ArrayList<GoodsCategory>>>(){}.getType();

        HashMap<String, String> paramMap = new HashMap<String, String>();
        // The parameter map is empty, so the query depends only on the endpoint.
        String params = BaseActivity.encryptionForGet(paramMap, UrlCenter.GETCATEGORY);
        Log.e("request url", UrlCenter.GETCATEGORY + params);
        // When the fragment has no activity, no request is sent and the lists stay unchanged.
        if(getActivity() != null) {
            ((MainActivity) getActivity()).addToRequestQueue(new GsonRequest<BaseModel<ArrayList<GoodsCategory>>>(
                            Request.Method.GET,
                            UrlCenter.GETCATEGORY + params,
                            type,
                            new Response.Listener<BaseModel<ArrayList<GoodsCategory>>>() {
                                @Override
                                public void onResponse(BaseModel<ArrayList<GoodsCategory>> response) {
                                    // The response list replaces the field and is given to the
                                    // adapter as is, even when it is null or empty. An answer that
                                    // comes after the fragment left its activity asks for no goods.
                                    categoryList = response.getData();
                                    categoryAdapter.setList(categoryList);
                                    if (categoryList != null && categoryList.size() > 0 && getActivity() != null) {

                                        subCategoryList = formatSubCategory(categoryList.get(0).getList(),categoryList.get(0).getId());
                                        subCategoryAdapter.setList(subCategoryList);

                                        categoryId = categoryList.get(0).getId();
                                        subCategoryId = subCategoryList.isEmpty() ? "" : subCategoryList.get(0).getId();
                                        getGoodsList();
                                    }

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Only a message is shown; the category list and goods keep
                                    // their previous contents.
                                    CommonUtils.showMsgDialog(QsdApplication.getContext(), "网络异常！");
                                }
                            }
                    ),
                    null);
        }
    }



    /**
     * 获取当前分类下的商品列表
     */
    private void getGoodsList () {
        Type type = new TypeToken<BaseModel<ArrayList<HotGoods>>>(){}.getType();

        HashMap<String, String> paramMap = new HashMap<String, String>();
        // "mid" comes from the stored StoreInfo, so the goods belong to that store.
        paramMap.put("mid", storeInfo.getId());
        paramMap.put("cid", categoryId); //父类ID
        paramMap.put("sid", subCategoryId); //子类ID
        paramMap.put("last_id", lastId); //最后一个商品ID

        String params = BaseActivity.encryptionForGet(paramMap, UrlCenter.GETGOODS);
        Log.e("request url", UrlCenter.GETGOODS + params);
        ((MainActivity) getActivity()).addToRequestQueue(goodsRequest = new GsonRequest<BaseModel<ArrayList<HotGoods>>>(
                        Request.Method.GET,
                        UrlCenter.GETGOODS + params,
                        type,
                        new Response.Listener<BaseModel<ArrayList<HotGoods>>>() {
                            @Override
                            public void onResponse(BaseModel<ArrayList<HotGoods>> response) {
                                ArrayList<HotGoods> goodsList = response.getData();
                                // Example: a reply of 20 goods sets hasNext 1; a reply of 12 or
                                // none sets 0, ending paging for this category.
                                if(goodsList != null && goodsList.size() >= pageCount) { // 如果返回的数据满一页，存在下一页数据
                                    hasNext = 1;
                                } else { //如果返回的数据不够一页的数据，不存在下一页数据
                                    hasNext = 0;
                                }

                                // Always appends. Starting from a fresh list depends on dataReset
                                // having run before the request (it cancels the one pending).
                                if (goodsList != null) {
                                    goodsListForCategory.addAll(goodsList);
                                }
                                goodsAdapter.setList(goodsListForCategory);

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                ),
                null);
    }


    private Handler loadHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: with 40 goods loaded and hasNext 1, lastId becomes the 40th item's id and
            // the third page is requested.
            if(msg.what==1) {
                if (1 == hasNext && goodsListForCategory.size() > 0) {
                    lastId = goodsListForCategory.get(goodsListForCategory.size()-1).getId();
                    getGoodsList();
                }
            }
        }
    };



}
