/*
 * Lists the user's past parcels in a RecyclerView. init sets the title and back button and
 * attaches an adapter that starts with an empty list, then getExpressHistory requests the history
 * with the token and mobile through encryptionForGet. A successful reply swaps in the returned
 * list and hands it to the adapter; a failure shows a toast.
 */
package com.nortavo.kuaidian.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.adapter.ExpressHistoryAdapter;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.Express;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class ExpressHistoryActivity extends BaseActivity {

    /**
     * Empty until the reply arrives, so the list first renders with no rows.
     */
    private ArrayList<Express> mExpressList = new ArrayList<>();
    private ExpressHistoryAdapter mExpressAdapter;
    /**
     * Looked up with findViewById in init rather than injected, so it is null before init runs.
     */
    RecyclerView mHistoryRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_history);
        init();
    }

    private void init() {
        initActionBar();
        actionBarView.getBack().setVisibility(View.VISIBLE);
        actionBarView.setTitleText("快递历史");
        mExpressAdapter = new ExpressHistoryAdapter(mExpressList);
        mHistoryRecyclerView = (RecyclerView) findViewById(R.id.express_history_recycler_view);
        mHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHistoryRecyclerView.setAdapter(mExpressAdapter);
        getExpressHistory();
    }

    private void getExpressHistory() {
        Type type = new TypeToken<BaseModel<ArrayList<Express>>>() {
        }.getType();
        HashMap<String, String> paramMap = new HashMap<>();
        // Without a token no request is made and the list stays empty.
        if (getToken() != null) {
            paramMap.put("token", getToken());
            paramMap.put("mobile", getUserInfo().getUser().getMobile());
            String params = encryptionForGet(paramMap, UrlCenter.GETEXPRESSHISTORY);
            Log.e("request url", UrlCenter.GETEXPRESSHISTORY + params);
            addToRequestQueue(new GsonRequest<>
                    (Request.Method.GET, UrlCenter.GETEXPRESSHISTORY + params
                            , type, new Response.Listener<BaseModel<ArrayList<Express>>>() {
                        @Override
                        public void onResponse(BaseModel<ArrayList<Express>> beanBaseBean) {
                            // The field is replaced by the reply's list rather than filled, and
                            // setList hands the new list to the adapter.
                            mExpressList = beanBaseBean.getData();
                            mExpressAdapter.setList(mExpressList);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("load failed", "failed");
                            // isEmpty covers both a null and an empty message, and either falls
                            // back to the generic network text.
                            if (!TextUtils.isEmpty(error.getMessage())) {
                                showToastShort(error.getMessage());
                            } else {
                                showToastShort("网络异常");
                            }
                        }
                    }), null);
        }
    }
}
