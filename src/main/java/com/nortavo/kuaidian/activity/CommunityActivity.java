/*
 * Lets the user pick a community from a two-level list and then enter that community's store. On
 * creation it reads a "cityId" extra, sets up a city list and a district list, and requests the
 * cities. The first city's districts fill the second list. Tapping a city swaps in that city's
 * districts. Tapping a district requests that district's merchant and records the district name.
 * If the store is open, it notifies the server, saves the store and community data to shared
 * preferences, and starts MainActivity.
 */
package com.nortavo.kuaidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.adapter.CityAdapter;
import com.nortavo.kuaidian.adapter.DistrictAdapter;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.fragment.OperationsReturnToMainActivity;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.City;
import com.nortavo.kuaidian.model.CityList;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.utils.CommonUtils;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.widget.RecyclerItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 进入社区
 */
public class CommunityActivity extends BaseActivity {

	private final String TAG = "CommunityActivity";
	private RecyclerView districtRecyclerView;
	private RecyclerView cityRecyclerView;
	private CityAdapter cityAdapter;
	private DistrictAdapter districtAdapter;
	/**
	 * This field is reassigned on every city tap and city response, and the district tap handler
	 * indexes into it, so it must always be the same list last handed to districtAdapter.setList.
	 */
	private ArrayList<CityList> districtList = new ArrayList<CityList>();
	/**
	 * Replaced wholesale by the server response; cityAdapter only sees the new list through
	 * setList.
	 */
	private ArrayList<City> cityArrayList = new ArrayList<City>();
	private String cityId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_location);
		// getStringExtra returns null when the extra is absent; getCityList turns that into an
		// empty "id" parameter.
		cityId = getIntent().getStringExtra("cityId");
		init();
	}

	private void init() {
		initActionBar();
		actionBarView.setTitleText("选择小区");
		actionBarView.getBack().setVisibility(View.VISIBLE);
		districtRecyclerView = (RecyclerView) findViewById(R.id.manual_location_district_recycler_view);
		cityRecyclerView = (RecyclerView) findViewById(R.id.manual_location_cities_recycler_view);
		districtRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		cityRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		cityAdapter = new CityAdapter(this, cityArrayList);
		cityRecyclerView.setAdapter(cityAdapter);
		districtAdapter = new DistrictAdapter(this, districtList);
		districtRecyclerView.setAdapter(districtAdapter);

		cityRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Tapping the city that is already selected does nothing, which avoids a redundant
				// adapter refresh and district swap.
				if (position != cityAdapter.getSelectedPosition()) {
					cityAdapter.setSelectedPosition(position);
					cityAdapter.notifyDataSetChanged();
					// The size check skips the district swap while no cities have been loaded.
					if (cityArrayList.size() > 0) {
						districtList = cityArrayList.get(position).getList();
						districtAdapter.setList(districtList);
					}
				}
			}
		}));

		districtRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The request is asynchronous and Volley delivers its response later on the main
				// thread, so the name assigned on the next line is already set when enterCommunity
				// reads it.
				getMerchant(districtList.get(position).getId());
				selectCommunityName = districtList.get(position).getName();
			}
		}));

		getCityList();
	}

	/**
	 * 请求小区列表
	 */
	private void getCityList() {
		Type type = new TypeToken<BaseModel<ArrayList<City>>>() {
		}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		// Either way the "id" key is always present in the query, either as the extra's value or
		// as an empty string.
		if (cityId != null) {
			params.put("id", cityId);
		} else {
			params.put("id", "");
		}
		// The string returned for the parameters is appended directly to the base URL, both for
		// logging and for the request itself.
		String get = encryptionForGet(params, UrlCenter.GETALLCITIES);
		Log.e("request url", UrlCenter.GETALLCITIES + get);
		GsonRequest<BaseModel<ArrayList<City>>> request = new GsonRequest<BaseModel<ArrayList<City>>>(Request.Method.GET, UrlCenter.GETALLCITIES + get, type, new Response.Listener<BaseModel<ArrayList<City>>>() {

			@Override
			public void onResponse(BaseModel<ArrayList<City>> response) {
				// The field is overwritten even with a null or empty result, but the adapters are
				// only updated when at least one city came back; in that case the first city's
				// districts are shown by default.
				cityArrayList = response.getData();
				if (cityArrayList != null && cityArrayList.size() > 0) {
					cityAdapter.setList(cityArrayList);
					districtList = cityArrayList.get(0).getList();
					districtAdapter.setList(districtList);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToastShort(error.getMessage());
			}
		});
		addToRequestQueue(request, null);
	}

	/**
	 * 根据小区ID获取商户信息
	 * @param id
	 */
	private void getMerchant(String id) {
		Type type = new TypeToken<BaseModel<StoreInfo>>() {
		}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		String get = encryptionForGet(params, UrlCenter.GETMERCHANT);
		Log.e("request url", UrlCenter.GETMERCHANT + get);
		GsonRequest<BaseModel<StoreInfo>> request = new GsonRequest<BaseModel<StoreInfo>>(Request.Method.GET, UrlCenter.GETMERCHANT + get, type, new Response.Listener<BaseModel<StoreInfo>>() {

			@Override
			public void onResponse(BaseModel<StoreInfo> response) {
				// Both a null response and a response with no data show the "no store in this
				// community" message.
				if (response != null && response.getData() != null) {
					StoreInfo storeInfo = response.getData();
					enterCommunity(storeInfo);
				} else {
					showToastShort("该小区暂无商店！");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToastShort(error.getMessage());
			}
		});
		addToRequestQueue(request, null);
	}

	/**
	 * Set by the district tap handler; it is stored as the current community name and keyed by the
	 * store's chat id.
	 */
	private String selectCommunityName = "";

	private void enterCommunity(StoreInfo storeInfo) {
		// A business status of "0" stops entry with a dialog saying the store is not open, and
		// nothing is saved.
		if ("0".equals(storeInfo.getBusiness_status())) {
			CommonUtils.showMsgDialog(this, "小店暂不营业");
		} else {
			// 告知服务器并进入小店
			getMerchantChat(storeInfo.getId());
			SharedPreferencesUtil.putPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_storeinfo", storeInfo);
			SharedPreferencesUtil.putPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_communityname", selectCommunityName);
			// The stored map accumulates store chat ids to community names across entries; it is
			// created when absent or empty, and re-entering the same store overwrites its name.
			HashMap<String, String> map = (HashMap<String, String>) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_communitynameandeasemobid");
			if (map == null || map.size() == 0) {
				map = new HashMap<String, String>();
			}
			map.put(storeInfo.getEase_mob_id(), selectCommunityName);
			SharedPreferencesUtil.putPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_communitynameandeasemobid", map);
			OperationsReturnToMainActivity.setNeedToRefreshMain(true);
			Intent mainIntent = new Intent(CommunityActivity.this, MainActivity.class);
			// The "first" extra is only added when OperationsReturnToMainActivity.isFirst()
			// reports true.
			if (OperationsReturnToMainActivity.isFirst()) {
				mainIntent.putExtra("data", "first");
			}
			startActivity(mainIntent);
		}
	}

	/**
	 * 通知服务器进入商店
	 * @param mid
	 */
	private void getMerchantChat(String mid) {
		Type type = new TypeToken<BaseModel>() {
		}.getType();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mid", mid);
		// Without a token the notification is skipped silently. Entering the store does not wait
		// for this request in any case.
		if (getToken() != null) {
			// The token is added before encryptionForPost so that it is part of the parameters
			// being processed.
			params.put("token", getToken());
			params = encryptionForPost(params, UrlCenter.MERCHANT_CHAT);
			GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(Request.Method.POST, UrlCenter.MERCHANT_CHAT, type, params, new Response.Listener<BaseModel>() {

				@Override
				public void onResponse(BaseModel response) {
					Log.e(TAG, "notify server enter the store");
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showToastShort(error.getMessage());
				}
			});
			addToRequestQueue(request, null);
		}
	}
}
