package com.nortavo.kuaidian.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.TestSupport;
import com.nortavo.kuaidian.activity.EditOrderActivity;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.activity.PayActivity;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.customerview.WheelView;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.stub.server.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the checkout tests share: a logged-in user in community 1111, goods in the cart, the steps to the pay screen. */
final class Checkout {

    private Checkout() {
    }

    /** Logged in, community 1111 chosen, an empty cart; store 501 open at whatever hour the tests run. */
    static void begin() {
        TestSupport.server();
        store501().addProperty("business_time", "00:00-23:59");
        CartManager.getInstance().clear();
        TestSupport.loginAsTestUser();
        TestSupport.chooseCommunity("1111");
    }

    static JsonObject store501() {
        return ShopServer.get().data("location").getAsJsonArray("stores").get(0).getAsJsonObject();
    }

    /** Puts `count` of store 501's goods `id`, as the stand-in lists it, into the cart. */
    static void putInCart(String id, int count) throws Exception {
        URL url = new URL(UrlCenter.BASEURL + "/Index/getSearchGoods?mid=501&keyword=");
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            BaseModel<ArrayList<HotGoods>> answer = new Gson().fromJson(in, new TypeToken<BaseModel<ArrayList<HotGoods>>>() {
            }.getType());
            for (HotGoods goods : answer.getData()) {
                for (int i = 0; goods.getId().equals(id) && i < count; i++) CartManager.getInstance().incrementGoodsCount(goods);
            }
        }
    }

    /** Keeps a contact as AddressActivity keeps the chosen address. */
    static void saveContact(String name, String phone, String room) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.putPreferences(context, "qingsongdian", "user_contact_name", name);
        SharedPreferencesUtil.putPreferences(context, "qingsongdian", "user_contact_phone", phone);
        SharedPreferencesUtil.putPreferences(context, "qingsongdian", "user_contact_room", room);
    }

    /** The cart tab, select-all, settle: the order form. */
    static EditOrderActivity settleWholeCart(MainActivity main) {
        TestSupport.cart(main);
        main.findViewById(R.id.cart_settle_selectall_ll).performClick();
        main.findViewById(R.id.cart_settle_button).performClick();
        return TestSupport.next(main, EditOrderActivity.class);
    }

    /** From the app's start with goods 1 in the cart and a contact kept, through the order form to the pay screen. */
    static PayActivity orderAndOpenPay() throws Exception {
        saveContact("王小明", "13800138000", "5号楼1单元302");
        putInCart("1", 1);
        EditOrderActivity form = settleWholeCart((MainActivity) TestSupport.startApp());
        form.findViewById(R.id.editorder_create_order_button).performClick();
        TestSupport.waitFor("the order", form::isFinishing);
        return TestSupport.next(form, PayActivity.class);
    }

    /** As TestSupport.next, keeping the controller, for a screen the test returns to. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the MaterialDialog on screen, if any. */
    static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? ((MaterialDialog) dialog).getContentView().getText().toString() : null;
    }

    static String kucun(String goodsId) {
        for (JsonElement g : ShopServer.get().data("goods").getAsJsonArray("goods")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(goodsId)) return g.getAsJsonObject().get("kucun").getAsString();
        }
        return null;
    }

    static JsonObject lastOrder() {
        JsonArray orders = ShopServer.get().data("order").getAsJsonArray("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    /** Opens the delivery time wheel, turns it to `hours` from now and confirms; returns the chosen time (ms). */
    static long chooseDeliveryTime(Activity form, int hours) {
        form.findViewById(R.id.editorder_delivery_time_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, hours);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        int[] wheels = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min};
        int[] items = {time.get(Calendar.YEAR) - 1990, time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH) - 1,
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)};
        for (int i = 0; i < wheels.length; i++) ((WheelView) dialog.findViewById(wheels[i])).setCurrentItem(items[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the wheel's answer", () -> true);
        return time.getTimeInMillis();
    }

}
