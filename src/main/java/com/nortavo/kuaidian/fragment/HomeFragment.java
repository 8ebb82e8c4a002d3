/*
 * Builds the shop's home screen: a header with an ad carousel, a notice marquee, activity tiles
 * and a three-column recommendation grid, shown above a list of hot goods that pull-to-refresh
 * reloads. onCreateView inflates the layout and init wires the views, then getMerchant fetches the
 * store record. When that store is open, enterCommunity saves it to shared preferences and fires
 * the banner, activity, recommendation and hot-goods requests, and each request reads the store id
 * back from that saved record. Network callbacks fill the shared lists, adapters and views. The
 * banner handler and the pager's touch listener share bannerIndex and maxBanner to drive the
 * carousel.
 */
package com.nortavo.kuaidian.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.android.volley.VolleySingleton;
import com.nortavo.android.volley.toolbox.ImageLoader;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.activity.BaseActivity;
import com.nortavo.kuaidian.activity.EvaluActivity;
import com.nortavo.kuaidian.activity.ExpressActivity;
import com.nortavo.kuaidian.activity.GridGoodsListActivity;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.activity.NoticeActivity;
import com.nortavo.kuaidian.activity.WebViewActivity;
import com.nortavo.kuaidian.adapter.BannerViewPagerAdapter;
import com.nortavo.kuaidian.adapter.HomeHotGoodsAdapter;
import com.nortavo.kuaidian.adapter.HomeRecommendGoodsAdapter;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.customerview.ActionBarView;
import com.nortavo.kuaidian.customerview.AlwaysMarqueeTextView;
import com.nortavo.kuaidian.customerview.RefreshLayout;
import com.nortavo.kuaidian.model.ActiveDataModel;
import com.nortavo.kuaidian.model.ActiveModel;
import com.nortavo.kuaidian.model.AdModel;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.utils.CommonUtils;
import com.nortavo.kuaidian.utils.GridSpacingItemDecoration;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.util.LogUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;
import com.nortavo.kuaidian.widget.FixedSpeedScroller;
import com.nortavo.kuaidian.widget.PageIndicator;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also serves as the click listener for every tappable header view, so one onClick routes all
 * header taps by view id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    private final String TAG = "HomeFragment";

    /**
     * Found by id in init rather than injected, because it lives in rootView while the injected
     * fields live in headerView.
     */
    private RecyclerView home_recyclerview;
    @ViewInject(R.id.lay_banner)
    private RelativeLayout lay_banner;
    private ActionBarView actionBarRoot;
    // 自动轮播：每隔binnerTime切换到下一张广告
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    bannerIndex++;
                    // Both branches post the next tick. They differ only in wrapping the index
                    // back to the first ad once it reaches the ad count.
                    if (bannerIndex == maxBanner) {
                        sendEmptyMessageDelayed(1, binnerTime);
                        bannerIndex = 0;
                    } else {
                        sendEmptyMessageDelayed(1, binnerTime);
                    }
                    // The indicator was bound to bannerViewPager in initBanner, so the rotation
                    // goes through it rather than through the pager directly.
                    indicator.setCurrentItem(bannerIndex);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * The inflated fragment layout that holds the hot-goods list and the refresh layout, kept so
     * init can look them up by id.
     */
    private View rootView;
    private RefreshLayout refreshLayout;

    @ViewInject(R.id.bannerViewPager)
    private ViewPager bannerViewPager;
    @ViewInject(R.id.indicator)
    private PageIndicator indicator;
    /**
     * Handed to the hot-goods adapter at construction. getHotGoods later replaces this reference
     * with each response's list and passes the new list to the adapter through setList.
     */
    private ArrayList<HotGoods> goodsList = new ArrayList<>();
    private HomeHotGoodsAdapter mListGoodsAdapter;

    @ViewInject(R.id.home_recommend_goods_recyclerview)
    private RecyclerView home_recommend_goods_recyclerview;

    private HomeRecommendGoodsAdapter homeRecommendGoodsAdapter;

    // 大小
    @ViewInject(R.id.home_active_big_ll)
    private LinearLayout home_active_big_ll;
    @ViewInject(R.id.home_active_big_iv1)
    private ImageView home_active_big_iv1;
    @ViewInject(R.id.home_active_big_iv2)
    private ImageView home_active_big_iv2;

    @ViewInject(R.id.home_active_small_ll)
    private LinearLayout home_active_small_ll;
    @ViewInject(R.id.home_active_small_iv1)
    private ImageView home_active_small_iv1;
    @ViewInject(R.id.home_active_small_iv2)
    private ImageView home_active_small_iv2;
    @ViewInject(R.id.home_active_small_iv3)
    private ImageView home_active_small_iv3;
    @ViewInject(R.id.home_active_small_iv4)
    private ImageView home_active_small_iv4;

    @ViewInject(R.id.home_category_supermarket_layout)
    private LinearLayout home_category_supermarket_layout;

    @ViewInject(R.id.home_category_express_layout)
    private LinearLayout home_category_express_layout;

    @ViewInject(R.id.home_category_special_offer_layout)
    private LinearLayout home_category_special_offer_layout;

    @ViewInject(R.id.home_category_bought_layout)
    private LinearLayout home_category_bought_layout;

    @ViewInject(R.id.layoutSnack)
    private LinearLayout layoutSnack;

    @ViewInject(R.id.layoutGroupbuy)
    private LinearLayout layoutGroupbuy;

    @ViewInject(R.id.layoutSign)
    private LinearLayout layoutSign;

    @ViewInject(R.id.layoutSuggest)
    private LinearLayout layoutSuggest;

    @ViewInject(R.id.layoutComment)
    private LinearLayout layoutComment;

    @ViewInject(R.id.home_goodsrecommend_more_rl)
    private LinearLayout home_goodsrecommend_more_rl;
    @ViewInject(R.id.home_hotgoods_more_rl)
    private LinearLayout home_hotgoods_more_rl;

    /**
     * This single instance is given to the recommendation adapter and is refilled in place on each
     * response, so the adapter and the fragment always share it.
     */
    private ArrayList<HotGoods> recommendGoodsList = new ArrayList<>();
    /**
     * Inflated on its own and handed to HomeHotGoodsAdapter, so the carousel, the tiles and the
     * recommendation grid scroll together with the hot-goods rows.
     */
    private View headerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        init();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the banner rotation with the views it turns; a new view loads the banner and
        // starts it again.
        bannerHandler.removeMessages(1);
        super.onDestroyView();
    }

    private void init() {
        home_recyclerview = (RecyclerView) rootView.findViewById(R.id.home_recyclerview);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.lay_refresh);

        refreshLayout.setFooterView(getActivity(), null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        home_recyclerview.setLayoutManager(layoutManager);
        // The list is passed only to supply layout parameters; the header is not attached here,
        // because the adapter places it in the list.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.home_fragment_header, home_recyclerview, false);

        // Must run before setListener and before the recommendation grid is set up, because both
        // use fields that this call fills from headerView.
        ViewUtils.inject(this, headerView);

        mListGoodsAdapter = new HomeHotGoodsAdapter(getActivity(), headerView, goodsList, (MainActivity) getActivity());
        home_recyclerview.setAdapter(mListGoodsAdapter);
        ((BaseActivity) getActivity()).actionBarView.setBackgroundColor(getResources().getColor(R.color.translucent));
        setListener();

        // The grid of recommended goods uses three columns, with dim4 pixels of spacing between
        // cells.
        int spanCount = 3; // 3 columns
        home_recommend_goods_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.dim4);
        home_recommend_goods_recyclerview.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacingInPixels, false));

        homeRecommendGoodsAdapter = new HomeRecommendGoodsAdapter(getActivity(), recommendGoodsList, (MainActivity) getActivity());
        home_recommend_goods_recyclerview.setAdapter(homeRecommendGoodsAdapter);

        // Runs last, so every view a response touches already exists when the store record comes
        // back.
        getMerchant();
    }

    private void setListener() {
        home_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running total of vertical scroll since the list top. It is rebuilt only from dy
            // values, so it is reset once item 0 is fully visible to stop drift from piling up.
            int scrollY;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) home_recyclerview.getLayoutManager();
                // Checked on each state change, such as the end of a fling, rather than on every
                // scroll frame.
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    scrollY = 0;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollY += dy;
                // Maps distance scrolled to opacity: 200 px gives 0.5 and 400 px gives 1.0. The
                // result goes to getColorWithAlpha together with the theme color to build the bar
                // background.
                float alpha = (float) scrollY / 400;
                int color = CommonUtils.getColorWithAlpha(alpha, getResources().getColor(R.color.whole_color));
                ((MainActivity) getActivity()).actionBarView.setBackgroundColor(color);
                // Any positive alpha clears the backgrounds of the search box and the title area,
                // so they blend into the tinted bar.
                if (alpha > 0) {
                    ((MainActivity) getActivity()).actionBarView.getLay_right_2().setBackgroundColor(getResources().getColor(R.color.transparent));
                    ((MainActivity) getActivity()).actionBarView.home_title_fl.setBackgroundColor(getResources().getColor(R.color.transparent));

                }
                // Between 0 and 0.1, which is a scrollY of 1 to 39 px, the rounded shapes are put
                // back right after being cleared. An alpha of exactly 0 changes neither
                // background, so whatever was set last stays in place.
                if (alpha > 0 && alpha < 0.1) {
                    ((MainActivity) getActivity()).actionBarView.getLay_right_2().setBackgroundResource(R.drawable.shape_home_title_search);
                    ((MainActivity) getActivity()).actionBarView.home_title_fl.setBackgroundResource(R.drawable.shape_home_title);
                }
            }
        });

        // A pull reloads only the hot goods. The spinner is stopped in both callbacks of
        // getHotGoods.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(TAG, "refreshLayoutrefreshLayout == " + refreshLayout);
                getHotGoods();
            }
        });

        // All these header views share this fragment's onClick, which tells them apart by view id.
        home_category_supermarket_layout.setOnClickListener(this);
        home_category_express_layout.setOnClickListener(this);
        home_category_special_offer_layout.setOnClickListener(this);
        home_category_bought_layout.setOnClickListener(this);

        layoutSnack.setOnClickListener(this);
        layoutSign.setOnClickListener(this);
        layoutSuggest.setOnClickListener(this);
        layoutComment.setOnClickListener(this);
        layoutGroupbuy.setOnClickListener(this);

        home_active_big_iv1.setOnClickListener(this);
        home_active_big_iv2.setOnClickListener(this);
        home_active_small_iv1.setOnClickListener(this);
        home_active_small_iv2.setOnClickListener(this);
        home_active_small_iv3.setOnClickListener(this);
        home_active_small_iv4.setOnClickListener(this);

        home_goodsrecommend_more_rl.setOnClickListener(this);
        home_hotgoods_more_rl.setOnClickListener(this);
    }

    @ViewInject(R.id.home_notice_tv)
    private AlwaysMarqueeTextView marqueeTextView;
    @ViewInject(R.id.home_notice_rl)
    private RelativeLayout home_notice_rl;

    /**
     * Reads the notice from the saved store info. A notice that is empty or holds only spaces
     * hides the notice row; for example "   " loses its spaces to become "" and is hidden. Only
     * the space character is removed, so other whitespace still counts as text.
     */
    private void setNotice() {
        // Called from network callbacks, which can arrive after the fragment has left its
        // activity.
        if (getActivity() == null) {
            return;
        }
        StoreInfo storeInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian",
                "sharedpreferences_storeinfo");
        final String noticeStr = storeInfo.getNotice();
        LogUtils.e("noticeStr == " + noticeStr);
        if (TextUtils.isEmpty(noticeStr) || (!TextUtils.isEmpty(noticeStr) && TextUtils.isEmpty(noticeStr.replaceAll(" ", "")))) {
            home_notice_rl.setVisibility(View.GONE);
        } else {
            home_notice_rl.setVisibility(View.VISIBLE);
            marqueeTextView.setText(noticeStr);
        }

        // Set again on each call. The listener captures noticeStr from that call, so a tap opens
        // NoticeActivity with the text read last.
        marqueeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NoticeActivity.class);
                intent.putExtra("notice", noticeStr);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Redraws the hot-goods rows from the list the adapter already holds, without fetching
     * anything.
     */
    public void refresh() {
        if (mListGoodsAdapter != null) {
            mListGoodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the banner, the activity tiles, recommendations, hot goods and the notice.
     */
    public void refreshStoreInfo() {
        // All five steps run together. setNotice shows the cached notice at once, and the banner
        // response calls it again when it arrives.
        requestBanner();
        requestActive();
        requestActiveForRecommend();
        getHotGoods();
        setNotice();
    }

    /**
     * Milliseconds between automatic banner moves, also used as the full wait after the user lets
     * go of the pager.
     */
    private int binnerTime = 5000;
    /**
     * Index of the ad the rotation shows, reset to 0 whenever a new ad list is built.
     */
    private int bannerIndex;
    /**
     * Number of ads in the current carousel; the rotation wraps at this value and runs only when
     * it is above 1.
     */
    private int maxBanner;

    /**
     * Rebuilds the carousel from an ad list: one full-size ImageView per ad, a new pager adapter,
     * and the indicator with auto-rotation when there are two or more ads. Requests call it only
     * with a non-empty list.
     */
    private void initBanner(final ArrayList<AdModel> bannerBeans) {
        // 轮播广告
        if (bannerHandler != null) {
            // Removes any pending tick from the previous carousel, so two rotation loops never run
            // at once after a reload.
            bannerHandler.removeMessages(1);
        }
        ArrayList<View> imageViews = new ArrayList<View>();
        // 遍历广告数据，为每条广告创建imageview加载图片，并把imageview存入数组
        maxBanner = bannerBeans.size();
        // The new adapter opens on page 0, so rotation counts from there again.
        bannerIndex = 0;
        for (int i = 0; i < maxBanner; i++) {
            final ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView, 0, 0);
            // An ad without an image address keeps a blank view but can still be tapped.
            if (!TextUtils.isEmpty(bannerBeans.get(i).getImg())) {
                VolleySingleton.getVolleySingleton(getActivity()).getImageLoader().get(bannerBeans.get(i).getImg(), imageListener);
            }

            // Copied into a final local so each click listener opens its own ad. Ads with an empty
            // url do nothing when tapped.
            final int position = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(bannerBeans.get(position).getUrl())) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", bannerBeans.get(position).getUrl());
                        intent.putExtra("title", bannerBeans.get(position).getTitle());
                        HomeFragment.this.startActivity(intent);
                    }
                }
            });
            imageView.setLayoutParams(param);
            imageViews.add(imageView);
        }

        // 通过反射替换ViewPager的Scroller，控制切换速度
        try {
            // Relies on the support ViewPager keeping its scroller in a private field named
            // mScroller. If the lookup or the set throws, the exception is swallowed and the pager
            // keeps its default scroll speed.
            Field mField = ViewPager.class.getDeclaredField("mScroller");

            mField.setAccessible(true);
            FixedSpeedScroller mScroller;
            mScroller = new FixedSpeedScroller(getActivity(), new AccelerateInterpolator());
            // Each page change animates over 500 ms, whether the handler or the user triggers it.
            mScroller.setmDuration(500);
            mField.set(bannerViewPager, mScroller);
        } catch (Exception e) {

        }
        BannerViewPagerAdapter adapter = new BannerViewPagerAdapter(imageViews);
        bannerViewPager.setAdapter(adapter);
        // A single ad gets neither an indicator nor rotation, and any tick already pending is
        // removed.
        if (maxBanner > 1) {
            indicator.setViewVisOrGone(true);
            indicator.setViewPager(bannerViewPager);
            bannerHandler.sendEmptyMessageDelayed(1, binnerTime);
        } else {
            bannerHandler.removeMessages(1);
            indicator.setViewVisOrGone(false);
        }
        /**
         * 拖动轮播图时暂停自动轮播并禁用下拉刷新，松开后恢复
         */
        bannerViewPager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the parent views, the list and the refresh layout, not to take this
                // gesture, so horizontal drags stay with the pager.
                bannerViewPager.requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    // Every move event turns off pull-to-refresh and removes the pending tick, so
                    // the carousel stays still while it is being dragged.
                    case MotionEvent.ACTION_MOVE:
                        refreshLayout.setEnabled(false);
                        bannerHandler.removeMessages(1);
                        break;
                    // Release and cancel both re-enable refresh and restart a full 5000 ms wait
                    // in place of any pending tick, as a tap brings no move to remove it.
                    // Rotation only resumes when there is more than one ad.
                    case MotionEvent.ACTION_UP:
                        refreshLayout.setEnabled(true);
                        if (maxBanner > 1) {
                            bannerHandler.removeMessages(1);
                            bannerHandler.sendEmptyMessageDelayed(1, binnerTime);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setEnabled(true);
                        if (maxBanner > 1) {
                            bannerHandler.removeMessages(1);
                            bannerHandler.sendEmptyMessageDelayed(1, binnerTime);
                        }
                        break;
                }
                // Returns false so the pager still gets the event and handles the swipe itself.
                return false;
            }
        });
    }

    /**
     * Shows the section only when the list has at least one entry, and hides it when the list is
     * null or empty.
     */
    private void setVisibleForActive(ArrayList<ActiveDataModel> activeList, View v) {
        if (checkListSize(activeList)) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    private boolean checkListSize(ArrayList list) {
        return list != null && list.size() > 0;
    }

    /**
     * Only the big-activity list drives this screen: its section shows when the list is non-empty,
     * and its first entries fill the two big tiles. For example, with three entries the first two
     * are loaded and the third is ignored; with one entry only the first tile gets an image and a
     * tag.
     */
    private void setActiveData(ActiveModel activeModel) {

        ArrayList<ActiveDataModel> bigActive = activeModel.getActive();
        activeModel.getHuodong();

        setVisibleForActive(bigActive, home_active_big_ll);

        ArrayList<ImageView> bigActiveIv = new ArrayList<>();
        ArrayList<ImageView> smallActiveIv = new ArrayList<>();

        bigActiveIv.add(home_active_big_iv1);
        bigActiveIv.add(home_active_big_iv2);

        smallActiveIv.add(home_active_small_iv1);
        smallActiveIv.add(home_active_small_iv2);
        smallActiveIv.add(home_active_small_iv3);
        smallActiveIv.add(home_active_small_iv4);

        if (checkListSize(bigActive)) {
            // Bounded by both sizes, so a list longer than the tile count never indexes past the
            // two tiles.
            for (int i = 0; i < bigActiveIv.size() && i < bigActive.size(); i++) {
                loadImage(bigActiveIv.get(i), bigActive.get(i));
            }
        }
    }

    /**
     * The model is stored as the view's tag even when it has no image address, because clickActive
     * later reads the tag to decide where a tap goes.
     */
    private void loadImage(ImageView imageView, ActiveDataModel activeDataModel) {
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView, 0, 0);
        LogUtils.e("set tag == " + activeDataModel.getUrl());
        imageView.setTag(activeDataModel);
        if (!TextUtils.isEmpty(activeDataModel.getImg())) {
            VolleySingleton.getVolleySingleton(getActivity()).getImageLoader().get(activeDataModel.getImg(), imageListener);
        }
    }

    /**
     * Treats the model's url field as a route key. "1" opens the active-goods grid directly;
     * "pingjia" and "wochangmai" go through the host's login-gated opener; any other value opens
     * the web view. A tile with no tag does nothing when tapped.
     */
    private void clickActive(ImageView imageView) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        if (imageView.getTag() != null) {
            ActiveDataModel activeDataModel = (ActiveDataModel) imageView.getTag();
            switch (activeDataModel.getUrl()) {
                case "1": {
                    Intent lowPriceActivity = new Intent(getActivity(), GridGoodsListActivity.class);
                    lowPriceActivity.putExtra("data", "ORDER_ACTIVE");
                    getActivity().startActivity(lowPriceActivity);
                    break;
                }
                case "pingjia":
                    ((MainActivity) getActivity()).openActivityForIsLogin(EvaluActivity.class, null);
                    break;

                case "wochangmai": {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", "ORDER_OFENBUY");
                    ((MainActivity) getActivity()).openActivityForIsLogin(GridGoodsListActivity.class, bundle);
                    break;
                }
                // Any other value is used as a web address. An empty one still opens the web view
                // with only the title extra.
                default:
                    if (!TextUtils.isEmpty(activeDataModel.getUrl())) {
                        intent.putExtra("url", activeDataModel.getUrl());
                    }
                    intent.putExtra("title", activeDataModel.getTitle());
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Asks for the ad list of the saved store, using its id as mid. The string returned by
     * encryptionForGet is appended to the endpoint to form the request URL.
     */
    public void requestBanner() {
        Type type = new TypeToken<BaseModel<ArrayList<AdModel>>>() {
        }.getType();
        HashMap<String, String> paramMap = new HashMap<>();
        StoreInfo storeInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian",
                "sharedpreferences_storeinfo");
        paramMap.put("mid", storeInfo.getId());
        String params = BaseActivity.encryptionForGet(paramMap, UrlCenter.GETADVERT);
        Log.e("request url", UrlCenter.GETADVERT + params);

        // The store info is read before this check, but the request is queued only while the
        // fragment is attached, since the host activity owns the queue.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).addToRequestQueue(new GsonRequest<BaseModel<ArrayList<AdModel>>>(Request.Method.GET,
                    UrlCenter.GETADVERT + params, type, new Response.Listener<BaseModel<ArrayList<AdModel>>>() {
                @Override
                public void onResponse(BaseModel response) {
                    // Runs on every successful answer, even one with no ads, so the notice follows
                    // the same saved store info as the carousel.
                    setNotice();
                    if (response.getData() != null) {
                        ArrayList<AdModel> adList = (ArrayList<AdModel>) response.getData();
                        // An empty or missing ad list, or an answer that comes after the fragment
                        // left its activity, leaves the current carousel as it is.
                        if (adList != null && adList.size() > 0 && getActivity() != null) {
                            initBanner(adList);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }), refreshLayout);
        }
    }

    /**
     * Asks for one activity's goods for the saved store, with a fixed activity id, and shows them
     * in the three-column grid. An empty or missing list hides the grid.
     */
    public void requestActiveForRecommend() {
        Type type = new TypeToken<BaseModel<ArrayList<HotGoods>>>() {
        }.getType();
        StoreInfo storeInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian",
                "sharedpreferences_storeinfo");
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("activity_id", "15");
        paramMap.put("mid", storeInfo.getId());
        String params = BaseActivity.encryptionForGet(paramMap, UrlCenter.GETACTIVE);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).addToRequestQueue(new GsonRequest<BaseModel<ArrayList<HotGoods>>>(Request.Method.GET,
                    UrlCenter.GETACTIVE + params, type, new Response.Listener<BaseModel<ArrayList<HotGoods>>>() {
                @Override
                public void onResponse(BaseModel response) {

                    ArrayList<HotGoods> dataList = (ArrayList<HotGoods>) response.getData();

                    if (dataList != null && dataList.size() >= 1) {
                        home_recommend_goods_recyclerview.setVisibility(View.VISIBLE);
                    } else {
                        home_recommend_goods_recyclerview.setVisibility(View.GONE);
                    }

                    // Each successful response replaces the items held, which may be another store's.
                    recommendGoodsList.clear();
                    if (dataList != null) {
                        recommendGoodsList.addAll(dataList);
                    }
                    // Passes the same shared instance that was just refilled, so the adapter sees
                    // the new items.
                    homeRecommendGoodsAdapter.setList(recommendGoodsList);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }), refreshLayout);
        }
    }

    /**
     * Asks for the saved store's activity tiles and hands the decoded model straight to
     * setActiveData.
     */
    public void requestActive() {
        Type type = new TypeToken<BaseModel<ActiveModel>>() {
        }.getType();
        HashMap<String, String> paramMap = new HashMap<>();
        StoreInfo storeInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian",
                "sharedpreferences_storeinfo");
        paramMap.put("mid", storeInfo.getId());
        String params = BaseActivity.encryptionForGet(paramMap, UrlCenter.ACTIVE);
        Log.e("request url", UrlCenter.ACTIVE + params);


        if (getActivity() != null) {
            ((MainActivity) getActivity()).addToRequestQueue(new GsonRequest<BaseModel<ActiveModel>>(Request.Method.GET,
                    UrlCenter.ACTIVE + params, type, new Response.Listener<BaseModel<ActiveModel>>() {
                @Override
                public void onResponse(BaseModel response) {
                    ActiveModel activeModel = (ActiveModel) response.getData();

                    setActiveData(activeModel);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }), refreshLayout);
        }
    }

    /**
     * Also serves as the pull-to-refresh action. Both success and failure stop the spinner if it
     * is running, so a failed reload never leaves it spinning.
     */
    public void getHotGoods() {
        Type type = new TypeToken<BaseModel<ArrayList<HotGoods>>>() {
        }.getType();
        HashMap<String, String> paramMap = new HashMap<>();
        StoreInfo storeInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian",
                "sharedpreferences_storeinfo");
        paramMap.put("mid", storeInfo.getId());
        String params = BaseActivity.encryptionForGet(paramMap, UrlCenter.GETHOTGOODS);
        Log.e("request url", UrlCenter.GETHOTGOODS + params);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).addToRequestQueue(new GsonRequest<BaseModel<ArrayList<HotGoods>>>(Request.Method.GET,
                            UrlCenter.GETHOTGOODS + params, type, new Response.Listener<BaseModel<ArrayList<HotGoods>>>() {
                        @Override
                        public void onResponse(BaseModel response) {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            // Replaces the field with the list from the response rather than
                            // copying into it, and then gives that new list to the adapter.
                            goodsList = (ArrayList<HotGoods>) response.getData();
                            mListGoodsAdapter.setList(goodsList);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }),
                    refreshLayout);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes by view id. Some ids, such as the supermarket tile and the hot-goods "more" link,
        // share a destination, and several ids have no action.
        switch (v.getId()) {
            case R.id.home_category_supermarket_layout:// 超市
                // Reaches the host through MainActivity's static getInstance rather than through
                // getActivity.
                MainActivity.getInstance().onEnterSupermarket();
                break;
            case R.id.home_category_express_layout:// 快递
                ((MainActivity) getActivity()).openActivityForIsLogin(ExpressActivity.class, null);
                break;
            case R.id.home_category_special_offer_layout: { // 天天特价
                Intent lowPriceActivity = new Intent(getActivity(), GridGoodsListActivity.class);
                lowPriceActivity.putExtra("data", "ORDER_SPECIAL");
                getActivity().startActivity(lowPriceActivity);
                break;
            }
            case R.id.home_category_bought_layout:
                break;
            case R.id.layoutSnack:// 零食
                break;
            case R.id.layoutSign: {// 签到
                break;
            }
            case R.id.layoutSuggest: {// 建议

                break;
            }
            case R.id.layoutComment: {// 评论
                break;
            }
            // Opens the web view with a fixed title and a fixed address.
            case R.id.layoutGroupbuy: {// 团购
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", "团购");
                intent.putExtra("url", "http://m.groupbuy.example");
                startActivity(intent);
                break;
            }
            // Each tile passes its own view, because clickActive reads the model that loadImage
            // stored in that view's tag.
            case R.id.home_active_big_iv1: // 大活动
                clickActive(home_active_big_iv1);
                break;
            case R.id.home_active_big_iv2:
                clickActive(home_active_big_iv2);
                break;

            case R.id.home_active_small_iv1: // 小活动
                clickActive(home_active_small_iv1);
                break;
            case R.id.home_active_small_iv2:
                clickActive(home_active_small_iv2);
                break;
            case R.id.home_active_small_iv3:
                clickActive(home_active_small_iv3);
                break;
            case R.id.home_active_small_iv4:
                clickActive(home_active_small_iv4);
                break;
            case R.id.home_goodsrecommend_more_rl: {// 推荐 更多
                Intent lowPriceActivity = new Intent(getActivity(), GridGoodsListActivity.class);
                lowPriceActivity.putExtra("data", "ORDER_RECOMMEND");
                getActivity().startActivity(lowPriceActivity);
                break;
            }
            // The "more" link for hot goods leads to the same supermarket entry as the category
            // tile.
            case R.id.home_hotgoods_more_rl:// 超市 更多
                MainActivity.getInstance().onEnterSupermarket();
                break;
            default:
                break;
        }
    }
    /**
     * Declares one callback for entering the supermarket section. onClick calls a method of the
     * same name on MainActivity's instance.
     */
    public interface OnHomeInteractionListener {
        public void onEnterSupermarket();
    }

    /**
     * 获取商家信息
     */
    private void getMerchant() {
        // Looks up the store by the cid of the saved store info. With no saved info no request is
        // sent at all, and the home sections stay as inflated.
        Type type = new TypeToken<BaseModel<StoreInfo>>() {
        }.getType();
        HashMap<String, String> paramMap = new HashMap<>();
        StoreInfo storeInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(),
                                                                               "qingsongdian", "sharedpreferences_storeinfo");
        if (storeInfo != null) {
            paramMap.put("id", storeInfo.getCid());
            String params = BaseActivity.encryptionForGet(paramMap, UrlCenter.GETMERCHANT);
            Log.e("request url", UrlCenter.GETMERCHANT + params);

            ((MainActivity) getActivity()).addToRequestQueue(new GsonRequest<BaseModel<StoreInfo>>(Request.Method.GET,
                                                                                                   UrlCenter.GETMERCHANT + params, type, new Response.Listener<BaseModel<StoreInfo>>() {
                @Override
                public void onResponse(BaseModel response) {
                    // An answer with no data shows a "no store for this community" dialog, and a
                    // network error shows a network-error dialog. In both cases no section is
                    // loaded.
                    if (response != null && response.getData() != null) {
                        StoreInfo storeInfo = (StoreInfo) response.getData();
                        enterCommunity(storeInfo);
                    } else {
                        CommonUtils.showMsgDialog(QsdApplication.getContext(), "该小区暂无商店！");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonUtils.showMsgDialog(QsdApplication.getContext(), "网络异常！");
                }
            }), null);
        }
    }

    /**
     * A business status of "0" shows a "store not open" dialog, and nothing is saved or requested.
     * Any other status, including null, saves the record and loads the home sections.
     */
    private void enterCommunity(StoreInfo storeInfo) {
        if ("0".equals(storeInfo.getBusiness_status())) {
            CommonUtils.showMsgDialog(QsdApplication.getContext(), "小店暂不营业");
        } else {
            // Must come before the four requests, because each of them reads the store id back
            // from this saved record.
            SharedPreferencesUtil.putPreferences(QsdApplication.getContext(), "qingsongdian",
                                                 "sharedpreferences_storeinfo", storeInfo);
            // Sets the refresh flag on OperationsReturnToMainActivity.
            OperationsReturnToMainActivity.setNeedToRefreshMain(true);
            // The four requests run in parallel, and their answers may come back in any order,
            // since each one fills only its own views.
            requestBanner();
            requestActive();
            getHotGoods();
            requestActiveForRecommend();
        }
    }
}
