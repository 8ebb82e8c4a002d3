/*
 * Shows the signed-in user's orders for one order state in a pull-to-refresh list, loaded page by
 * page from the orders endpoint. onCreateView injects the annotated views, wires the adapter and
 * listeners in init, and requests the first page. A pull-to-refresh reloads from the first page. A
 * load-more gesture or handler message 1 sends the last order's id as last_id, and the next page
 * is appended. The response and error listeners switch between the list, empty, progress and
 * failure views, and tapping the failure view retries when a network is connected.
 */
package com.nortavo.kuaidian.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.activity.BaseActivity;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.adapter.OrderAdapter;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.customerview.RefreshLayout;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.OrderDetails;
import com.nortavo.kuaidian.utils.NetworkUtils;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    @ViewInject(R.id.order_swipe_container)
    private RefreshLayout refreshLayout;

    @ViewInject(R.id.order_recycler_view)
    RecyclerView mOrderRecyclerView;

    @ViewInject(R.id.order_null_layout)
    LinearLayout mOrderNullLayout;

    @ViewInject(R.id.order_shopping_button)
    private Button shoppingBtn;

    @ViewInject(R.id.common_loading_failed_layout)
    LinearLayout mLoadingFailedLayout;

    @ViewInject(R.id.common_progressbar)
    ProgressBar mProgressBar;

    private OrderAdapter mOrderAdapter;

    private ArrayList<OrderDetails> mOrderList = new ArrayList<OrderDetails>();

    /**
     * Empty means the first page; otherwise it is the id of the last loaded order, sent as
     * "last_id".
     */
    private String lastId = ""; // 加载更多时最后一项ID
    
    /**
     * Sent as "state" in every order request; it stays "1" unless the status constructor sets it.
     */
    private String status = "1"; //订单状态



    public OrderFragment () {

    }

    /**
     * The status lives only in a field, so a fragment the system recreates through the no-argument
     * constructor falls back to "1"; the lint check for non-default constructors is suppressed
     * here.
     */
    @SuppressLint("ValidFragment")
    public OrderFragment(String status) {
    	this.status = status;
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_order, container, false);
        // Must run before init, which uses the @ViewInject fields that stay null until injection.
        ViewUtils.inject(this, rootView);

        init ();
        ((BaseActivity) getActivity()).getUserInfo();
        getOrder(false);  //获取订单

        return rootView;
    }


    private void init () {
        mOrderAdapter = new OrderAdapter(getActivity(), mOrderList, handler);
        mOrderRecyclerView.setAdapter(mOrderAdapter);

        mOrderRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The empty view stays up until the first response decides between it and the list.
        mOrderNullLayout.setVisibility(View.VISIBLE);

        shoppingBtn.setOnClickListener(this);
        mLoadingFailedLayout.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOrder(false);  //获取订单
            }
        });

        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {


            @Override
            public void onLoad() {
                // With no orders there is no last id, so nothing is requested; unlike the handler,
                // this path does not check hasNext.
                if(mOrderList.size()>0) {
                    lastId = mOrderList.get(mOrderList.size()-1).getId();
                    getOrder(true); //true表示加载更多
                }
            }
        });
    }


    /**
     * 1 when the last response held a full page of pageCount orders, else 0; only the handler
     * reads it.
     */
    private int hasNext = 0; //表示是否有下一页
    private final int pageCount = 20; //每页的数量
    public void getOrder (final boolean isLoad) {
    	Type type = new TypeToken<BaseModel<ArrayList<OrderDetails>>>(){}.getType();

        HashMap<String, String> paramMap = new HashMap<String, String>();
        // Without a token nothing is sent and the views, lastId included, stay as they are.
        if(((BaseActivity)getActivity()).getToken() == null) {
        	return;
        }
        if (!isLoad) { //重新获取时从第一页开始
            lastId = "";
        }
        paramMap.put("token", ((BaseActivity)getActivity()).getToken());
        paramMap.put("state", status);
        paramMap.put("last_id", lastId);

        // The string returned here is appended directly to the endpoint URL as the query part.
        String params = BaseActivity.encryptionForGet(paramMap, UrlCenter.GETORDERS);
        Log.e("request url", UrlCenter.GETORDERS + params);
        ((BaseActivity)getActivity()).addToRequestQueue(new GsonRequest<BaseModel<ArrayList<OrderDetails>>>(
                Request.Method.GET,
                UrlCenter.GETORDERS + params,
                type,
                new Response.Listener<BaseModel<ArrayList<OrderDetails>>>() {
                    @Override
                    public void onResponse(BaseModel<ArrayList<OrderDetails>> response) {
                        mLoadingFailedLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        // An answer without data counts as no orders.
                        ArrayList<OrderDetails> orderList = response.getData() != null ? response.getData() : new ArrayList<OrderDetails>();
                        // Example: 20 orders give hasNext 1, so handler message 1 asks for more; 7
                        // orders give 0 and later messages do nothing.
                        if(orderList != null && orderList.size() >= pageCount) { // 如果返回的数据满一页，存在下一页数据
                            hasNext = 1;
                        } else { //如果返回的数据不够一页的数据，不存在下一页数据
                            hasNext = 0;
                        }

                        // Appending leaves the empty view untouched, since a load-more only runs
                        // with orders already shown.
                        if(isLoad) { //如果是加载更多就累加
                            mOrderList.addAll(orderList);
                        } else { //否则重新获取
                            mOrderList.clear();
                            // The field now refers to the response list, so later load-more pages
                            // are appended to it before it is handed to the adapter below.
                            mOrderList = orderList;
                            // The empty-order view shows exactly when the new first page is empty.
                            if (mOrderList.size() > 0) {
                                mOrderNullLayout.setVisibility(View.GONE);
                            } else {
                                mOrderNullLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        mOrderAdapter.setList(mOrderList);
                    }
                },
                new Response.ErrorListener () {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("load failed", "failed");
                        mProgressBar.setVisibility(View.GONE);
                        // If orders are already shown, a failure only hides the progress bar and
                        // keeps the list; the failure view replaces everything only when nothing
                        // is loaded.
                        if(mOrderList.size() < 1) {
                            Log.e("load failed < 1", "failed");
                            mOrderNullLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.GONE);
                            mLoadingFailedLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                ),
                refreshLayout);
    }

    private Handler handler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 asks for the next page, but only when the previous page was full and at
            // least one order is loaded.
            if(msg.what==1) {
                if (hasNext == 1 && mOrderList.size() > 0) {
                    lastId = mOrderList.get(mOrderList.size()-1).getId();
                    getOrder(true);
                }
            }
        }
    };


    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_shopping_button://去购物
			Intent intent = new Intent(getActivity(), MainActivity.class);
			// The flag is set through OperationsReturnToMainActivity before MainActivity starts,
			// and this activity then finishes.
			OperationsReturnToMainActivity.setReturnToSupermarket(true);
			startActivity(intent);
			getActivity().finish();
			break;
		case R.id.common_loading_failed_layout://加载失败
			mProgressBar.setVisibility(View.VISIBLE);
			// Offline, the tap only stops the spinner and refresh and keeps the failure view; no
			// request is sent.
			if (!NetworkUtils.isNetworkConnected(QsdApplication.getContext())) {
				mProgressBar.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);//取消正在刷新
				refreshLayout.setVisibility(View.GONE);//隐藏下拉刷新
				mOrderNullLayout.setVisibility(View.GONE);
				mLoadingFailedLayout.setVisibility(View.VISIBLE);//显示加载失败
			} else {
				// The failure view shows only while no order is loaded, so the retry loads the
				// first page anew.
				getOrder(false);
			}
			break;
		default:
			break;
		}
	}
}
