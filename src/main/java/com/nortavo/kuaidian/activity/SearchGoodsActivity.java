/*
 * Searches the current store's goods by keyword and lets the user add them to the cart while a
 * cart badge keeps count. The search field only records the keyword. The request goes out when the
 * title search text is tapped, posting the saved store id and the keyword. The reply fills a
 * three-column grid through SuperMGoodsAdapter or shows the no-result text. The activity is also
 * the adapter's OnCartNumChangeListener: the badge count starts from CartManager's total in
 * onCreate, then moves up and down with the adapter's callbacks, or is read again from CartManager
 * on a refresh.
 */
package com.nortavo.kuaidian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.RequestQueue;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.android.volley.toolbox.Volley;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.adapter.SuperMGoodsAdapter;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.customerview.BadgeView;
import com.nortavo.kuaidian.fragment.OperationsReturnToMainActivity;
import com.nortavo.kuaidian.listener.OnCartNumChangeListener;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.City;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchGoodsActivity extends BaseActivity implements OnCartNumChangeListener {
    @ViewInject(R.id.search_goods_no_result_textview)
    private TextView search_goods_no_result_textview;
    @ViewInject(R.id.search_goods_recycler_view)
            private RecyclerView search_goods_recycler_view;
    private SuperMGoodsAdapter mGoodsAdapter;
    @ViewInject(R.id.badgeView)
    private BadgeView badgeView;
    @ViewInject(R.id.imageViewCart)
    private ImageView imageViewCart;
    @ViewInject(R.id.title_search_tv) private TextView title_search_tv;
    private final String TAG = "SearchGoodsActivity";
    /**
     * Holds the last non-empty text typed. An emptied field does not reset it, so tapping search
     * after clearing sends the previous keyword again.
     */
    String keyWord="";
    /**
     * Refilled on every getCartLocation call with the badge's on-screen x and y.
     */
    private int[] mCartTabLocation;
    private ArrayList<HotGoods> goodsList=new ArrayList<HotGoods>();
    RequestQueue requestQueue;
    /**
     * Local copy of the cart total shown on the badge. onCreate and onCartNumberRefresh take it
     * from CartManager; the increment and decrement callbacks change it by one.
     */
    private int mCartGoodsNum=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goods);
        ViewUtils.inject(this);
        // init() uses the injected views, so it must follow inject. The badge is then set from
        // CartManager's count: a total of 3 shows "3", and a total of 0 hides the badge.
        init();
        requestQueue = Volley.newRequestQueue(this);
        int totalCount = CartManager.getInstance().getGoodsTotalCount();
        if (totalCount != 0) {
            badgeView.setText(String.valueOf(totalCount));
            mCartGoodsNum = totalCount;
            badgeView.show();
        } else {
            badgeView.hide();
        }

    }
    private void init() {
        initActionBar();
        actionBarView.getBack().setVisibility(View.VISIBLE);
        actionBarView.title_search_rl.setVisibility(View.VISIBLE);
        title_search_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching happens only on this tap, never while typing.
                search();
            }
        });
        actionBarView.title_search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s.toString())){//关键字为空
                    // Here the clear button is set INVISIBLE rather than GONE, so it keeps its
                    // space in the layout.
                    actionBarView.title_search_ivx.setVisibility(View.INVISIBLE);
                }else{
                    actionBarView.title_search_ivx.setVisibility(View.VISIBLE);
                    keyWord = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        actionBarView.title_search_ivx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {             //取消
                actionBarView.title_search_et.setText("");
            }
        });
        imageViewCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the same return-to-cart flag as the city search, then closes this screen.
                OperationsReturnToMainActivity.setReturnToCart(true);
                SearchGoodsActivity.this.finish();
            }
        });
        // The activity itself is passed as the cart listener, so cart changes made in the adapter
        // arrive in the onCartNumber callbacks below.
        mGoodsAdapter = new SuperMGoodsAdapter(this, goodsList, this, loadHandler);
        search_goods_recycler_view.setAdapter(mGoodsAdapter);
        search_goods_recycler_view.setLayoutManager(new GridLayoutManager(this,3));//第二个参数是列数
    }

    private void search() {
        Type type = new TypeToken<BaseModel<ArrayList<HotGoods>>>() {
        }.getType();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // The store id comes from the StoreInfo saved in preferences and is read directly, so a
        // search expects a store to have been saved already.
        paramMap.put("mid", ((StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_storeinfo")).getId());
        paramMap.put("keyword", keyWord);
        paramMap.put("last_id", "");
        // The encrypted map returned for this URL replaces the plain parameters before posting.
        paramMap = BaseActivity.encryptionForPost(paramMap, UrlCenter.GETSEARCHGOODS);
        GsonRequest gsonRequest = new GsonRequest(Request.Method.POST, UrlCenter.GETSEARCHGOODS, type, paramMap, new Response.Listener<BaseModel<ArrayList<City>>>() {
            @Override
            public void onResponse(BaseModel response) {
                BaseModel<ArrayList<HotGoods>> beanBaseBean = (BaseModel<ArrayList<HotGoods>>) response;
                // goodsList now points to the reply's list, not to the one first given to the
                // adapter.
                goodsList=beanBaseBean.getData();
                mGoodsAdapter.setList(goodsList);
                if (goodsList != null) {
                    mGoodsAdapter.setList(goodsList);
                }
                // Null data and an empty list both show the no-result text; a reply with 5 goods
                // shows the grid.
                setViewVisibility(goodsList != null && goodsList.size() > 0);
            }
        }, new Response.ErrorListener() {
            // Failures are ignored, so the previous results and visibility stay as they were.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Sent through BaseActivity.addToRequestQueue rather than the requestQueue field created
        // in onCreate.
        addToRequestQueue(gsonRequest, null);
    }
    private Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
            }
        }

        ;
    };





    @Override
    public int[] getCartLocation() {
        // Each call returns a new two-element array holding the badge's x and y on screen.
        mCartTabLocation = new int[2];
        badgeView.getLocationOnScreen(mCartTabLocation);
        return mCartTabLocation;
    }

    @Override
    public void onCartNumberDecrement() {
        // Worked example: with 1 item, a decrement makes 0 and hides the badge; with 3 items the
        // badge shows "2".
        mCartGoodsNum -= 1;
        badgeView.setText(mCartGoodsNum + "");
        if (mCartGoodsNum == 0) {
            badgeView.hide();
        } else {
            badgeView.show();
        }
    }

    @Override
    public void onCartNumberIncrement() {
        // Each increment shows the badge, so going from 0 to 1 makes a hidden badge appear.
        mCartGoodsNum += 1;
        badgeView.setText(mCartGoodsNum + "");
        badgeView.show();
    }

    @Override
    public void onCartNumberRefresh() {
        // Reads the total again instead of adjusting by one, which brings the badge back in line
        // with CartManager. A total of 0 or below resets the count to 0 and hides the badge.
        int newTotalCount = CartManager.getInstance().getGoodsTotalCount();
        if (newTotalCount > 0) {
            mCartGoodsNum = newTotalCount;
            badgeView.setText(mCartGoodsNum + "");
            badgeView.show();
        } else {
            mCartGoodsNum = 0;
            badgeView.hide();
        }
    }

    /**
     * 获取热搜商品
     */
    private void getHotGoods() {
        // Loads goods for the saved store with a GET to the same search URL and no keyword. The
        // store id is added only when a StoreInfo is saved.
        Type type = new TypeToken<BaseModel<ArrayList<HotGoods>>>() {
        }.getType();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        StoreInfo storeInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_storeinfo");
        if (storeInfo != null) {
            paramMap.put("mid",storeInfo.getId());
        }
        // The encrypted parameters come back as a query string, which is appended to the URL.
        String params = BaseActivity.encryptionForGet(paramMap, UrlCenter.GETSEARCHGOODS);
        Log.e("request url", UrlCenter.GETSEARCHGOODS + params);
        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, UrlCenter.GETSEARCHGOODS + params, type, new Response.Listener<BaseModel<ArrayList<HotGoods>>>() {
            @Override
            public void onResponse(BaseModel response) {
                BaseModel<ArrayList<HotGoods>> beanBaseBean = (BaseModel<ArrayList<HotGoods>>) response;
                goodsList=beanBaseBean.getData();
                // Null data leaves the list and visibility untouched, whereas search() shows the
                // no-result text in that case.
                if (goodsList != null) {
                    mGoodsAdapter.setList(goodsList);
                    setViewVisibility(goodsList.size() > 0 ? true : false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Uses the activity's own requestQueue, so onCreate must already have run.
        requestQueue.add(gsonRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and returns false instead of passing the key to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 切换无结果提示与列表的显示
     *
     * @param mIsShow 是否有结果
     */
    private void setViewVisibility(boolean mIsShow) {
        // Exactly one of the list and the no-result text ends up visible.
        if (mIsShow) {
            search_goods_no_result_textview.setVisibility(View.GONE);
            search_goods_recycler_view.setVisibility(View.VISIBLE);
        } else {
            search_goods_no_result_textview.setVisibility(View.VISIBLE);
            search_goods_recycler_view.setVisibility(View.GONE);
        }
    }
}
