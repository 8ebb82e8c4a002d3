/*
 * Drives the order form under Robolectric. Each test resets checkout data with Checkout.begin,
 * fills the cart and the saved contact, and reaches EditOrderActivity from MainActivity's cart,
 * either by ticking rows and pressing settle or through Checkout.settleWholeCart. It then presses
 * create and checks both the form's fields and the order the server recorded, read back through
 * Checkout.lastOrder. The remaining tests cover the empty-field dialogs, a refused past delivery
 * time and the store's business_time. Those last tests change business_time before choosing the
 * community and starting the app.
 */
package com.nortavo.kuaidian.checkout;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.TestSupport;
import com.nortavo.kuaidian.activity.EditOrderActivity;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.activity.PayActivity;
import com.nortavo.kuaidian.manager.CartManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The order form (EditOrderActivity): from the cart tab's settle to /Order/buy and the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderFormTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from what Checkout.begin sets up. Order ids
        // still advance within one test: 1028, then 1029.
        Checkout.begin();
    }

    @After
    public void finishRequests() {
        // Runs after every test, passing whatever requests the test started to
        // TestSupport.finishRequests before the next test starts.
        TestSupport.finishRequests();
    }

    @Test
    public void settleTickedGoodsMakesTheOrderAndOpensPay() throws Exception {
        Checkout.saveContact("王小明", "13800138000", "5号楼1单元302");
        // Three goods go in, but only the first two cart rows get ticked below, so the order
        // carries two goods (see the goods array size check).
        Checkout.putInCart("1", 2);
        Checkout.putInCart("3", 1);
        Checkout.putInCart("2", 1);
        MainActivity main = (MainActivity) TestSupport.startApp();
        RecyclerView rows = TestSupport.cart(main);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cart_item_radio_rl).performClick();
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cart_item_radio_rl).performClick();
        // The two ticked rows sum to 25.8. Waiting for that text means settle is pressed only once
        // the cart shows the ticked total.
        TestSupport.waitFor("the ticked total", () -> "25.8".equals(Checkout.text(main, R.id.cart_total_price)));
        main.findViewById(R.id.cart_settle_button).performClick();
        EditOrderActivity form = TestSupport.next(main, EditOrderActivity.class);

        assertEquals("王小明", Checkout.text(form, R.id.editorder_name_textview));
        assertEquals("13800138000", Checkout.text(form, R.id.editorder_phone_textview));
        assertEquals("5号楼1单元302", Checkout.text(form, R.id.editorder_room_textview));
        assertEquals("曲江花园", Checkout.text(form, R.id.editorder_community_textview));
        // The form shows only the ticked goods' price, not the whole cart's.
        assertEquals("25.8", Checkout.text(form, R.id.editorder_goods_price));
        assertEquals("5", Checkout.text(form, R.id.editorder_freight)); // under jfreight 39 the freight is added
        // 25.8 for the goods plus 5 freight gives 30.8.
        assertEquals("30.8", Checkout.text(form, R.id.editorder_realpay));
        // The argument 2 picks a time ahead of now. The returned millis are later checked against
        // both the shown text and the sent distribute_time.
        long chosen = Checkout.chooseDeliveryTime(form, 2);
        assertEquals(new SimpleDateFormat("M月d日 H时m分").format(chosen), Checkout.text(form, R.id.editorder_delivery_time_textview));
        ((TextView) form.findViewById(R.id.editorder_remark_edittext)).setText("放门口");
        form.findViewById(R.id.editorder_create_order_button).performClick();
        // The form finishing is the sign that the order request came back.
        TestSupport.waitFor("the order", form::isFinishing);

        JsonObject order = Checkout.lastOrder();
        assertEquals("1028", order.get("id").getAsString());
        // The server keeps amounts with two decimals: 5 becomes "5.00" and 30.8 becomes "30.80".
        assertEquals("5.00", order.get("freight").getAsString());
        assertEquals("30.80", order.get("origin").getAsString());
        assertEquals("5号楼1单元302", order.get("address").getAsString());
        assertEquals("放门口", order.get("remark").getAsString());
        // distribute_time is in seconds, so the chosen millis are divided by 1000.
        assertEquals(String.valueOf(chosen / 1000), order.get("distribute_time").getAsString());
        assertEquals(2, order.getAsJsonArray("goods").size());
        // Stock of goods "3" as the server holds it after the order.
        assertEquals("1", Checkout.kucun("3"));
        // After the order, the cart's total count is zero.
        assertEquals(0, CartManager.getInstance().getGoodsTotalCount());
        PayActivity pay = TestSupport.next(form, PayActivity.class);
        // The pay screen lists three pay types.
        assertEquals(3, ((RecyclerView) pay.findViewById(R.id.pay_recyclerview)).getAdapter().getItemCount());

        // a second order in the same run settles only the goods ticked now
        Checkout.putInCart("6", 1);
        // New goods for a second order, added while MainActivity from the first order is still
        // open.
        Checkout.putInCart("4", 1);
        // The cart list is looked up again because its rows changed after the first order.
        rows = TestSupport.cart(main);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cart_item_radio_rl).performClick();
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cart_item_radio_rl).performClick();
        // The two new goods total 39.8.
        TestSupport.waitFor("the ticked total", () -> "39.8".equals(Checkout.text(main, R.id.cart_total_price)));
        // The settle button's label carries the number of ticked goods: 2 here.
        assertEquals("结算(2)", Checkout.text(main, R.id.cart_settle_button));
        main.findViewById(R.id.cart_settle_button).performClick();
        EditOrderActivity second = TestSupport.next(main, EditOrderActivity.class);
        second.findViewById(R.id.editorder_create_order_button).performClick();
        TestSupport.waitFor("the second order", second::isFinishing);
        // The second order gets the next id, 1029, and its own two goods.
        assertEquals("1029", Checkout.lastOrder().get("id").getAsString());
        assertEquals(2, Checkout.lastOrder().getAsJsonArray("goods").size());
    }

    @Test
    public void wholeCartAtTheFreeFreightSumPaysNoFreight() throws Exception {
        Checkout.saveContact("王小明", "13800138000", "5号楼1单元302");
        Checkout.putInCart("6", 1);
        Checkout.putInCart("4", 1);
        // settleWholeCart settles every goods in the cart, without ticking rows by hand.
        EditOrderActivity form = Checkout.settleWholeCart((MainActivity) TestSupport.startApp());
        assertEquals("39.8", Checkout.text(form, R.id.editorder_goods_price));
        // 39.8 is not under the free-freight sum, so freight is 0 and the real pay equals the
        // goods price.
        assertEquals("0", Checkout.text(form, R.id.editorder_freight));
        assertEquals("39.8", Checkout.text(form, R.id.editorder_realpay));
        form.findViewById(R.id.editorder_create_order_button).performClick();
        TestSupport.waitFor("the order", form::isFinishing);
        // Zero freight still goes out with two decimals, as "0.00".
        assertEquals("0.00", Checkout.lastOrder().get("freight").getAsString());
        assertEquals("39.80", Checkout.lastOrder().get("origin").getAsString());
    }

    @Test
    public void eachEmptyFieldShowsItsDialog() throws Exception {
        // No saveContact here, so name, phone and room start empty.
        Checkout.putInCart("1", 1);
        EditOrderActivity form = Checkout.settleWholeCart((MainActivity) TestSupport.startApp());
        // Each press stops at the first empty field and shows its dialog, checked in the order
        // name, phone, room.
        form.findViewById(R.id.editorder_create_order_button).performClick();
        assertEquals("请问如何称呼？", Checkout.latestDialogText());
        ((TextView) form.findViewById(R.id.editorder_name_textview)).setText("王小明");
        form.findViewById(R.id.editorder_create_order_button).performClick();
        assertEquals("请留下你的手机号方便我们联系", Checkout.latestDialogText());
        ((TextView) form.findViewById(R.id.editorder_phone_textview)).setText("13800138000");
        form.findViewById(R.id.editorder_create_order_button).performClick();
        assertEquals("请问您是在几号楼几室？", Checkout.latestDialogText());
        // No field check passed, so the form stays open and no order is made.
        assertFalse(form.isFinishing());
    }

    @Test
    public void pastDeliveryTimeIsRefusedAndTheShownTimeSent() throws Exception {
        Checkout.saveContact("王小明", "13800138000", "5号楼1单元302");
        Checkout.putInCart("1", 1);
        EditOrderActivity form = Checkout.settleWholeCart((MainActivity) TestSupport.startApp());
        long chosen = Checkout.chooseDeliveryTime(form, 2);
        String before = Checkout.text(form, R.id.editorder_delivery_time_textview);
        // The argument -2 asks for a time behind now. It is refused with a toast and the earlier
        // text is kept.
        Checkout.chooseDeliveryTime(form, -2);
        assertEquals("不能小于当前时间！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Checkout.text(form, R.id.editorder_delivery_time_textview));
        form.findViewById(R.id.editorder_create_order_button).performClick();
        TestSupport.waitFor("the order", form::isFinishing);
        // The order carries the time that was accepted, not the refused one.
        assertEquals(String.valueOf(chosen / 1000), Checkout.lastOrder().get("distribute_time").getAsString());
    }

    @Test
    public void storeWithoutBusinessHoursTakesTheOrder() throws Exception {
        // business_time is removed from the store data before the community is chosen and the app
        // started, so the app loads the changed store.
        Checkout.store501().remove("business_time");
        TestSupport.chooseCommunity("1111");
        Checkout.saveContact("王小明", "13800138000", "5号楼1单元302");
        Checkout.putInCart("1", 1);
        EditOrderActivity form = Checkout.settleWholeCart((MainActivity) TestSupport.startApp());
        form.findViewById(R.id.editorder_create_order_button).performClick();
        TestSupport.waitFor("the order", form::isFinishing);
    }

    @Test
    public void outsideBusinessHoursNoOrderIsMade() throws Exception {
        // The current hour on the local clock.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Opening time is two hours past the current hour; at 9 o'clock this gives "11:00-23:59",
        // so the store counts as not open yet.
        Checkout.store501().addProperty("business_time", String.format("%02d:00-23:59", hour + 2));
        TestSupport.chooseCommunity("1111");
        Checkout.saveContact("王小明", "13800138000", "5号楼1单元302");
        Checkout.putInCart("1", 1);
        EditOrderActivity form = Checkout.settleWholeCart((MainActivity) TestSupport.startApp());
        form.findViewById(R.id.editorder_create_order_button).performClick();
        // The create press is answered with the not-open dialog instead of an order.
        assertEquals("暂未开业！", Checkout.latestDialogText());
    }
}
