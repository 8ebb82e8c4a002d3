/*
 * Shows one of several goods lists for the stored shop in a two-column grid, with a cart badge and
 * a cart icon that leaves for the cart. onCreate reads the "data" extra into tag, and init wires
 * the views and calls initGoods. initGoods picks the title and endpoint from tag and hands the URL
 * to getOrder. getOrder adds tag-specific parameters, sends a GET request and, on reply, replaces
 * the adapter's list and chooses between the goods and empty layouts. The OnCartNumChangeListener
 * callbacks re-read the cart total from CartManager, and a static field exposes the live instance.
 */
package com.nortavo.kuaidian.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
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
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.utils.GridSpacingItemDecoration;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 热门商品等
 */
public class GridGoodsListActivity extends BaseActivity implements OnCartNumChangeListener{




    /**
     * Set in onCreate to the most recently created instance and cleared when that one is
     * destroyed, so getInstance may return null.
     */
    private static GridGoodsListActivity instance = null;
    @ViewInject(R.id.goods_list_layout)
    RelativeLayout        goodsLayout;
    @ViewInject(R.id.supermarket_list_goods_recycler_view)
    RecyclerView          listGoodsRecyclerView;
    @ViewInject(R.id.common_loading_failed_layout)
    LinearLayout loadingFailedLayout;
    @ViewInject(R.id.goods_list_null_layout)
    LinearLayout          goodsNullLayout;
    @ViewInject(R.id.goods_list_nothing_textview)
    TextView              goodsNullTextView;
    @ViewInject(R.id.goods_list_nothing_imageview)
    ImageView goodsNullImageView;
    @ViewInject(R.id.goods_list_null_shopping_button)
    Button                goods_list_null_shopping_button;
    @ViewInject(R.id.imageViewCart)
    private ImageView       imageViewCart;

    private SuperMGoodsAdapter listGoodsAdapter;
    /**
     * Each successful response replaces this list object, so the adapter only sees new data
     * through setList.
     */
    private ArrayList<HotGoods>  mGoodsList  = new ArrayList<HotGoods>();
    private BadgeView mCartGoodsNumView;
    private int   mCartGoodsNum = 0;
    /**
     * Value of the "data" extra, or "" if it is absent; initGoods and getOrder match it against
     * the ORDER_ constants.
     */
    private String        tag;


    /**
     * Values a caller puts in the "data" extra to choose the list. Any other value requests
     * nothing and titles the screen 商品列表.
     */
    public static final String ORDER_SPECIAL = "ORDER_SPECIAL";
    public static final String ORDER_OFENBUY = "ORDER_OFENBUY";
    public static final String ORDER_ACTIVE = "ORDER_ACTIVE";
    public static final String ORDER_RECOMMEND = "ORDER_RECOMMEND";

    public static GridGoodsListActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);

        instance = this;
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
        // Built over the initial empty list; each response later hands the adapter its own list
        // through setList.
        listGoodsAdapter = new SuperMGoodsAdapter(this,mGoodsList,this,null,true);

        // Two columns filled top to bottom; the item decoration added below is given the same
        // column count of 2.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        listGoodsRecyclerView.setLayoutManager(gridLayoutManager);
        listGoodsRecyclerView.setAdapter(listGoodsAdapter);

        listGoodsRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 10, false));

        goods_list_null_shopping_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // The cart icon records the return-to-cart flag and closes this screen instead of opening
        // a cart screen itself.
        imageViewCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                OperationsReturnToMainActivity.setReturnToCart(true);
                GridGoodsListActivity.this.finish();
            }
        });

        // Badge first, then the load, so the count shows even when the request fails or is
        // skipped.
        initCartFAB();
        initGoods();

    }



    /**
     * Builds and sends the list request for url. Every request carries "mid" from the StoreInfo
     * kept in shared preferences, and tag decides any extra key. ORDER_OFENBUY adds the login
     * token, and ORDER_ACTIVE and ORDER_RECOMMEND each add their own activity_id value on the same
     * endpoint. ORDER_SPECIAL adds nothing.
     */
    private void getOrder(String url) {
        Type type = new TypeToken<BaseModel<ArrayList<HotGoods>>>() {
        }.getType();

        HashMap<String, String> paramMap = new HashMap<>();
        StoreInfo storeInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian",
                "sharedpreferences_storeinfo");
        if (ORDER_OFENBUY.equals(tag)) {
            // With no token, nothing is sent and no view changes: the goods layout stays hidden,
            // and no failure view appears.
            if (getToken() == null) {
                return;
            }
            paramMap.put("token", getToken());
        }else if (ORDER_ACTIVE.equals(tag)) {
            paramMap.put("activity_id", "1");
        }else if (ORDER_RECOMMEND.equals(tag)) {
            paramMap.put("activity_id", "15");
        }


        // Added for every tag that reaches this point; encryptionForGet then turns the map of one
        // or two entries into the string appended to url.
        paramMap.put("mid", storeInfo.getId());
        String params = encryptionForGet(paramMap, url);

        Log.e("request url", url + params);
        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, url + params, type,
                new Response.Listener<BaseModel<ArrayList<HotGoods>>>() {
                    @Override
                    public void onResponse(BaseModel<ArrayList<HotGoods>> response) {
                        // The field now points to the response's list, not the one the adapter was
                        // built with, which is why setList follows.
                        mGoodsList = response.getData();
                        // Size 0 shows the empty layout; for example, 4 goods hide it and show the
                        // grid.
                        if (mGoodsList.size() < 1) {
                            goodsNullLayout.setVisibility(View.VISIBLE);
                            goodsLayout.setVisibility(View.GONE);
                        }
                        else {
                            goodsNullLayout.setVisibility(View.GONE);
                            goodsLayout.setVisibility(View.VISIBLE);
                        }
                        listGoodsAdapter.setList(mGoodsList);
                        Log.e("mGoodsListmGoodsList", mGoodsList.size() + "");
                    }
                }, new Response.ErrorListener() {
            // The goods layout stays hidden as initGoods left it, and the failure view shows.
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingFailedLayout.setVisibility(View.VISIBLE);
            }
        });


        addToRequestQueue(gsonRequest, null);
    }


    /*
     * 获取热门商品。
     */
    public void getHotGoods() {
        // Sends only "mid" to the hot-goods endpoint, with no tag-dependent keys, and handles the
        // reply the way getOrder does.
        Type type = new TypeToken<BaseModel<ArrayList<HotGoods>>>() {
        }.getType();

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("mid", ((StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_storeinfo"))
                .getId());
        String params = encryptionForGet(paramMap, UrlCenter.GETHOTGOODS);

        Log.e("request url", UrlCenter.GETHOTGOODS + params);
        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, UrlCenter.GETHOTGOODS + params, type,
                new Response.Listener<BaseModel<ArrayList<HotGoods>>>() {
                    @Override
                    public void onResponse(BaseModel<ArrayList<HotGoods>> response) {
                        mGoodsList = response.getData();
                        if (mGoodsList.size() < 1) {
                            goodsNullLayout.setVisibility(View.VISIBLE);
                            goodsLayout.setVisibility(View.GONE);
                        }
                        else {
                            goodsNullLayout.setVisibility(View.GONE);
                            goodsLayout.setVisibility(View.VISIBLE);
                        }
                        listGoodsAdapter.setList(mGoodsList);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingFailedLayout.setVisibility(View.VISIBLE);
            }
        });

        addToRequestQueue(gsonRequest, null);
    }

    /**
     * Hides the goods layout and the failure view. The null layout keeps whatever visibility it
     * had, and this screen has no progress bar to show.
     */
    public void initGoods() {
        goodsLayout.setVisibility(View.GONE);
        loadingFailedLayout.setVisibility(View.GONE);

        // Each known tag sets the title and the endpoint. ORDER_ACTIVE and ORDER_RECOMMEND share
        // GETACTIVE and differ only in the activity_id that getOrder adds. The last branch sends
        // nothing, so a missing or unknown tag leaves the goods layout hidden and requests no
        // data.
        if (ORDER_SPECIAL.equals(tag)) {
            actionBarView.setTitleText("特价区");
            getOrder(UrlCenter.GETSPECIALGOODS);
        }else if (ORDER_OFENBUY.equals(tag)) {
            actionBarView.setTitleText("我常买");
            getOrder(UrlCenter.OFTENBUY);
        }else if (ORDER_ACTIVE.equals(tag)) {
            actionBarView.setTitleText("商品列表");
            getOrder(UrlCenter.GETACTIVE);
        }else if (ORDER_RECOMMEND.equals(tag)) {
            actionBarView.setTitleText("好品推荐");
            getOrder(UrlCenter.GETACTIVE);
        } else {
            actionBarView.setTitleText("商品列表");
        }
    }


    private void initCartFAB() {
        mCartGoodsNumView = (BadgeView) findViewById(R.id.badgeView);
        int goodsTotalCount = CartManager.getInstance().getGoodsTotalCount();
        // Any non-zero total shows the badge here, while onCartNumberRefresh shows only positive
        // totals.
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
        // For example, a total of 2 sets the badge text to "2" and shows it, while 0 resets
        // mCartGoodsNum and hides the badge.
        if (goodsTotalCount > 0) {
            mCartGoodsNum = goodsTotalCount;
            mCartGoodsNumView.setText(mCartGoodsNum + "");
            mCartGoodsNumView.show();
        } else {
            mCartGoodsNum = 0;
            mCartGoodsNumView.hide();
        }
    }
}
