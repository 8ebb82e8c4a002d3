/*
 * Shows one shop's special-offer goods in a vertical list and keeps a cart-count badge in step
 * with the cart. onCreate reads the "data" intent extra into tag, which only chooses the
 * action-bar title. init then wires the views and calls initGoods, which puts the screen into its
 * loading state and sends a GET request. The reply replaces the adapter's list and picks between
 * the goods layout and the empty layout. The OnCartNumChangeListener callbacks all re-read the
 * total from CartManager, and a static field exposes the live instance.
 */
package com.nortavo.kuaidian.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.adapter.ListGoodsAdapter;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.customerview.BadgeView;
import com.nortavo.kuaidian.fragment.OperationsReturnToMainActivity;
import com.nortavo.kuaidian.listener.OnCartNumChangeListener;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.util.LogUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class GoodsListActivity extends BaseActivity implements OnCartNumChangeListener {

    /**
     * Set in onCreate to the most recently created instance and cleared when that one is
     * destroyed, so getInstance returns null while no such screen lives.
     */
    private static GoodsListActivity instance = null;
    @ViewInject(R.id.goods_list_layout)
    RelativeLayout goodsLayout;
    @ViewInject(R.id.supermarket_list_goods_recycler_view)
    RecyclerView listGoodsRecyclerView;
    @ViewInject(R.id.common_loading_failed_layout)
    LinearLayout loadingFailedLayout;
    @ViewInject(R.id.goods_list_null_layout)
    LinearLayout goodsNullLayout;
    @ViewInject(R.id.goods_list_nothing_textview)
    TextView goodsNullTextView;
    @ViewInject(R.id.goods_list_nothing_imageview)
    ImageView goodsNullImageView;
    @ViewInject(R.id.goods_list_loading_layout)
    RelativeLayout loadingLayout;
    @ViewInject(R.id.common_progressbar)
    ProgressBar progressBar;
    @ViewInject(R.id.goods_list_null_shopping_button)
    Button goods_list_null_shopping_button;
    /**
     * Each successful response replaces this list object rather than filling it in place, so the
     * adapter only sees new data through setList.
     */
    private ArrayList<HotGoods>  mGoodsList  = new ArrayList<HotGoods>();
    private ListGoodsAdapter listGoodsAdapter;
    private BadgeView        mCartGoodsNumView;
    /**
     * Last cart total shown on the badge; set back to 0 when the badge hides.
     */
    private int              mCartGoodsNum   = 0;
    /**
     * Never null after onCreate; only "special" changes anything here, and it changes only the
     * title.
     */
    private String tag;


    public static GoodsListActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        // Set before init, so getInstance already returns this screen while the first request is
        // in flight.
        instance = this;
        // Injection must come before init, because every @ViewInject field is null until it runs.
        ViewUtils.inject(this);
        tag = getIntent().getStringExtra("data");
        if (tag == null)
            tag = "";
        init();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }


    private void init() {
        initActionBar();
        actionBarView.getBack().setVisibility(View.VISIBLE);
        if ("special".equals(tag)) {
            actionBarView.setTitleText("特价区");
        }else {
            actionBarView.setTitleText("商品列表");
        }
        // The adapter starts over the still-empty mGoodsList, and later responses hand it their
        // own list through setList.
        listGoodsAdapter = new ListGoodsAdapter(this,null,mGoodsList,this);

        listGoodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        listGoodsRecyclerView.setAdapter(listGoodsAdapter);
        goods_list_null_shopping_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the return-to-supermarket flag on OperationsReturnToMainActivity, then
                // closes this screen.
                OperationsReturnToMainActivity.setReturnToSupermarket(true);
                finish();
            }
        });
        // A tap on the failure view loads the goods again.
        loadingFailedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initGoods();
            }
        });
        // The badge is set up before the request, so it shows the cart total even if loading
        // fails.
        initCartFAB();
        initGoods();

    }

    /**
     * Requests the special-offer goods for the stored shop. The StoreInfo kept in shared
     * preferences supplies the "mid" parameter. encryptionForGet turns the map into the string
     * appended to the URL, and Gson parses the reply into a BaseModel holding a list of HotGoods.
     * This is the only request the screen makes, whatever the tag.
     */
    private void getSpecialGoods() {
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson can
        // build the nested list of HotGoods.
        Type type = new TypeToken<BaseModel<ArrayList<HotGoods>>>() {
        }.getType();

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("mid", ((StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_storeinfo"))
                .getId());
        String params = encryptionForGet(paramMap, UrlCenter.GETSPECIALGOODS);

        Log.e("request url", UrlCenter.GETSPECIALGOODS + params);
        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, UrlCenter.GETSPECIALGOODS + params, type,
                new Response.Listener<BaseModel<ArrayList<HotGoods>>>() {
                    @Override
                    public void onResponse(BaseModel<ArrayList<HotGoods>> response) {
                        progressBar.setVisibility(View.GONE);
                        mGoodsList = response.getData();
                        // A size of 0 shows the empty layout with its back-to-shopping button; one
                        // or more goods show the list instead.
                        if (mGoodsList.size() < 1) {
                            goodsNullLayout.setVisibility(View.VISIBLE);
                            goodsLayout.setVisibility(View.GONE);
                        }
                        else {
                            goodsNullLayout.setVisibility(View.GONE);
                            goodsLayout.setVisibility(View.VISIBLE);
                        }
                        listGoodsAdapter.setList(mGoodsList);
                        Log.e("mGoodsListmGoodsList",mGoodsList.size()+"");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the progress bar goes away and the failure view shows; both content
                // layouts keep the hidden state set by initGoods.
                progressBar.setVisibility(View.GONE);
                loadingFailedLayout.setVisibility(View.VISIBLE);
            }
        });

        addToRequestQueue(gsonRequest, null);
    }


    /**
     * Puts the screen back into its loading state (progress shown, both content layouts and the
     * failure view hidden) and then requests again.
     */
    public void initGoods() {
        progressBar.setVisibility(View.VISIBLE);
        goodsLayout.setVisibility(View.GONE);
        goodsNullLayout.setVisibility(View.GONE);
        loadingFailedLayout.setVisibility(View.GONE);
        getSpecialGoods();
    }

    private void initCartFAB() {
        mCartGoodsNumView = (BadgeView) findViewById(R.id.badgeView);
        // Reads the total once here, and onCartNumberRefresh updates the badge afterwards. This
        // check shows any non-zero count, while onCartNumberRefresh shows only positive ones.
        int goodsTotalCount = CartManager.getInstance().getGoodsTotalCount();
        if (goodsTotalCount != 0) {
            mCartGoodsNumView.setText(String.valueOf(goodsTotalCount));
            mCartGoodsNum = goodsTotalCount;
            mCartGoodsNumView.show();
        } else {
            mCartGoodsNumView.hide();
        }
    }


    @Override
    public int[] getCartLocation() {
        int[] location = new int[2];
        mCartGoodsNumView.getLocationOnScreen(location);
        return location;
    }

    @Override
    public void onCartNumberDecrement() {
        onCartNumberRefresh();
    }


    @Override
    public void onCartNumberIncrement() {
        onCartNumberRefresh();
    }


    @Override
    public void onCartNumberRefresh() {
        int goodsTotalCount = CartManager.getInstance().getGoodsTotalCount();
        // For example, a total of 3 sets the badge text to "3" and shows it, while 0 clears the
        // stored count and hides the badge.
        if (goodsTotalCount > 0) {
            mCartGoodsNum = goodsTotalCount;
            LogUtils.e("iiiiiiiiii == " + goodsTotalCount);
            mCartGoodsNumView.setText(mCartGoodsNum + "");
            mCartGoodsNumView.show();
        } else {
            mCartGoodsNum = 0;
            mCartGoodsNumView.hide();
        }
    }
}
