/*
 * Robolectric tests that drive the goods screens against the stub ShopServer: grid lists opened
 * from home tiles and category buttons, GoodsListActivity started with an extra, the goods detail
 * screen, the goods dialog from the recommended row, goods search and the web page. setUp takes a
 * fresh server from TestSupport.server(), and a test that needs other content edits that server's
 * JSON before the app starts or before a list is reopened. Each test then chooses community
 * "1111", logs in where the cart is touched, starts the app and polls with TestSupport.waitFor
 * until the loaded data shows. TestSupport.finishRequests() runs after every test, and static
 * helpers open a grid list, read its rows and title, and read the latest dialog.
 */
package com.nortavo.kuaidian.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.TestSupport;
import com.nortavo.kuaidian.activity.ActivityGoodsDetail;
import com.nortavo.kuaidian.activity.GoodsListActivity;
import com.nortavo.kuaidian.activity.GridGoodsListActivity;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.activity.SearchGoodsActivity;
import com.nortavo.kuaidian.activity.WebViewActivity;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.stub.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The goods lists, the goods detail screen and dialog, search and the web page. */
@RunWith(RobolectricTestRunner.class)
public class GoodsBrowsingTest {

    /**
     * Reassigned in setUp for each test; its data() trees are edited in place, and a list opened
     * after an edit shows the edited data, as the special-goods case below relies on.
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
    public void gridListsShowEachKindWithEmptyViewAndCartBadge() {
        // store 501 shows its first two tiles: "1" and, put second here, "wochangmai"
        JsonArray tiles = server.data("goods").getAsJsonObject("tiles").getAsJsonObject("501").getAsJsonArray("active");
        // set copies the entry at index 2 over index 1, so home_active_big_iv2 now carries that
        // tile and opens the list checked second below; index 0 is left as it was.
        tiles.set(1, tiles.get(2));
        TestSupport.chooseCommunity("1111");
        TestSupport.loginAsTestUser();
        final Activity main = TestSupport.startApp();
        // A non-null tag on the second tile is the sign used here that the tile data has been
        // bound, so the clicks that follow open the lists those tiles point to.
        TestSupport.waitFor("the tiles", () -> main.findViewById(R.id.home_active_big_iv2).getTag() != null);

        GridGoodsListActivity active = openList(main, R.id.home_active_big_iv1);
        // The first tile's list: its title, exactly 5 rows, and the name in row 0.
        assertList(active, "商品列表", 5, "好丽友巧克力派");
        View badge = active.findViewById(R.id.badgeView);
        // The cart starts empty, so the badge stays hidden until something is added.
        assertEquals(View.GONE, badge.getVisibility());
        rows(active).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.supermarket_goods_count_plus).performClick();
        // Runs one second of main-looper time before the badge is read; by then the single plus
        // click has taken the cart from 0 to 1, shown as a VISIBLE badge reading "1".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", ((TextView) badge).getText().toString());

        GridGoodsListActivity oftenBought = openList(main, R.id.home_active_big_iv2);
        assertList(oftenBought, "我常买", 27, "乐事薯片 原味");
        // A list opened later shows the same "1", so the count from the first list's click carries
        // over to other screens.
        assertEquals("1", ((TextView) oftenBought.findViewById(R.id.badgeView)).getText().toString());
        // The special-offer button and the recommend "more" button open grid lists too, each with
        // 6 rows.
        assertList(openList(main, R.id.home_category_special_offer_layout), "特价区", 6, "德芙丝滑牛奶巧克力");
        assertList(openList(main, R.id.home_goodsrecommend_more_rl), "好品推荐", 6, "乐事薯片 原味");

        // With "special" cleared on every goods in the server's data, the reopened special-offer
        // list gets no goods and must show its empty layout.
        for (JsonElement goods : server.data("goods").getAsJsonArray("goods")) goods.getAsJsonObject().addProperty("special", false);
        GridGoodsListActivity none = openList(main, R.id.home_category_special_offer_layout);
        // The wait is on the empty layout itself, since a list with no rows gives no item count to
        // wait for.
        TestSupport.waitFor("the empty view", () -> none.findViewById(R.id.goods_list_null_layout).getVisibility() == View.VISIBLE);
        // The goods list layout is hidden while the empty layout shows.
        assertEquals(View.GONE, none.findViewById(R.id.goods_list_layout).getVisibility());
    }

    @Test
    public void goodsListAndGoodsDetailRunWhenStartedTheirWay() {
        TestSupport.chooseCommunity("1111");
        TestSupport.loginAsTestUser();
        Activity main = TestSupport.startApp();
        // Started directly with the extra data="special" instead of from a home button; it must
        // show the same 6 special goods under the same title as the special-offer grid list.
        final GoodsListActivity list = TestSupport.launch(GoodsListActivity.class,
                new Intent(main, GoodsListActivity.class).putExtra("data", "special"));
        TestSupport.waitFor("the special goods", () -> rows(list).getAdapter().getItemCount() > 0);
        assertEquals("特价区", title(list));
        assertEquals(6, rows(list).getAdapter().getItemCount());
        assertTrue(TestSupport.texts(rows(list)).contains("德芙丝滑牛奶巧克力"));

        // goods(3) is the third entry of the server's goods array, at index 2, parsed into
        // HotGoods.
        HotGoods dove = goods(3);
        // Opened with the start source "GoodsListActivity"; the detail root must then contain the
        // label, name, size, "2" and both price strings listed below.
        ActivityGoodsDetail.start(list, dove, "GoodsListActivity");
        ActivityGoodsDetail shown = TestSupport.next(list, ActivityGoodsDetail.class);
        List<String> texts = TestSupport.texts(shown.findViewById(R.id.goods_details_root_linear));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("特价", "德芙丝滑牛奶巧克力", "43g", "2", "12.80", "14.00")));

        // without startfrom: the count in the cart, plus up to the stock, minus
        ActivityGoodsDetail.start(main, dove);
        // A second detail screen, opened from main with no start source, whose counter is the one
        // exercised below.
        ActivityGoodsDetail counter = TestSupport.next(main, ActivityGoodsDetail.class);
        TextView count = (TextView) counter.findViewById(R.id.goods_details_count);
        View plus = counter.findViewById(R.id.goods_details_count_plus);
        plus.performClick();
        plus.performClick();
        // Two clicks take the count from 0 to 2.
        assertEquals("2", count.getText().toString());
        plus.performClick();
        // A third click past the stock of 2 opens a dialog instead and leaves the count at 2;
        // dialogText reads that dialog's content.
        assertEquals("库存不够了", dialogText());
        counter.findViewById(R.id.goods_details_count_minus).performClick();
        // Minus takes the count from 2 back to 1.
        assertEquals("1", count.getText().toString());
        // The counter writes through to the cart: CartManager also holds 1 for this goods.
        assertEquals(1, CartManager.getInstance().getGoodsCount(dove));
    }

    @Test
    public void goodsDialogShowsTheGoodsAndChangesItsCount() {
        TestSupport.chooseCommunity("1111");
        TestSupport.loginAsTestUser();
        final MainActivity main = (MainActivity) TestSupport.startApp();
        final RecyclerView recommended = (RecyclerView) main.findViewById(R.id.home_recommend_goods_recyclerview);
        // Row 0 exists only once the recommended goods have been loaded and bound, so it is waited
        // on before the tap.
        TestSupport.waitFor("the recommended goods", () -> recommended.findViewHolderForAdapterPosition(0) != null);
        recommended.findViewHolderForAdapterPosition(0).itemView.performClick();

        // A tap on a recommended row opens a MaterialDialog whose custom view is the goods card.
        View card = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // The card's texts in view order, ending with a count of 0 because this goods is not in
        // the cart yet.
        assertEquals("[乐事薯片 原味, ￥, 6.50, 规格：, 70g, 库存：, 50, 购买数量, 0]", TestSupport.texts(card).toString());
        TextView count = (TextView) card.findViewById(R.id.goods_details_count);
        card.findViewById(R.id.goods_details_count_plus).performClick();
        card.findViewById(R.id.goods_details_count_plus).performClick();
        // Two plus clicks in the dialog give 2, and the badge read next must show the same 2.
        assertEquals("2", count.getText().toString());
        // the badge on the cart tab
        assertEquals("2", ((TextView) ((ViewGroup) main.findViewById(R.id.rlayoutImageCart).getParent()).getChildAt(1))
                .getText().toString());
        // Minus leaves 1, and the cart total follows: one item in all.
        card.findViewById(R.id.goods_details_count_minus).performClick();
        assertEquals("1", count.getText().toString());
        assertEquals(1, CartManager.getInstance().getGoodsTotalCount());
    }

    @Test
    public void aListThatFailsToLoadSaysSoAndATapLoadsItAgain() {
        TestSupport.chooseCommunity("1111");
        Activity main = TestSupport.startApp();
        // Every special-goods request is refused with code "1" and a message, so both screens
        // below load nothing.
        server.route("/Goods/getSpecialGoods", req -> {
            throw new ShopServer.Refusal("1", "服务器繁忙");
        });
        // Both screens that load special goods are opened while the route refuses:
        // GoodsListActivity started with no extra, and the grid list from the special-offer
        // button.
        Activity[] lists = {TestSupport.launch(GoodsListActivity.class, new Intent(main, GoodsListActivity.class)),
                openList(main, R.id.home_category_special_offer_layout)};
        for (Activity list : lists) {
            final View failed = list.findViewById(R.id.common_loading_failed_layout);
            // Each screen must show the common loading-failed layout.
            TestSupport.waitFor("the failure view", () -> failed.getVisibility() == View.VISIBLE);
        }
        // After server.reset() the special goods are served again, which the waits below rely on.
        server.reset();
        for (final Activity list : lists) {
            final View failed = list.findViewById(R.id.common_loading_failed_layout);
            // A tap on the failure layout asks again; the list then fills with the 6 special
            // goods, the failure layout hides and the list layout shows.
            failed.performClick();
            TestSupport.waitFor("the goods", () -> rows(list).getAdapter().getItemCount() == 6);
            assertEquals(View.GONE, failed.getVisibility());
            assertEquals(View.VISIBLE, list.findViewById(R.id.goods_list_layout).getVisibility());
        }
    }

    @Test
    public void searchFindsTheStoresGoodsByTitle() {
        TestSupport.chooseCommunity("1111");
        MainActivity main = (MainActivity) TestSupport.startApp();
        // The search opens from the supermarket tab's action bar, so that tab is selected first.
        main.findViewById(R.id.layoutSuperMarket).performClick();
        main.actionBarView.title_supermarket_search_rl.performClick();
        final SearchGoodsActivity search = TestSupport.next(main, SearchGoodsActivity.class);
        final RecyclerView found = (RecyclerView) search.findViewById(R.id.search_goods_recycler_view);
        final View none = search.findViewById(R.id.search_goods_no_result_textview);

        search.actionBarView.title_search_et.setText("可乐");
        // The search is sent by the click on title_search_tv after the text is set.
        search.findViewById(R.id.title_search_tv).performClick();
        TestSupport.waitFor("the goods found", () -> found.getAdapter().getItemCount() > 0);
        // Exactly two goods match this key, and both names appear among the rows.
        assertEquals(2, found.getAdapter().getItemCount());
        assertTrue(TestSupport.texts(found).containsAll(Arrays.asList("可口可乐", "百事可乐")));

        search.actionBarView.title_search_et.setText("手机");
        search.findViewById(R.id.title_search_tv).performClick();
        // A key that matches nothing shows the no-result text and hides the results list.
        TestSupport.waitFor("the no-result text", () -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, found.getVisibility());
    }

    @Test
    public void webPageLoadsItsUrlUnderItsTitle() {
        TestSupport.chooseCommunity("1111");
        Activity main = TestSupport.startApp();
        main.findViewById(R.id.layoutGroupbuy).performClick();
        WebViewActivity page = TestSupport.next(main, WebViewActivity.class);
        assertEquals("团购", title(page));
        // The shadow WebView records the url it last loaded, which must be the page's address
        // given for layoutGroupbuy.
        assertEquals("http://m.groupbuy.example", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Clicks a button on the main screen and returns the GridGoodsListActivity it started, taken
     * with TestSupport.next.
     */
    private static GridGoodsListActivity openList(Activity main, int button) {
        main.findViewById(button).performClick();
        return TestSupport.next(main, GridGoodsListActivity.class);
    }

    /**
     * Waits for at least one row under the expected title as the wait's label, then checks the
     * title, the exact row count and the name in row 0; row 0 must be bound, or
     * findViewHolderForAdapterPosition returns null and the cast line throws.
     */
    private static void assertList(final Activity list, String title, int count, String firstTitle) {
        TestSupport.waitFor(title, () -> rows(list).getAdapter().getItemCount() > 0);
        assertEquals(title, title(list));
        assertEquals(count, rows(list).getAdapter().getItemCount());
        assertEquals(firstTitle, ((TextView) rows(list).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.supermarket_goods_name)).getText().toString());
    }

    private static RecyclerView rows(Activity list) {
        return (RecyclerView) list.findViewById(R.id.supermarket_list_goods_recycler_view);
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.base_toolbar_title)).getText().toString();
    }

    /**
     * id is a 1-based position in the server's goods array, not a lookup by the goods' own id
     * field: goods(3) reads index 2.
     */
    private HotGoods goods(int id) {
        return new Gson().fromJson(server.data("goods").getAsJsonArray("goods").get(id - 1), HotGoods.class);
    }

    /**
     * Content text of the most recent dialog, which must be a MaterialDialog or the cast fails.
     */
    private static String dialogText() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        return dialog.getContentView().getText().toString();
    }
}
