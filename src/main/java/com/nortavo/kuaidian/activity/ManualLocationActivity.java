/*
 * Shows a two-pane picker: a list of cities and, beside it, the entries of the selected city, both
 * filled from one GET request sent when the screen is created. Tapping a city marks it selected in
 * its adapter and swaps the second list for that city's entries. Tapping an entry there opens
 * CommunityActivity with that entry's id. The fields cityArrayList and districtList hold what the
 * adapters were last given, and the click handlers read them by position, so they must change
 * together with the adapters.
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
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.adapter.CityAdapter;
import com.nortavo.kuaidian.adapter.DistrictAdapter;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.City;
import com.nortavo.kuaidian.model.CityList;
import com.nortavo.kuaidian.widget.RecyclerItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class ManualLocationActivity extends BaseActivity {
    private CityAdapter cityAdapter;
    private DistrictAdapter districtAdapter;
    private RecyclerView districtRecyclerView;
    private RecyclerView cityRecyclerView;
    /**
     * Both lists start empty so the adapters built in init have a list before the request answers;
     * later data replaces these fields rather than filling them in place.
     */
    private ArrayList<CityList> districtList = new ArrayList<CityList>();
    private ArrayList<City> cityArrayList = new ArrayList<City>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_location);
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
        cityAdapter = new CityAdapter(this,cityArrayList);
        cityRecyclerView.setAdapter(cityAdapter);
        districtAdapter = new DistrictAdapter(this,districtList);
        districtRecyclerView.setAdapter(districtAdapter);

        cityRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the city that is already selected does nothing, so the second list is
                // not reset.
                if(position!=cityAdapter.getSelectedPosition()) {
                    cityAdapter.setSelectedPosition(position);
                    cityAdapter.notifyDataSetChanged();
                    // get(position) is only reached once cities have been loaded into the field.
                    if(cityArrayList.size()>0) {
                        // The field is repointed along with the adapter so the entry click handler
                        // below indexes the same list the user sees.
                        districtList = cityArrayList.get(position).getList();
                        districtAdapter.setList(cityArrayList.get(position).getList());
                    }
                }
            }
        }));
        districtRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent communityIntent = new Intent(ManualLocationActivity.this,CommunityActivity.class);
                // The extra is named cityId but carries the id of the tapped entry from the second
                // list, not of a city.
                communityIntent.putExtra("cityId", districtList.get(position).getId());
                Log.e("ManualLocationActivity",districtList.get(position).getId());
                startActivity(communityIntent);
            }
        }));
       // The request goes out last, after adapters and touch listeners exist, so the response
       // always has adapters to fill.
       getCityList();
    }

    private void getCityList() {
        Type responseType = new TypeToken<BaseModel<ArrayList<City>>>(){}.getType();
        HashMap<String, String> getParams = new HashMap();
        // The single parameter id is fixed at "0"; encryptionForGet turns the map into the string
        // appended to the URL.
        getParams.put("id", "0");
        String getParamsResult = encryptionForGet(getParams, UrlCenter.GETALLCITIES);
        Log.e("request url", UrlCenter.GETALLCITIES + getParamsResult);
        GsonRequest<BaseModel<ArrayList<City>>> request = new GsonRequest<BaseModel<ArrayList<City>>>(Request.Method.GET, UrlCenter.GETALLCITIES + getParamsResult,
                responseType, new Response.Listener<BaseModel<ArrayList<City>>>() {
            @Override
            public void onResponse(BaseModel<ArrayList<City>> response) {
                cityArrayList = response.getData();
                // The field is replaced even when the answer has no data, but only a non-empty
                // list reaches the adapters; the first city's entries fill the second list by
                // default.
                if(cityArrayList!=null&&cityArrayList.size()>0) {
                    districtList = cityArrayList.get(0).getList();
                    cityAdapter.setList(cityArrayList);
                    districtAdapter.setList(districtList);
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so a failed request leaves both lists as they were, empty on
            // first load.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        addToRequestQueue(request, null);
    }
}
