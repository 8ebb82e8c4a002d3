/*
 * Robolectric tests that start the app through TestSupport and check where it lands, what a tagged
 * request does to a RefreshLayout, and whether each activity of the installed package can be
 * built. TestSupport.server() runs before each test and TestSupport.finishRequests() after it. The
 * start tests compare the first activity and its visible text before and after a community is
 * chosen. The manifest test reads the activity list from the PackageManager, builds each activity
 * in turn and gathers the failures, so a single report names every screen that broke.
 */
package com.nortavo.kuaidian.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;

import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.TestSupport;
import com.google.gson.Gson;
import com.nortavo.android.volley.Request;
import com.nortavo.kuaidian.activity.BaseActivity;
import com.nortavo.kuaidian.activity.LocationActivity;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.activity.PayActivity;
import com.nortavo.kuaidian.adapter.FragAdapter;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.customerview.RefreshLayout;
import com.nortavo.kuaidian.fragment.CartFragment;
import com.nortavo.kuaidian.fragment.HomeFragment;
import com.nortavo.kuaidian.fragment.MeFragment;
import com.nortavo.kuaidian.fragment.SupermarketFragment;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.CommitOrderInfo;
import com.nortavo.stub.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app starts on the screen it should, and every screen of the manifest opens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartsTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    @Test
    public void splashLandsOnLocationWithoutACommunityAndOnTheFourTabsWithOne() {
        // With no community chosen yet, the first activity must be LocationActivity; the whole
        // screen text is the assertion message, so a failure shows what was shown instead.
        Activity first = TestSupport.startApp();
        assertEquals(LocationActivity.class, first.getClass());
        assertTrue(TestSupport.screenText(first), TestSupport.screenText(first).contains("选择小区"));

        // Once community "1111" is chosen, the same start must land on MainActivity.
        TestSupport.chooseCommunity("1111");
        Activity main = TestSupport.startApp();
        assertEquals(MainActivity.class, main.getClass());
        ViewPager tabs = (ViewPager) main.findViewById(R.id.vp_viewpage);
        List<Class<?>> pages = new ArrayList<>();
        // The adapter is cast to FragAdapter to ask for each page's fragment; the classes must
        // match the four tabs in this order.
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            pages.add(((FragAdapter) tabs.getAdapter()).getItem(i).getClass());
        }
        assertEquals(Arrays.asList(HomeFragment.class, SupermarketFragment.class, CartFragment.class, MeFragment.class), pages);
        String text = TestSupport.screenText(main);
        assertTrue(text, text.contains("曲江花园") && text.contains("首页 | 超市 | 购物车 | 我的"));
    }

    @Test
    public void splashWithoutAnImageKeepsWhatLoadInitAnswers() {
        // The "url" entry is removed from the server's "core" load data before start, so the
        // load-init answer carries no image url.
        ShopServer.get().data("core").getAsJsonObject("load").remove("url");
        BaseActivity first = (BaseActivity) TestSupport.startApp();
        // Waits until the activity has the load info, then checks that its url stays null.
        TestSupport.waitFor("the load info", () -> first.getLoadInfo() != null);
        assertNull(first.getLoadInfo().getUrl());
    }

    @Test
    public void aTaggedRequestStopsItsRefreshing() {
        BaseActivity first = (BaseActivity) TestSupport.startApp();
        TestSupport.settle(first);
        // The layout is set refreshing before the request is queued; the request is queued under
        // the tag "load" with the layout attached, and the layout must stop refreshing once the
        // activity settles.
        RefreshLayout refresh = new RefreshLayout(first);
        refresh.setRefreshing(true);
        first.addToRequestQueue(new GsonRequest<BaseModel>(Request.Method.GET, UrlCenter.APPLOADINIT, BaseModel.class,
                response -> { }, error -> { }), "load", refresh);
        TestSupport.settle(first);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void everyScreenOfTheManifestOpens() throws Exception {
        TestSupport.chooseCommunity("1111");
        TestSupport.loginAsTestUser();
        BaseActivity main = (BaseActivity) TestSupport.startApp();
        TestSupport.waitFor("the user that the me tab keeps", () -> main.getUserInfo() != null);
        ActivityInfo[] screens = QsdApplication.getContext().getPackageManager()
                .getPackageInfo("com.nortavo.kuaidian", PackageManager.GET_ACTIVITIES).activities;
        // A floor of 35 keeps the loop below from passing with nothing checked if the lookup
        // returns few or no activities.
        assertTrue(screens.length >= 35);
        List<String> failed = new ArrayList<>();
        for (ActivityInfo screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen.name);
            Intent intent = new Intent(QsdApplication.getContext(), type);
            // PayActivity gets a CommitOrderInfo under "data" (order "1027", one alipay pay type);
            // every other activity gets a bare intent.
            if (type == PayActivity.class) {
                // what EditOrderActivity passes on from /Order/buy
                intent.putExtra("data", new Gson().fromJson("{\"order_id\":\"1027\",\"pay_type\":[{\"alipay\":true}]}",
                        CommitOrderInfo.class));
            }
            try {
                // setup() drives the activity through its start of life; a Throwable catch also
                // collects Errors, so one broken screen doesn't stop the rest.
                Robolectric.buildActivity(type, intent).setup();
            } catch (Throwable e) {
                // Walks to the deepest cause so the report shows the underlying exception rather
                // than the lifecycle wrappers around it.
                Throwable root = e;
                while (root.getCause() != null) root = root.getCause();
                failed.add(screen.name + ": " + root);
            }
        }
        // The joined failures, one per line, are the message of the zero-count check.
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
