/*
 * Drives the cart tab through the real main screen. Goods are added from the supermarket, and rows
 * are ticked or selected all. The tests then check the total, the free-delivery tip, the settle
 * button's count, the badge, and the goods handed to EditOrderActivity. Deleting is exercised both
 * by a long press with a confirmation dialog and through edit mode's select-all and delete. The
 * last test checks that a row unticked after select-all keeps its state across a redraw and
 * survives a delete. The tick helper idles the main looper after each click so that the totals
 * have been redrawn before they are read.
 */
package com.nortavo.kuaidian.cart;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.TestSupport;
import com.nortavo.kuaidian.activity.EditOrderActivity;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.HotGoods;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cart tab, and its ways of deleting. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    @Test
    public void tickedGoodsPricedWithFreeDeliveryTipAndSettled() throws Exception {
        TestSupport.loginAsTestUser();
        Activity main = CartSupport.startShop();
        // 乐事薯片 6.50 twice, 奥利奥 8.90 once
        CartSupport.addFromSupermarket(main, 0, 0, 1);
        RecyclerView rows = TestSupport.cart(main);
        assertEquals(Arrays.asList("乐事薯片 原味", "70g", "￥", "6.50", "2"), CartSupport.texts(rows, 0));
        assertEquals(Arrays.asList("奥利奥夹心饼干", "116g", "￥", "8.90", "1"), CartSupport.texts(rows, 1));

        // Only row 0 is ticked: 2 × 6.50 = 13.0, shown with one decimal, and the settle button
        // counts one row.
        tick(rows, 0);
        assertEquals("13.0", text(main, R.id.cart_total_price));
        assertEquals("结算(1)", text(main, R.id.cart_settle_button));
        assertTrue(main.findViewById(R.id.cart_tip_rl).isShown());
        // The tip is what is still missing to reach the store's 39: 39 − 13.0 = 26.0.
        assertEquals("￥26.0", text(main, R.id.cart_tipprice_tv));
        assertEquals("还差￥26.0免运费", text(main, R.id.cart_freight_tip));
        tick(rows, 1);
        // Ticking row 1 as well gives 13.0 + 8.90 = 21.9.
        assertEquals("21.9", text(main, R.id.cart_total_price));
        assertEquals("结算(2)", text(main, R.id.cart_settle_button));

        // two more 奥利奥 from the row: 39.7 reaches the store's 39
        TestSupport.row(rows, 1).findViewById(R.id.cart_goods_count_plus).performClick();
        TestSupport.row(rows, 1).findViewById(R.id.cart_goods_count_plus).performClick();
        // Row 1 now holds 1 + 2 = 3, so the total is 13.0 + 3 × 8.90 = 39.7. The tip turns to free
        // delivery and its layout hides, and the badge counts 2 + 3 = 5 items.
        assertEquals("3", CartSupport.texts(rows, 1).get(4));
        assertEquals("39.7", text(main, R.id.cart_total_price));
        assertEquals("免运费", text(main, R.id.cart_freight_tip));
        assertFalse(main.findViewById(R.id.cart_tip_rl).isShown());
        assertEquals("5", CartSupport.badge(main));

        // Unticking row 1 leaves only row 0, so the order form receives one goods, id "1", priced
        // 13.0.
        tick(rows, 1);
        assertEquals("13.0", text(main, R.id.cart_total_price));
        main.findViewById(R.id.cart_settle_button).performClick();
        EditOrderActivity order = TestSupport.next(main, EditOrderActivity.class);
        @SuppressWarnings("unchecked")
        ArrayList<HotGoods> settled = (ArrayList<HotGoods>) order.getIntent().getSerializableExtra("data");
        assertEquals(1, settled.size());
        assertEquals("1", settled.get(0).getId());
        assertEquals("13.0", text(order, R.id.editorder_goods_price));
    }

    @Test
    public void selectAllThenUntickingOneKeepsTheOthers() throws Exception {
        TestSupport.loginAsTestUser();
        Activity main = CartSupport.startShop();
        // 德芙 12.80 twice, 好丽友 15.50 once, 乐事 6.50 twice
        CartSupport.addFromSupermarket(main, 2, 2, 4, 0, 0);
        RecyclerView rows = TestSupport.cart(main);
        // Select all sums every row: 2 × 12.80 + 15.50 + 2 × 6.50 = 25.6 + 15.5 + 13.0 = 54.1.
        main.findViewById(R.id.cart_settle_selectall_ll).performClick();
        assertEquals("54.1", text(main, R.id.cart_total_price));

        // Rows follow the order of adding, so row 2 holds the last goods. Unticking it leaves 54.1
        // − 13.0 = 41.1 over two ticked rows.
        tick(rows, 2);
        assertEquals("41.1", text(main, R.id.cart_total_price));
        assertEquals("结算(2)", text(main, R.id.cart_settle_button));
        assertTrue(ticked(rows, 0) && ticked(rows, 1));
        main.findViewById(R.id.cart_settle_button).performClick();
        @SuppressWarnings("unchecked")
        ArrayList<HotGoods> settled = (ArrayList<HotGoods>) TestSupport.next(main, EditOrderActivity.class)
                .getIntent().getSerializableExtra("data");
        List<String> ids = new ArrayList<>();
        for (HotGoods goods : settled) ids.add(goods.getId());
        // The settled ids follow row order, matching rows 0 and 1.
        assertEquals(Arrays.asList("3", "5"), ids);
    }

    @Test
    public void longPressEditSelectAllDeleteThenEmptyCartGoesShopping() throws Exception {
        TestSupport.loginAsTestUser();
        Activity main = CartSupport.startShop();
        // Three different goods, one of each, so each row holds one item and the badge equals the
        // row count.
        CartSupport.addFromSupermarket(main, 0, 1, 3);
        RecyclerView rows = TestSupport.cart(main);
        assertEquals(3, rows.getAdapter().getItemCount());

        // A long press asks for confirmation in a MaterialDialog, and its positive button deletes.
        // The row may leave the adapter later, so the test waits on the item count.
        TestSupport.row(rows, 0).performLongClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("要删除该商品吗？", ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor("the row gone", () -> rows.getAdapter().getItemCount() == 2);
        assertEquals("奥利奥夹心饼干", CartSupport.texts(rows, 0).get(0));
        assertEquals("2", CartSupport.badge(main));

        // The head's right menu switches to edit mode, whose bottom bar has its own select-all and
        // delete.
        main.findViewById(R.id.ll_head_rightmenu).performClick();
        assertTrue(main.findViewById(R.id.cart_bottom_edit_rl).isShown());
        main.findViewById(R.id.cart_edit_selectall_ll).performClick();
        TestSupport.waitFor("all rows ticked", () -> ticked(rows, 0) && ticked(rows, 1));
        main.findViewById(R.id.cart_bottom_edit_delete_bt).performClick();
        // After deleting every row, the manager counts no goods, the badge is hidden (so badge
        // returns ""), and the empty-cart layout shows.
        assertEquals(0, CartManager.getInstance().getGoodsTotalCount());
        assertEquals("", CartSupport.badge(main));
        assertTrue(main.findViewById(R.id.fragment_cart_null_layout).isShown());

        main.findViewById(R.id.cart_no_goods_shopping).performClick();
        // The empty cart's shopping button moves the view pager to page 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_viewpage)).getCurrentItem());
    }

    @Test
    public void rowsUntickedAfterSelectAllStayUntickedAndAreNotDeleted() throws Exception {
        TestSupport.loginAsTestUser();
        Activity main = CartSupport.startShop();
        // 乐事 6.50, 奥利奥 8.90, 旺旺雪饼 9.90
        CartSupport.addFromSupermarket(main, 0, 1, 3);
        RecyclerView rows = TestSupport.cart(main);
        main.findViewById(R.id.cart_settle_selectall_ll).performClick();
        // Row 2 (9.90) is unticked after select-all, leaving rows 0 and 1 ticked.
        tick(rows, 2);
        // deleting a ticked row draws the rows anew
        TestSupport.row(rows, 0).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor("the row gone", () -> rows.getAdapter().getItemCount() == 2);
        // After the redraw, the remaining rows keep their states: the former row 1 is ticked and
        // the former row 2 is not, so the total is just 8.90, shown as 8.9.
        assertTrue(ticked(rows, 0));
        assertFalse(ticked(rows, 1));
        assertEquals("8.9", text(main, R.id.cart_total_price));
        assertEquals("结算(1)", text(main, R.id.cart_settle_button));

        main.findViewById(R.id.ll_head_rightmenu).performClick();
        // Edit mode's select-all ticks every row again before row 0 is unticked below.
        main.findViewById(R.id.cart_edit_selectall_ll).performClick();
        // 奥利奥 unticked is kept
        tick(rows, 0);
        main.findViewById(R.id.cart_bottom_edit_delete_bt).performClick();
        // The check reads CartManager itself, so goods "2" must be gone from the kept cart and not
        // only from the view.
        assertEquals(1, CartManager.getInstance().getGoods().size());
        assertEquals("2", CartManager.getInstance().getGoods().get(0).getId());
    }

    /**
     * The click goes to the row's radio container. Idling the main looper then runs the posted
     * work, so the totals are up to date for the next assertion.
     */
    private static void tick(RecyclerView rows, int position) {
        TestSupport.row(rows, position).findViewById(R.id.cart_item_radio_rl).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean ticked(RecyclerView rows, int position) {
        return ((RadioButton) TestSupport.row(rows, position).findViewById(R.id.cart_item_radio_rb)).isChecked();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
