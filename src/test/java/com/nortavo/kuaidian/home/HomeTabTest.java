/*
 * Robolectric tests of the main screen's home tab against the stub ShopServer with community
 * "1111" chosen: what the store's home shows and where each banner page, tile and category button
 * leads, which tiles need a login, what a closed store loads, how the banner keeps turning after a
 * tap, and that answers arriving after the screen is destroyed are not applied. Tests edit
 * server.data before startApp when they need other tiles or stores. Clicks are checked through
 * opened, which reads the next started Intent without creating the screen, so one main screen
 * serves many clicks. Reflection reaches the banner adapter's page views and SwipeRefreshLayout's
 * listener, and held blocks server routes on a latch.
 */
package com.nortavo.kuaidian.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.TestSupport;
import com.nortavo.kuaidian.activity.EvaluActivity;
import com.nortavo.kuaidian.activity.ExpressActivity;
import com.nortavo.kuaidian.activity.GridGoodsListActivity;
import com.nortavo.kuaidian.activity.LoginActivity;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.activity.NoticeActivity;
import com.nortavo.kuaidian.activity.WebViewActivity;
import com.nortavo.kuaidian.customerview.IndexViewPager;
import com.nortavo.stub.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab of a chosen community, its tiles behind login and a closed store. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Fresh for each test from setUp; its JSON data is edited in place by the tests.
     */
    private ShopServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    @Test
    public void homeTabShowsTheStoreAndOpensWhatItOffers() throws Exception {
        // store 501 shows its first two tiles: "1" and, put second here, a web page
        JsonArray tiles = server.data("goods").getAsJsonObject("tiles").getAsJsonObject("501").getAsJsonArray("active");
        // set copies index 3 over index 1, so home_active_big_iv2 carries the web-page tile
        // checked further down.
        tiles.set(1, tiles.get(3));
        TestSupport.chooseCommunity("1111");
        final Activity main = TestSupport.startApp();
        final RecyclerView recommended = (RecyclerView) main.findViewById(R.id.home_recommend_goods_recyclerview);
        final ViewPager banner = (ViewPager) main.findViewById(R.id.bannerViewPager);
        // Three things must have arrived before any check: the banner adapter, at least one
        // recommended goods, and the tag on the second tile.
        TestSupport.waitFor("the home data", () -> banner.getAdapter() != null && recommended.getAdapter().getItemCount() > 0
                && main.findViewById(R.id.home_active_big_iv2).getTag() != null);

        // the recommended goods (activity 15) and the hot goods in the list's second row
        assertEquals(3, recommended.getAdapter().getItemCount());
        assertTrue(TestSupport.texts(recommended).contains("乐事薯片 原味"));
        RecyclerView home = (RecyclerView) main.findViewById(R.id.home_recyclerview);
        // hotGoods scrolls the home list to its second row so that row is bound; it holds 6 hot
        // goods.
        RecyclerView hot = hotGoods(home);
        assertEquals(6, hot.getAdapter().getItemCount());
        assertTrue(TestSupport.texts(hot).contains("奥利奥夹心饼干"));
        // Back to the top and idled, so the banner, notice and tiles in the first row are laid out
        // for the checks that follow.
        home.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();

        // the banner of three adverts turns by itself; a tap on one with a url opens it with its title
        assertEquals(3, banner.getAdapter().getCount());
        // With three adverts the page indicator is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.indicator).getVisibility());
        // 5100 ms of looper time is enough for exactly one automatic turn, from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(1, banner.getCurrentItem());
        // Pages are taken from the adapter's own list, so any page can be clicked whichever one is
        // current.
        bannerPage(banner, 0).performClick();
        Intent web = opened(main, WebViewActivity.class);
        assertEquals("新人专享", web.getStringExtra("title"));
        assertEquals("http://shop-api.example/page/newcomer.html", web.getStringExtra("url"));
        bannerPage(banner, 2).performClick();
        // opened already took the web Intent off the queue, so null here means the tap on page 2
        // started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // the notice, and a tap on it
        TextView notice = (TextView) main.findViewById(R.id.home_notice_tv);
        assertEquals("本店满39元免运费，欢迎光临！", notice.getText().toString());
        notice.performClick();
        Activity noticeScreen = TestSupport.next(main, NoticeActivity.class);
        assertTrue(TestSupport.screenText(noticeScreen).contains("本店满39元免运费，欢迎光临！"));

        // the activity tiles: "1" opens the activity goods, a web url the page under its title
        main.findViewById(R.id.home_active_big_iv1).performClick();
        // opened consumes each Intent, so every click from here on is checked against its own
        // start alone.
        assertEquals("ORDER_ACTIVE", opened(main, GridGoodsListActivity.class).getStringExtra("data"));
        main.findViewById(R.id.home_active_big_iv2).performClick();
        web = opened(main, WebViewActivity.class);
        assertEquals("团购", web.getStringExtra("title"));
        assertEquals("http://shop-api.example/page/groupbuy.html", web.getStringExtra("url"));

        // the category buttons (express for a kept login)
        TestSupport.loginAsTestUser();
        main.findViewById(R.id.home_category_express_layout).performClick();
        opened(main, ExpressActivity.class);
        main.findViewById(R.id.home_category_special_offer_layout).performClick();
        assertEquals("ORDER_SPECIAL", opened(main, GridGoodsListActivity.class).getStringExtra("data"));
        main.findViewById(R.id.home_goodsrecommend_more_rl).performClick();
        assertEquals("ORDER_RECOMMEND", opened(main, GridGoodsListActivity.class).getStringExtra("data"));
        main.findViewById(R.id.layoutGroupbuy).performClick();
        assertEquals("团购", opened(main, WebViewActivity.class).getStringExtra("title"));
        main.findViewById(R.id.home_category_supermarket_layout).performClick();
        // The supermarket category button switches the main pager to page 1 instead of starting a
        // screen.
        assertEquals(1, ((IndexViewPager) main.findViewById(R.id.vp_viewpage)).getCurrentItem());
        // Back to the home tab so the pull and the scroll below act on it.
        main.findViewById(R.id.layoutHome).performClick();

        // pull to refresh loads the hot goods anew and stops the spinner
        server.data("goods").getAsJsonArray("goods").get(3).getAsJsonObject().addProperty("hot", true);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.lay_refresh);
        pull(refresh);
        // The spinner stopping marks the end of the reload that pull started.
        TestSupport.waitFor("the refreshed hot goods", () -> !refresh.isRefreshing());
        assertEquals(7, hotGoods(home).getAdapter().getItemCount());

        // the bar fades in as the page scrolls: 200 px of 400 give half its colour
        home.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        home.scrollBy(0, 200);
        int color = ((ColorDrawable) ((MainActivity) main).actionBarView.getBackground()).getColor();
        // The alpha is the top byte of the colour: 200 of 400 px is half of 255, that is 127.5,
        // and the asserted value is 0x7f, 127.
        assertEquals(0x7f, color >>> 24);
    }

    @Test
    public void tilesAndExpressAskForLoginFirst() {
        // store 501 shows its first two tiles: "pingjia" and "wochangmai", moved up here
        JsonArray tiles = server.data("goods").getAsJsonObject("tiles").getAsJsonObject("501").getAsJsonArray("active");
        // remove moves each later tile one index forward, so the former second and third tiles
        // become the first two.
        tiles.remove(0);
        TestSupport.chooseCommunity("1111");
        final Activity main = TestSupport.startApp();
        TestSupport.waitFor("the tiles", () -> main.findViewById(R.id.home_active_big_iv2).getTag() != null);

        // Logged out, both tiles and the express button open LoginActivity instead of their own
        // screens.
        main.findViewById(R.id.home_active_big_iv1).performClick();
        opened(main, LoginActivity.class);
        main.findViewById(R.id.home_active_big_iv2).performClick();
        opened(main, LoginActivity.class);
        main.findViewById(R.id.home_category_express_layout).performClick();
        opened(main, LoginActivity.class);

        TestSupport.loginAsTestUser();
        // The same tiles once logged in: the first opens EvaluActivity, the second the grid list
        // with data "ORDER_OFENBUY".
        main.findViewById(R.id.home_active_big_iv1).performClick();
        opened(main, EvaluActivity.class);
        main.findViewById(R.id.home_active_big_iv2).performClick();
        assertEquals("ORDER_OFENBUY", opened(main, GridGoodsListActivity.class).getStringExtra("data"));
    }

    @Test
    public void aClosedStoreSaysSoAndLoadsNothing() {
        TestSupport.chooseCommunity("1111");
        // business_status "0" on the first store of the location data is what makes this store
        // closed.
        server.data("location").getAsJsonArray("stores").get(0).getAsJsonObject().addProperty("business_status", "0");
        final Activity main = TestSupport.startApp();
        // The closed store is reported by a toast; the wait matches its text.
        TestSupport.waitFor("the closed-store message", () -> "小店暂不营业".equals(ShadowToast.getTextOfLatestToast()));
        // Half a second more lets any loading land before checking that none happened: no banner
        // adapter, no recommended goods, no tile tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(((ViewPager) main.findViewById(R.id.bannerViewPager)).getAdapter());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.home_recommend_goods_recyclerview)).getAdapter().getItemCount());
        assertNull(main.findViewById(R.id.home_active_big_iv1).getTag());
    }

    @Test
    public void aTapOnTheBannerAsItTurnsKeepsItsPace() {
        TestSupport.chooseCommunity("1111");
        final Activity main = TestSupport.startApp();
        final ViewPager banner = (ViewPager) main.findViewById(R.id.bannerViewPager);
        TestSupport.waitFor("the banner turning", () -> banner.getAdapter() != null && banner.getCurrentItem() == 1);
        // a tap while the page slides in, as the slide is caught
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart make a tap, not a drag, sent right after the
        // first automatic turn to page 1.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 50, 0));
        // After another 5100 ms the banner has turned once more, to page 2, so the tap neither
        // stopped the turning nor delayed it past that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(2, banner.getCurrentItem());
    }

    @Test
    public void aBannerThatComesAfterTheAppClosedIsLeft() throws Exception {
        TestSupport.chooseCommunity("1111");
        // held counts requests that have reached a held route; answer releases all of them at
        // once.
        final AtomicInteger held = new AtomicInteger();
        final CountDownLatch answer = new CountDownLatch(1);
        // the banner and the supermarket's categories answer only after the app closed
        server.route("/Index/getAdvert", req -> held(held, answer, server.data("goods").getAsJsonObject("adverts").get(req.need("mid"))));
        // Like the advert route above, this answers with the normal data, but only after answer is
        // counted down or 5 seconds have passed.
        server.route("/Goods/getGoodsCategory", req -> held(held, answer, server.data("goods").getAsJsonArray("categories")));
        // Built with Robolectric's controller instead of TestSupport.startApp, so the test can
        // drive pause, stop and destroy itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Both the banner's and the categories' requests are inside their handlers before the
        // screen is destroyed.
        TestSupport.waitFor("the banner and the categories asked for", () -> held.get() >= 2);
        ViewPager banner = (ViewPager) main.get().findViewById(R.id.bannerViewPager);
        // Destroyed while both answers are still held back.
        main.pause().stop().destroy();
        // the closed screen's queue sends nothing more: only what is out yet is answered
        final int waiting = TestSupport.pending(main.get());
        answer.countDown();
        TestSupport.waitFor("the held answers", () -> TestSupport.pending(main.get()) <= waiting - held.get());
        // The answer that came after destroy set no adapter on the banner.
        assertNull(banner.getAdapter());
    }

    /**
     * Called inside a server route: counts the request first, so the test sees it arrive, then
     * blocks up to 5 seconds on answer. The await's result is ignored, so an answer that is never
     * released still returns data after the timeout; an interruption is rethrown unchecked.
     */
    private static JsonElement held(AtomicInteger held, CountDownLatch answer, JsonElement data) {
        held.incrementAndGet();
        try {
            answer.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }

    /** The screen that `from` started last, checked by its class, without opening it. */
    private static Intent opened(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity removes the Intent it returns, so each call checks one start and
        // the next call sees the following start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was opened", intent);
        // Compared by the class name in the Intent's component; the screen itself is never
        // created.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static View bannerPage(ViewPager banner, int page) throws Exception {
        // getDeclaredField looks only at the adapter's own class, so the list must be a field
        // named "views" declared there, not inherited.
        Field views = banner.getAdapter().getClass().getDeclaredField("views");
        views.setAccessible(true);
        // The cast to List<View> is unchecked; page indexes the adapter's pages, not the pager's
        // current item.
        return ((List<View>) views.get(banner.getAdapter())).get(page);
    }

    /** The hot goods: a list in the second row of the home list. */
    private static RecyclerView hotGoods(RecyclerView home) {
        // Scroll and idle so the second row is laid out; its holder's item view is itself the
        // hot-goods RecyclerView.
        home.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) home.findViewHolderForAdapterPosition(1).itemView;
    }

    /**
     * A finger drawn down the top of the page, which shows the spinner. SwipeRefreshLayout tells its
     * listener when its spinner's view animation ends, which Robolectric does not draw: told here.
     */
    private static void pull(SwipeRefreshLayout page) throws Exception {
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // 30 moves from y 120 to 700 in 20 px steps, each event timed y ms after the down.
        for (int y = 120; y <= 700; y += 20) {
            page.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        // The drag must have started the spinner before the listener is called by hand.
        assertTrue(page.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page)).onRefresh();
    }
}
