package com.nortavo.kuaidian.cart;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.TestSupport;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** What the cart tests share. */
final class CartSupport {

    private CartSupport() {
    }

    /** Starts the app with community 1111 (store 501) chosen, with an empty cart. */
    static Activity startShop() throws Exception {
        TestSupport.server();
        TestSupport.chooseCommunity("1111");
        return TestSupport.startApp();
    }

    /** Adds the goods at those positions of the supermarket's first category, once per position named. */
    static void addFromSupermarket(Activity main, int... positions) {
        main.findViewById(R.id.layoutSuperMarket).performClick();
        RecyclerView goods = main.findViewById(R.id.supermarket_goods_recyclerview);
        TestSupport.waitFor("the goods", () -> goods.getAdapter().getItemCount() > 0);
        for (int position : positions) {
            View tile = TestSupport.row(goods, position);
            View plus = tile.findViewById(R.id.supermarket_goods_count_plus);
            (plus.isShown() ? plus : tile.findViewById(R.id.supermarket_goods_count_plus_hidden)).performClick();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The number on the cart badge of the main bar, "" while it is hidden. */
    static String badge(Activity main) {
        View target = main.findViewById(R.id.rlayoutImageCart);
        TextView badge = (TextView) ((ViewGroup) target.getParent()).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    static List<String> texts(RecyclerView list, int position) {
        return TestSupport.texts(TestSupport.row(list, position));
    }
}
