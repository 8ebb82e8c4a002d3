/*
 * Tests the parcel screens with the test server, community 1111 and the logged-in test user.
 * openExpress reaches ExpressActivity through the me tab, then the home tab's express button. The
 * tests check the pending count, the delivery-time picker and submit, and what the server stores
 * per parcel afterwards. The menu helper opens the introduction and history screens, and the
 * history rows are checked for drop-off and pick-up times and for correct rebinding.
 */
package com.nortavo.kuaidian.express;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.TestSupport;
import com.nortavo.kuaidian.activity.BaseActivity;
import com.nortavo.kuaidian.activity.ExpressActivity;
import com.nortavo.kuaidian.activity.ExpressHistoryActivity;
import com.nortavo.kuaidian.activity.ExpressIntroductionActivity;
import com.nortavo.kuaidian.customerview.WheelView;
import com.nortavo.stub.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The parcel service: ExpressActivity from the home tab's express button, logged in as user 1 (13800138000). */
@RunWith(RobolectricTestRunner.class)
public class ExpressTest {

    private ShopServer server;

    @Before
    public void setUp() {
        // The server is kept so tests can change its express data first and read it back
        // afterwards.
        server = TestSupport.server();
        TestSupport.chooseCommunity("1111");
        TestSupport.loginAsTestUser();
    }

    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    @Test
    public void countThenATimeNotInThePastIsSubmitted() {
        ExpressActivity express = openExpress();
        // Two parcels are still pending, so submit is enabled.
        TestSupport.waitFor("the count", () -> text(express, R.id.express_count_textview).equals("2"));
        assertEquals("您有快递待接收", text(express, R.id.express_unreceived_textview));
        assertTrue(express.findViewById(R.id.express_submit).isEnabled());

        Calendar now = Calendar.getInstance();
        assertEquals("请选择送货时间", text(express, R.id.express_delivery_time_textview));
        // Next year's date is always ahead of now, so the choice is accepted.
        int year = now.get(Calendar.YEAR) + 1;
        chooseTime(express, year, 6, 15, 10, 30);
        assertEquals("6月15日 10时30分", text(express, R.id.express_delivery_time_textview));
        // a time in the past is refused: the time shown stays the one sent
        chooseTime(express, now.get(Calendar.YEAR) - 1, 6, 15, 10, 30);
        assertEquals("不能小于当前时间！", ShadowToast.getTextOfLatestToast());
        assertEquals("6月15日 10时30分", text(express, R.id.express_delivery_time_textview));
        express.findViewById(R.id.express_submit).performClick();
        TestSupport.waitFor("the answer", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        Calendar chosen = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so the expected value is the chosen minute in
        // local time, in seconds.
        chosen.clear();
        chosen.set(year, Calendar.JUNE, 15, 10, 30);
        String seconds = String.valueOf(chosen.getTimeInMillis() / 1000);
        List<String> times = new ArrayList<>();
        for (JsonElement parcel : server.data("express").getAsJsonArray("parcels")) {
            times.add(parcel.getAsJsonObject().get("deliver_time").getAsString());
        }
        // Exactly two entries take the chosen time, matching the count of 2; the other parcels
        // keep their stored values.
        assertEquals(Arrays.asList("", "1734156000", seconds, seconds, ""), times);
    }

    @Test
    public void withoutParcelsThePickerAndSubmitAreOff() {
        for (JsonElement parcel : server.data("express").getAsJsonArray("parcels")) {
            // Giving every parcel an out_time leaves none pending, so the count is 0.
            parcel.getAsJsonObject().addProperty("out_time", "1734500000");
        }
        ExpressActivity express = openExpress();
        TestSupport.waitFor("the answer", () -> text(express, R.id.express_unreceived_textview).equals("暂无您的快递"));
        assertEquals("0", text(express, R.id.express_count_textview));
        // With no parcels pending, the picker row and submit are both disabled.
        assertFalse(express.findViewById(R.id.express_delivery_time_layout).isEnabled());
        assertFalse(express.findViewById(R.id.express_submit).isEnabled());
    }

    @Test
    public void menuOpensTheIntroductionAndTheHistoryWithDropOffAndPickUpTimes() {
        ExpressActivity express = openExpress();
        // R.id.open opens the introduction, and R.id.close opens the history.
        ExpressIntroductionActivity introduction = menu(express, R.id.open, ExpressIntroductionActivity.class);
        assertTrue(TestSupport.screenText(introduction).contains("代收介绍"));

        ExpressHistoryActivity history = menu(express, R.id.close, ExpressHistoryActivity.class);
        RecyclerView rows = (RecyclerView) history.findViewById(R.id.express_history_recycler_view);
        TestSupport.waitFor("the history", () -> rows.getAdapter().getItemCount() == 4);
        // Measuring and laying out the list creates view holders for all four rows, so each can be
        // read by position.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            shown.add(String.join(" ", TestSupport.texts(rows.findViewHolderForAdapterPosition(i).itemView)));
        }
        assertEquals(Arrays.asList(
                "投递时间： " + time(1734418800) + " 取件时间： 未取件",
                "投递时间： " + time(1734332400) + " 取件时间： 未取件",
                "投递时间： " + time(1734073200) + " 取件时间： " + time(1734159600),
                "投递时间： " + time(1733900400) + " 取件时间： " + time(1733986800)), shown);
        // a row that showed a picked-up parcel, bound again to one not picked up
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(2);
        rows.getAdapter().bindViewHolder(holder, 0);
        assertEquals("未取件", ((TextView) holder.itemView.findViewById(R.id.express_item_delivery_time)).getText().toString());
    }

    /** Starts the app logged in, lets the me tab keep the user, goes home and taps the express button. */
    private static ExpressActivity openExpress() {
        // Visiting the me tab and waiting for the phone number lets the app load the user before
        // home is shown.
        BaseActivity main = (BaseActivity) TestSupport.startApp();
        main.findViewById(R.id.layoutMe).performClick();
        TestSupport.waitFor("the user", () -> TestSupport.screenText(main).contains("13800138000"));
        main.findViewById(R.id.layoutHome).performClick();
        main.findViewById(R.id.home_category_express_layout).performClick();
        return TestSupport.next(main, ExpressActivity.class);
    }

    private static void chooseTime(ExpressActivity express, int year, int month, int day, int hour, int minute) {
        express.findViewById(R.id.express_delivery_time_layout).performClick();
        // Reads the time dialog that the row click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(year - 1990);
        ((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(month - 1);
        ((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(day - 1);
        ((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(hour);
        ((WheelView) dialog.findViewById(R.id.min)).setCurrentItem(minute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition is already true, so this returns after only what TestSupport.waitFor does
        // before its first check.
        TestSupport.waitFor("the dialog", () -> true);
    }

    private static <T extends Activity> T menu(ExpressActivity express, int item, Class<T> screen) {
        express.actionBarView.getRightMenu().performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the menu item found by id, then the
        // screen it opens is taken up.
        org.robolectric.Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return TestSupport.next(express, screen);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String time(long seconds) {
        // Seconds are turned into millis and formatted in the local time zone, as the history rows
        // show them.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(seconds * 1000));
    }
}
