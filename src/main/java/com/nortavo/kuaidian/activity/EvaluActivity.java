/*
 * Shows the current store's comments in a RecyclerView with their total count, loading them when
 * the screen opens and again on each pull-to-refresh. init() binds the views and gives the adapter
 * an empty EvaluItem, so the list exists before any data arrives. getComments() sends a signed GET
 * for the stored store id and hands each reply to the adapter and to the count label.
 */
package com.nortavo.kuaidian.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.adapter.EvalusAdapter;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.customerview.RefreshLayout;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.EvaluItem;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 店铺评论
 *
 */

public class EvaluActivity extends BaseActivity {


    private RecyclerView recyclerView;
    private TextView textViewNum;
    private RefreshLayout refreshLayout;
    private EvalusAdapter evalusAdapter;
    /**
     * Starts empty so the adapter has data before the first reply; each successful reply replaces
     * it and is passed to the adapter with setList.
     */
    private EvaluItem evaluItems = new EvaluItem();//评论信息

    private int nLoadOnce = 20;//下拉刷新一次加载数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storeevalu);
        init();
    }

    private void init() {
        initActionBar();
        actionBarView.setTitleText("店铺评论");
        actionBarView.getBack().setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        textViewNum = (TextView) findViewById(R.id.textViewNum);
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_layout);
        evalusAdapter = new EvalusAdapter(this,evaluItems,null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(evalusAdapter);
        // The first load runs at startup, and the same method serves each pull, so both paths
        // share the token check and the spinner handling.
        getComments();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getComments();
            }
        });



    }

    /**获取评论信息
     */
    private void getComments() {
        Type type = new TypeToken<BaseModel<EvaluItem>>() {
        }.getType();
        String url = UrlCenter.GETCOMMENTS;
        HashMap<String, String> paramMap = new HashMap<>();

        // Comments are requested only with a token. Without one, nothing is sent and a pull's
        // spinner is stopped.
        if(getToken() != null) {
            paramMap.put("token", getToken());
            // The store id comes from the StoreInfo saved in the "qingsongdian" preferences, which
            // is cast and read directly.
            paramMap.put("mid", ((StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(),
                    "qingsongdian", "sharedpreferences_storeinfo")).getId());
            // encryptionForGet returns a query string that is appended to the comments URL, and
            // the full URL is logged.
            String params = encryptionForGet(paramMap, url);
            Log.e("request url", UrlCenter.GETCOMMENTS + params);
            addToRequestQueue(new GsonRequest<BaseModel<EvaluItem>>(Request.Method.GET, UrlCenter.GETCOMMENTS + params, type,

                    new Response.Listener<BaseModel<EvaluItem>>() {

                        @Override
                        public void onResponse(BaseModel<EvaluItem> EvaluBeen) {
                            // The spinner is stopped before the body is checked, so it stops even
                            // when the reply is null.
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            if (EvaluBeen != null) {
                                evaluItems = EvaluBeen.getData();
                                Log.e("pinglun", "" + String.valueOf(evaluItems));
                                // The count label and the adapter both take the new data, while a
                                // null reply leaves the previous list on screen.
                                textViewNum.setText(evaluItems.getTotal());
                                evalusAdapter.setList(evaluItems);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("load failed", "failed");
                    // Falls back to a generic network-error toast when Volley gives no message.
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        showToastShort(error.getMessage());
                    } else {

                        showToastShort("网络异常");
                    }
                }
            }), refreshLayout);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }


}
