/*
 * Shows the cart held by the CartManager singleton: a RecyclerView of goods when the cart has
 * items, or an empty layout that sends the user shopping. The adapter reports ticked rows through
 * handler, which replaces selectList. refreshPrice totals those rows, and frightSet shows the gap
 * to the store's free-freight threshold from shared preferences. setStatus switches between two
 * bottom bars: the settle bar passes the selection to EditOrderActivity, and the edit bar deletes
 * from the cart. reload runs on creation and on every onResume, so cart changes made elsewhere
 * appear when the fragment returns.
 */
package com.nortavo.kuaidian.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.activity.EditOrderActivity;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.adapter.CartGoodsAdapter;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.utils.CommonUtils;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.util.LogUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class CartFragment extends Fragment implements View.OnClickListener {
    /**
     * Null when the host activity does not implement OnCartInteractionListener, and again after
     * onDetach; both uses check for null.
     */
    private OnCartInteractionListener mListener;
    private View localView;
    private CartManager cartManager;
    /**
     * Goods ticked in the list; it is replaced wholesale by the handler, cleared by setStatus and
     * pruned by reload.
     */
    private ArrayList<HotGoods> selectList = new ArrayList<>();
    /**
     * Receives the adapter's current selection in msg.obj and replaces selectList with it. When
     * a row is left out, edit select-all is unticked, so delete removes only the ticked rows. When
     * the selection is empty, settle select-all is unticked and the free-freight tip is hidden
     * before the price is recomputed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                selectList = (ArrayList<HotGoods>) msg.obj;
                if (selectList.size() < cartManager.getGoods().size()) {
                    cart_edit_radio_rb.setChecked(false);
                }
                if (selectList.size() <= 0) {
                    cart_settle_radio_rb.setChecked(false);
                    cart_tip_rl.setVisibility(View.GONE);
                }
                refreshPrice();
            }
        }
    };
    private StoreInfo storeInfo;

    public CartFragment() {
        // Required empty public constructor
    }

    public static CartFragment newInstance() {
        CartFragment fragment = new CartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            mListener = (OnCartInteractionListener) activity;
        } catch (ClassCastException e) {
            // the host activity may not implement the listener
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        localView = inflater.inflate(R.layout.fragment_cart,
                container, false);
        // Fills the @ViewInject fields; it must run before init, because init registers click
        // listeners on several of them.
        ViewUtils.inject(this, localView);
        cartManager = CartManager.getInstance();
        init();
        return localView;
    }

    private void init() {
        // storeInfo is read without a null check in setStatus and frightSet, so the store info
        // must already be saved under this key.
        storeInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian",
                "sharedpreferences_storeinfo");
        cartFreeFreightPriceTextView = (TextView) localView
                .findViewById(R.id.cart_freight);
        cartLayout = (RelativeLayout) localView
                .findViewById(R.id.fragment_cart_layout);
        cartNullLayout = (LinearLayout) localView
                .findViewById(R.id.fragment_cart_null_layout);
        cartTotalPriceTextView = (TextView) localView
                .findViewById(R.id.cart_total_price);
        goodsRecyclerView = (RecyclerView) localView
                .findViewById(R.id.cart_recycler_view);
        cart_no_goods_shopping = (Button) localView
                .findViewById(R.id.cart_no_goods_shopping);
        cart_settle_radio_rb = (RadioButton) localView
                .findViewById(R.id.cart_settle_radio_rb);
        cart_settle_button = (Button) localView
                .findViewById(R.id.cart_settle_button);
        cart_settle_button.setOnClickListener(this);
        cart_no_goods_shopping.setOnClickListener(this);
        cart_settle_radio_rb.setOnClickListener(this);
        cart_bottom_edit_delete_bt.setOnClickListener(this);
        cart_bottom_edit_cancel_bt.setOnClickListener(this);
        cart_settle_selectall_ll.setOnClickListener(this);
        cart_edit_selectall_ll.setOnClickListener(this);
        cart_tipcontinueshop_bt.setOnClickListener(this);

        cart_settle_ll.setVisibility(View.VISIBLE);
        cart_bottom_edit_rl.setVisibility(View.GONE);
        reload();
    }

    /**
     * Switches between the edit bar (true) and the settle bar (false). Either way it resets the
     * selection, both select-all boxes, the total, the button label and the freight text, then
     * calls setAllStatus(false) on the adapter, so no selection carries from one mode to the
     * other. The adapter exists only after the cart has been shown with goods at least once.
     */
    public void setStatus(boolean edit) {
        cart_tip_rl.setVisibility(View.GONE);
        if (edit) {
            cart_bottom_edit_rl.setVisibility(View.VISIBLE);
            cart_settle_ll.setVisibility(View.GONE);
        } else {
            cart_bottom_edit_rl.setVisibility(View.GONE);
            cart_settle_ll.setVisibility(View.VISIBLE);
        }
        cart_settle_button.setText(getString(R.string.cart_settle));
        cart_freight_tip.setText("还差￥" + storeInfo.getJfreight() + "免运费");
        cartTotalPriceTextView.setText("0.00");
        selectList.clear();
        cart_edit_radio_rb.setChecked(false);
        cart_settle_radio_rb.setChecked(false);
        mGoodsAdapter.setAllStatus(false);
    }

    private CartGoodsAdapter mGoodsAdapter;

    private void setViewForCartGoods() {
        // Guards against being called before init has found the layouts.
        if (cartLayout == null) {
            LogUtils.e("setViewForCartGoodssetViewForCarreturnreturnreturnreturn");
            return;
        }
        LogUtils.e("setViewForCartGoodssetViewForCartGoodssetViewForCartGoods");
        cartLayout.setVisibility(View.VISIBLE);
        cartNullLayout.setVisibility(View.GONE);
        refreshPrice();
        // A new adapter is built on every reload and given this handler and the current
        // selectList.
        mGoodsAdapter = new CartGoodsAdapter(this, handler, selectList);
        goodsRecyclerView.setAdapter(mGoodsAdapter);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(
                getActivity()));
    }

    /**
     * Only the layouts are swapped; the adapter and the selection are left as they were.
     */
    private void setViewForCartNull() {
        if (cartNullLayout != null) {
            cartNullLayout.setVisibility(View.VISIBLE);
        }
        if (cartLayout != null) {
            cartLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * These views are set by findViewById in init rather than by injection.
     */
    TextView cartFreeFreightPriceTextView;
    TextView cartTotalPriceTextView;
    RecyclerView goodsRecyclerView;
    RelativeLayout cartLayout;
    LinearLayout cartNullLayout;
    private Button cart_no_goods_shopping;
    private Button cart_settle_button;
    @ViewInject(R.id.cart_settle_radio_rb)
    private RadioButton cart_settle_radio_rb;
    @ViewInject(R.id.cart_settle_selectall_ll)
    private LinearLayout cart_settle_selectall_ll;

    @ViewInject(R.id.cart_edit_selectall_ll)
    private LinearLayout cart_edit_selectall_ll;

    @ViewInject(R.id.cart_bottom_edit_delete_bt)
    private Button cart_bottom_edit_delete_bt;

    @ViewInject(R.id.cart_bottom_edit_cancel_bt)
    private Button cart_bottom_edit_cancel_bt;

    //是否选择
    @ViewInject(R.id.cart_edit_radio_rb)
    private RadioButton cart_edit_radio_rb;
    //底部布局
    @ViewInject(R.id.cart_bottom_edit_rl)
    private RelativeLayout cart_bottom_edit_rl;

    //底部布局
    @ViewInject(R.id.cart_settle_ll)
    private RelativeLayout cart_settle_ll;

    @ViewInject(R.id.cart_freight_tip)
    private TextView cart_freight_tip;

    @ViewInject(R.id.cart_tipcontinueshop_bt)
    private Button cart_tipcontinueshop_bt;

    @ViewInject(R.id.cart_tipprice_tv)
    private TextView cart_tipprice_tv;

    @ViewInject(R.id.cart_tip_rl)
    private RelativeLayout cart_tip_rl;

    /**
     * Lets the hosting activity react to interactions in this fragment.
     */
    public interface OnCartInteractionListener {
        /**
         * 进入超市操作
         */
        void onEnterSupermarket();

        void refreshList();
    }

    /**
     * 总金额小于多少免运费
     *
     * @param cartTotalMoney
     */
    private void frightSet(double cartTotalMoney) {
        // Both store fields are parsed as numbers; a missing or non-numeric value makes
        // parseDouble throw.
        double jfreight = Double.parseDouble(storeInfo.getJfreight());
        double freight = Double.parseDouble(storeInfo.getFreight());
        LogUtils.e("jfreightjfreightjfreight == " + jfreight);
        LogUtils.e("jfreightjfreightjfreight11111 == " + storeInfo.getFreight());
        // With a positive freight, the tip shows the gap to jfreight: a threshold of 30 and a
        // total of 22.5 show 7.5 still to go. At or above the threshold, or with no freight
        // charged, the text reads free freight and the tip is hidden.
        if (freight > 0) {
            if (cartTotalMoney < jfreight) {
                cart_tip_rl.setVisibility(View.VISIBLE);
                cart_tipprice_tv.setText("￥" + String.valueOf(CommonUtils.roundDouble(jfreight - cartTotalMoney)));
                cart_freight_tip.setText("还差￥" + String.valueOf(CommonUtils.roundDouble(jfreight - cartTotalMoney)) + "免运费");
            } else {
                cart_tipprice_tv.setText("");
                cart_freight_tip.setText("免运费");
                cart_tip_rl.setVisibility(View.GONE);
            }
        } else {
            cart_tipprice_tv.setText("");
            cart_tip_rl.setVisibility(View.GONE);
            cart_freight_tip.setText("免运费");
        }

        // With nothing ticked, the tip stays hidden whatever the total.
        if (selectList.size() < 1) {
            cart_tip_rl.setVisibility(View.GONE);
        }

    }

    /**
     * Calculate the total price in the cart
     */
    public void refreshPrice() {
        storeInfo.getJfreight();
        double totalPrice = 0;
        // The total is price times cart count summed over the ticked rows. For example, 3.50 × 2
        // plus 10 × 1 gives 17.0, and the button label gets the row count, (2).
        if (selectList.size() > 0) {
            cart_settle_button.setText(getString(R.string.cart_settle) + "(" + selectList.size() + ")");
            for (HotGoods hotGoods : selectList) {
                totalPrice += Double.parseDouble(hotGoods.getSell_price()) * cartManager.getGoodsCount(hotGoods);
            }
        } else {
            totalPrice = 0;
            cart_settle_button.setText(getString(R.string.cart_settle));
            cart_tip_rl.setVisibility(View.GONE);
            // With no row ticked but settle select-all checked, the whole cart is priced through
            // CartManager, and the label shows its total goods count rather than a row count.
            if (cart_settle_radio_rb.isChecked()) {
                totalPrice = CartManager.getInstance().getTotalPrice();
                cart_settle_button.setText(getString(R.string.cart_settle) + "(" + CartManager.getInstance().getGoodsTotalCount() + ")");
            }
        }

        cartTotalPriceTextView.setText(String.valueOf(CommonUtils.roundDouble(totalPrice)));

        // Only the shown text goes through CommonUtils.roundDouble; frightSet receives the
        // unrounded total.
        frightSet(totalPrice);
    }

    /**
     * Both select-all boxes are unticked and the selection keeps only goods still in the cart, then
     * the goods or the empty layout is shown, based on the cart's total count.
     */
    public void reload() {
        Log.e("reloadreload", "" + CartManager.getInstance().getGoodsTotalCount());
        // Drops ticked goods that are no longer in the cart, compared by HotGoods equality, so
        // deleted goods are neither priced nor settled.
        selectList.retainAll(CartManager.getInstance().getGoods());
        cart_edit_radio_rb.setChecked(false);
        cart_settle_radio_rb.setChecked(false);
        // The choice rests on the total goods count from CartManager.
        if (CartManager.getInstance().getGoodsTotalCount() != 0) {
            setViewForCartGoods();
        } else {
            setViewForCartNull();
        }
    }

    @Override
    public void onResume() {
        Log.v("CartFragment", "onResume");
        super.onResume();
        // Reloading here picks up cart changes made while the fragment was not shown.
        reload();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both the tip's continue button and the empty-cart button ask the host to open the
            // store.
            case R.id.cart_tipcontinueshop_bt:
                if (mListener != null) {
                    mListener.onEnterSupermarket();
                }
                break;
            case R.id.cart_no_goods_shopping:
                if (mListener != null) {
                    mListener.onEnterSupermarket();
                }
                break;
            case R.id.cart_settle_button:
                Intent intent = new Intent(getActivity(), EditOrderActivity.class);
                intent.putExtra("data", selectList);
                // The gate reads the displayed total, so the order screen opens only when that
                // text parses to more than zero. Otherwise the host, which must be a MainActivity,
                // shows a toast.
                String val = cartTotalPriceTextView.getText().toString();
                if (!TextUtils.isEmpty(val)) {
                    if (Double.parseDouble(val) > 0) {
                        startActivity(intent);
                    } else {
                        ((MainActivity) getActivity()).showToastShort(getString(R.string.pleaseSelectSettleShopping));
                    }
                } else {
                    ((MainActivity) getActivity()).showToastShort(getString(R.string.pleaseSelectSettleShopping));
                }

                break;
            case R.id.cart_settle_selectall_ll:
                // While the box is ticked every goods of the cart is selected (setAllStatus), so
                // unticking a row leaves the others selected and priced.
                cart_settle_radio_rb.setChecked(cart_settle_radio_rb.isChecked() ? false : true);
                mGoodsAdapter.setAllStatus(cart_settle_radio_rb.isChecked());
                refreshPrice();
                break;
            case R.id.cart_edit_selectall_ll:
                // Edit select-all only ticks or unticks every row in the adapter; the total is not
                // recomputed here.
                cart_edit_radio_rb.setChecked(cart_edit_radio_rb.isChecked() ? false : true);
                mGoodsAdapter.setAllStatus(cart_edit_radio_rb.isChecked());
                break;
            case R.id.cart_bottom_edit_cancel_bt:
                // Cancel leaves edit mode through setStatus(false), which also clears the
                // selection.
                setStatus(false);
                break;
            case R.id.cart_bottom_edit_delete_bt:
                // With edit select-all ticked, the whole cart is cleared and saved at once;
                // otherwise each ticked goods is removed one by one.
                if (cart_edit_radio_rb.isChecked()) {
                    CartManager.getInstance().clear();
                    CartManager.getInstance().saveGoodsMap();
                } else {
                    for (HotGoods goods : selectList) {
                        CartManager.getInstance().removeGoods(goods);
                    }
                }
                ((MainActivity) getActivity()).onCartNumberRefresh();
                // After the cart changes, the host's cart count is refreshed first. reload then
                // prunes selectList and redraws, and the adapter gets the current goods list last.
                reload();
                mGoodsAdapter.setList(CartManager.getInstance().getGoods());

                break;
            default:
                break;
        }
    }
}
