/*
 * Shows the signed-in user's orders in a RecyclerView inside a RefreshLayout, toggling separate
 * empty, failure and progress views around each request. Every load goes through getOrder.
 * onResume, pull-to-refresh and the retry view ask for the first page, while load-more asks for
 * the next. mOrderList is the list handed to the adapter after each answer and the list lastId is
 * read from, so its last element decides where the next page starts.
 */
package com.nortavo.kuaidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.adapter.OrderAdapter;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.customerview.RefreshLayout;
import com.nortavo.kuaidian.fragment.OperationsReturnToMainActivity;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.OrderDetails;
import com.nortavo.kuaidian.utils.NetworkUtils;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Paged order list. Pull-to-refresh calls getOrder(false) to replace the list with the newest page.
 * Load-more sends the id of the last loaded order as last_id and appends the page.
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.order_recycler_view)
	RecyclerView mOrderRecyclerView;
	@ViewInject(R.id.order_shopping_button)
	private Button shoppingBtn;
	@ViewInject(R.id.order_null_layout)
	LinearLayout mOrderNullLayout;
	@ViewInject(R.id.common_loading_failed_layout)
	LinearLayout mLoadingFailedLayout;
	@ViewInject(R.id.common_progressbar)
	ProgressBar mProgressBar;
	@ViewInject(R.id.order_swipe_container)
	private RefreshLayout refreshLayout;

	private OrderAdapter mOrderAdapter;
	private ArrayList<OrderDetails> mOrderList = new ArrayList<OrderDetails>();

	/**
	 * An empty value asks for the first page; onLoad sets it from the last order and
	 * getOrder(false) resets it.
	 */
	private String lastId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		ViewUtils.inject(this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen comes back, including right after onCreate, the first page is
		// fetched again.
		getOrder(false);
	}

	private void init() {
		initActionBar();
		actionBarView.setTitleText("我的订单");
		actionBarView.getBack().setVisibility(View.VISIBLE);

		mOrderAdapter = new OrderAdapter(this, mOrderList, new Handler());
		mOrderRecyclerView.setAdapter(mOrderAdapter);
		mOrderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The empty view shows until the first successful answer decides its visibility.
		mOrderNullLayout.setVisibility(View.VISIBLE);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getOrder(false);

			}
		});
		refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// Load-more is skipped while no order is loaded, since there is no last id. With
				// 10 orders loaded, lastId becomes the tenth order's id and the next page is
				// appended after it.
				if (mOrderList.size() > 0) {
					lastId = mOrderList.get(mOrderList.size() - 1).getId();
					getOrder(true);
				}
			}
		});

	}

	private void getOrder(final boolean isLoad) {
		Type responseType = new TypeToken<BaseModel<ArrayList<OrderDetails>>>() {
		}.getType();
		HashMap postParams = new HashMap();
		// Without a token nothing is requested, so this method leaves the progress and refresh
		// views untouched.
		if (getToken() != null) {
			if (!isLoad) { // 重新获取时从第一页开始
				lastId = "";
			}
			postParams.put("token", getToken());
			// The state filter is always sent empty.
			postParams.put("state", "");
			postParams.put("last_id", lastId);
			// The same map is turned into the query string appended to the URL and also passed to
			// the request.
			String postParamsResult = encryptionForGet(postParams,
					UrlCenter.GETORDERS);

			GsonRequest<BaseModel<ArrayList<OrderDetails>>> request = new GsonRequest<BaseModel<ArrayList<OrderDetails>>>(
					Request.Method.GET, UrlCenter.GETORDERS + postParamsResult,
					responseType, postParams,
					new Response.Listener<BaseModel<ArrayList<OrderDetails>>>() {

						@Override
						public void onResponse(
								BaseModel<ArrayList<OrderDetails>> response) {
							mLoadingFailedLayout.setVisibility(View.GONE);
							refreshLayout.setVisibility(View.VISIBLE);
							mProgressBar.setVisibility(View.GONE);
							// An answer without data counts as no orders.
							ArrayList<OrderDetails> orderList = response.getData() != null ? response.getData() : new ArrayList<OrderDetails>();
							// Appending leaves the empty view alone, because load-more only runs
							// when orders are already shown.
							if (isLoad) {
								mOrderList.addAll(orderList);
							} else {
								// The old list object is emptied before the field is repointed to
								// the new page, so a refresh replaces rather than merges.
								mOrderList.clear();
								mOrderList = orderList;
								if (mOrderList.size() > 0) {
									mOrderNullLayout.setVisibility(View.GONE);
								} else {
									mOrderNullLayout.setVisibility(View.VISIBLE);
								}
							}
							// The adapter is handed mOrderList in both cases, so it always shows
							// the field's current list.
							mOrderAdapter.setList(mOrderList);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("load failed", "failed");
							mProgressBar.setVisibility(View.GONE);
							// The failure view appears only when nothing is shown; a failed
							// refresh or load-more with orders on screen keeps the list visible.
							if (mOrderList.size() < 1) {
								Log.e("load failed < 1", "failed");
								mOrderNullLayout.setVisibility(View.GONE);
								refreshLayout.setVisibility(View.GONE);
								mLoadingFailedLayout.setVisibility(View.VISIBLE);
							}
						}
					});
			addToRequestQueue(request, refreshLayout);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_shopping_button:
			Intent intent = new Intent(this, MainActivity.class);
			// The return flag is set before MainActivity starts, and this screen then finishes.
			OperationsReturnToMainActivity.setReturnToSupermarket(true);
			startActivity(intent);
			finish();
			break;
		case R.id.common_loading_failed_layout:
			// Retry from the failure view, which shows only while no order is loaded: the first
			// page is loaded anew. When offline, it hides the progress bar, stops refreshing and
			// keeps the failure view.
			mProgressBar.setVisibility(View.VISIBLE);
			// When offline no request is made: the progress bar hides, refreshing stops and only
			// the failure view remains visible.
			if (!NetworkUtils.isNetworkConnected(QsdApplication.getContext())) {
				mProgressBar.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
				refreshLayout.setVisibility(View.GONE);
				mOrderNullLayout.setVisibility(View.GONE);
				mLoadingFailedLayout.setVisibility(View.VISIBLE);

			} else {
				getOrder(false);
			}
			break;
		}

	}
}
