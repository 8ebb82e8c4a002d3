/*
 * Robolectric tests add and remove goods on the supermarket tab and the search screen, checking
 * each tile's count, the cart badge and the stock and purchase-limit dialogs. Every tap goes
 * through click, which runs the main looper for a second so the fly-to-cart animation lands before
 * anything is read. count reads a tile's hidden counter only while its plus/minus layout is shown
 * and returns "" otherwise. latestDialog reads and dismisses the newest MaterialDialog so it does
 * not stay over the screen.
 */
package com.nortavo.kuaidian.cart;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.TestSupport;
import com.nortavo.kuaidian.activity.LoginActivity;
import com.nortavo.kuaidian.activity.SearchGoodsActivity;
import com.nortavo.kuaidian.manager.CartManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** Adding goods, with the stock and limit branches. */
@RunWith(RobolectricTestRunner.class)
public class AddGoodsTest {

    @After
    public void finishRequests() {
        // Runs after every test, failed ones included, so requests one test leaves pending are
        // settled before the next one starts.
        TestSupport.finishRequests();
    }

    @Test
    public void plusAfterLoginCountsOnTileAndBadgeAndMinusRemoves() throws Exception {
        Activity main = CartSupport.startShop();
        RecyclerView goods = supermarket(main);
        // Before login a plus opens the login screen and adds nothing.
        plus(goods, 0);
        TestSupport.next(main, LoginActivity.class);
        assertEquals(0, CartManager.getInstance().getGoodsTotalCount());

        TestSupport.loginAsTestUser();
        ViewGroup window = (ViewGroup) main.getWindow().getDecorView();
        // Number of child layers on the window before any ball flies, compared again once the
        // balls have landed.
        int layers = window.getChildCount();
        plus(goods, 0);
        assertEquals("1", count(goods, 0));
        assertEquals("1", CartSupport.badge(main));
        // Once a tile has a count, the plus and minus in its expanded layout take over from the
        // first plus.
        plusHidden(goods, 0);
        assertEquals("2", count(goods, 0));
        assertEquals("2", CartSupport.badge(main));
        // each ball's layer leaves the window when it lands
        assertEquals(layers, window.getChildCount());

        minus(goods, 0);
        assertEquals("1", count(goods, 0));
        assertEquals("1", CartSupport.badge(main));
        minus(goods, 0);
        // At zero the tile goes back to its plain price bar and the badge is emptied.
        assertEquals("", count(goods, 0));
        assertEquals("", CartSupport.badge(main));
        assertEquals(0, CartManager.getInstance().getGoodsTotalCount());

        // the same from the tile's detail dialog
        click(goods, 0, R.id.supermarket_goods_item_click_area);
        // Tapping the tile opens a detail dialog whose own plus updates the tile and the badge
        // too.
        View detail = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        assertEquals("乐事薯片 原味", ((TextView) detail.findViewById(R.id.goods_details_name_textview)).getText().toString());
        detail.findViewById(R.id.goods_details_count_plus).performClick();
        assertEquals("1", ((TextView) detail.findViewById(R.id.goods_details_count)).getText().toString());
        assertEquals("1", count(goods, 0));
        assertEquals("1", CartSupport.badge(main));
    }

    @Test
    public void noMoreThanTheStock() throws Exception {
        TestSupport.loginAsTestUser();
        Activity main = CartSupport.startShop();
        RecyclerView goods = supermarket(main);
        // 德芙 has 2 in stock
        plus(goods, 2);
        // The second add reaches the stock of 2, and this third one must be refused.
        plusHidden(goods, 2);
        plusHidden(goods, 2);
        assertEquals("库存不够啦", latestDialog());
        assertEquals("2", count(goods, 2));
        // The refused add changes neither the tile nor the badge.
        assertEquals("2", CartSupport.badge(main));

        // 卫龙 has none
        plus(goods, 6);
        assertEquals("库存不够啦", latestDialog());
        assertEquals("", count(goods, 6));
        assertEquals("2", CartSupport.badge(main));
    }

    @Test
    public void noMoreThanTheLimitAlsoInSearch() throws Exception {
        TestSupport.loginAsTestUser();
        Activity main = CartSupport.startShop();
        RecyclerView goods = supermarket(main);
        // 好丽友 is limited to 1
        plus(goods, 4);
        // The second add goes over the limit of 1 and is refused.
        plusHidden(goods, 4);
        assertEquals("每个用户限购1件该商品", latestDialog());
        assertEquals("1", count(goods, 4));

        // 百事可乐, limited to 2, from the search screen, whose badge counts each ball that lands
        main.findViewById(R.id.title_supermarket_search_rl).performClick();
        SearchGoodsActivity search = TestSupport.next(main, SearchGoodsActivity.class);
        ((EditText) search.findViewById(R.id.title_search_et)).setText("可乐");
        search.findViewById(R.id.title_search_tv).performClick();
        RecyclerView found = (RecyclerView) search.findViewById(R.id.search_goods_recycler_view);
        // The search for 可乐 is expected to find exactly two goods.
        TestSupport.waitFor("the goods found", () -> found.getAdapter().getItemCount() == 2);
        TextView badge = (TextView) search.findViewById(R.id.badgeView);
        // The search screen's badge starts at 1, the 好丽友 already in the cart.
        assertEquals("1", badge.getText().toString());
        plus(found, 1);
        plusHidden(found, 1);
        plusHidden(found, 1);
        assertEquals("每个用户限购2件该商品", latestDialog());
        assertEquals("2", count(found, 1));
        // 1 earlier item plus 2 colas gives 3; the refused third cola is not counted.
        assertEquals("3", badge.getText().toString());
    }

    private static RecyclerView supermarket(Activity main) {
        // Switches to the supermarket tab, then waits until the goods list has loaded.
        main.findViewById(R.id.layoutSuperMarket).performClick();
        RecyclerView goods = main.findViewById(R.id.supermarket_goods_recyclerview);
        TestSupport.waitFor("the goods", () -> goods.getAdapter().getItemCount() > 0);
        return goods;
    }

    private static void plus(RecyclerView goods, int position) {
        click(goods, position, R.id.supermarket_goods_count_plus);
    }

    private static void plusHidden(RecyclerView goods, int position) {
        click(goods, position, R.id.supermarket_goods_count_plus_hidden);
    }

    private static void minus(RecyclerView goods, int position) {
        click(goods, position, R.id.supermarket_goods_count_minus_hidden);
    }

    /** Clicks a button of a tile and lets the cart animation land. */
    private static void click(RecyclerView goods, int position, int button) {
        TestSupport.row(goods, position).findViewById(button).performClick();
        // One second on the main looper lets the animation land and update the badge.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The count the tile shows, "" while it shows its plain price bar. */
    private static String count(RecyclerView goods, int position) {
        View tile = TestSupport.row(goods, position);
        // isShown is false when the view or any parent is hidden, which covers the plain price bar
        // state.
        if (!tile.findViewById(R.id.supermarket_goods_minus_plus_layout).isShown()) return "";
        return ((TextView) tile.findViewById(R.id.supermarket_goods_count_hidden)).getText().toString();
    }

    private static String latestDialog() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String text = dialog.getContentView().getText().toString();
        // Dismissed so it does not cover the screen during later taps.
        dialog.dismiss();
        return text;
    }
}
