/*
 * Tests the supermarket tab against the data ShopServer answers with: the category, sub-category
 * and goods lists, switching between them, and paging. Because the lists fill only after requests
 * answer, most steps wait on the goods adapter's item count before asserting. Some tests change
 * the server's data before the app starts, or reroute an endpoint before a tap. These cover
 * categories without sub-categories, an answer with null data, a failing category request, and
 * loading the next page when the list nears its end.
 */
package com.nortavo.kuaidian.cart;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.TestSupport;
import com.nortavo.kuaidian.activity.BaseActivity;
import com.nortavo.stub.server.ShopServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The supermarket tab, and its paging. */
@RunWith(RobolectricTestRunner.class)
public class SupermarketTest {

    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    @Test
    public void categoriesSubCategoriesAndGoods() throws Exception {
        Activity main = CartSupport.startShop();
        main.findViewById(R.id.layoutSuperMarket).performClick();
        RecyclerView categories = main.findViewById(R.id.supermarket_category_recyclerview);
        RecyclerView subCategories = main.findViewById(R.id.supermarket_sub_category_recyclerview);
        RecyclerView goods = main.findViewById(R.id.supermarket_goods_recyclerview);
        // The first category's goods are loaded on opening the tab, and its first page holds 20
        // goods.
        TestSupport.waitFor("the first category's goods", () -> goods.getAdapter().getItemCount() == 20);

        String screen = TestSupport.screenText(main);
        // The screen text is the assertion's message, so a failure shows what was actually on
        // screen.
        assertTrue(screen, screen.contains("08:00-22:00"));
        assertEquals(Arrays.asList("零食饮料", "粮油调味", "日用百货", "水果生鲜"), TestSupport.texts(categories));
        // A category's sub-category list starts with a "全部" entry before its own sub-categories.
        assertEquals(Arrays.asList("全部", "休闲零食", "饮料"), TestSupport.texts(subCategories));
        assertEquals(Arrays.asList("乐事薯片 原味", "70g", "￥", "6.50"), CartSupport.texts(goods, 0));

        // Tapping category 1 replaces both the sub-categories and the goods, which number 4 for
        // that category.
        TestSupport.tap(categories, 1);
        TestSupport.waitFor("the goods of 粮油调味", () -> goods.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("全部", "米面粮油", "调味品"), TestSupport.texts(subCategories));
        assertEquals("金龙鱼调和油", CartSupport.texts(goods, 0).get(0));

        // Sub-category 2 narrows that category's 4 goods to 2.
        TestSupport.tap(subCategories, 2);
        TestSupport.waitFor("the goods of 调味品", () -> goods.getAdapter().getItemCount() == 2);
        assertEquals("海天金标生抽", CartSupport.texts(goods, 0).get(0));
        assertEquals("老干妈风味豆豉", CartSupport.texts(goods, 1).get(0));

        // the sub-category already shown, tapped again a moment later (not a double tap), changes nothing
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestSupport.tap(subCategories, 2);
        // settle lets anything the repeated tap started finish before the count is read, so an
        // unchanged 2 is meaningful.
        TestSupport.settle((BaseActivity) main);
        assertEquals(2, goods.getAdapter().getItemCount());
    }

    @Test
    public void categoriesWithoutSubCategoriesAndAnAnswerWithoutGoods() throws Exception {
        ShopServer server = TestSupport.server();
        JsonArray all = server.data("goods").getAsJsonArray("categories");
        // The server's first two categories get empty "list" arrays before the app starts, so they
        // offer no sub-categories.
        all.get(0).getAsJsonObject().add("list", new JsonArray());
        all.get(1).getAsJsonObject().add("list", new JsonArray());
        TestSupport.chooseCommunity("1111");
        Activity main = TestSupport.startApp();
        main.findViewById(R.id.layoutSuperMarket).performClick();
        RecyclerView categories = main.findViewById(R.id.supermarket_category_recyclerview);
        RecyclerView subCategories = main.findViewById(R.id.supermarket_sub_category_recyclerview);
        RecyclerView goods = main.findViewById(R.id.supermarket_goods_recyclerview);
        TestSupport.waitFor("the first category's goods", () -> goods.getAdapter().getItemCount() == 20);
        // An empty list leaves the sub-category adapter with no rows, not even the "全部" entry.
        assertEquals(0, subCategories.getAdapter().getItemCount());

        TestSupport.tap(categories, 1);
        TestSupport.waitFor("the goods of 粮油调味", () -> goods.getAdapter().getItemCount() == 4);
        assertEquals(0, subCategories.getAdapter().getItemCount());

        // an answer whose data is null shows no goods
        server.route("/Goods/getGoods", req -> null);
        // The new route answers every later goods request. The one-second idle comes before the
        // tap on category 2.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestSupport.tap(categories, 2);
        TestSupport.settle((BaseActivity) main);
        // The 4 goods of the previous category are cleared rather than kept.
        assertEquals(0, goods.getAdapter().getItemCount());
    }

    @Test
    public void categoriesThatFailToLoadAreTold() {
        ShopServer server = TestSupport.server();
        server.route("/Goods/getGoodsCategory", req -> {
            // The refusal carries code "1" and the server's message, yet the app shows its own
            // network-error toast instead.
            throw new ShopServer.Refusal("1", "服务器繁忙");
        });
        TestSupport.chooseCommunity("1111");
        // No tab is tapped: the category request already runs as the app starts, and settle lets
        // its failure reach the toast.
        BaseActivity main = (BaseActivity) TestSupport.startApp();
        TestSupport.settle(main);
        assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextPageNearTheEndAndAfreshForASubCategory() throws Exception {
        Activity main = CartSupport.startShop();
        main.findViewById(R.id.layoutSuperMarket).performClick();
        RecyclerView subCategories = main.findViewById(R.id.supermarket_sub_category_recyclerview);
        RecyclerView goods = main.findViewById(R.id.supermarket_goods_recyclerview);
        TestSupport.waitFor("the first page", () -> goods.getAdapter().getItemCount() == 20);

        // Reaching row 15 of the first 20 requests the next page, which adds 2 goods for 22 in
        // all.
        TestSupport.row(goods, 15);
        TestSupport.waitFor("the second page", () -> goods.getAdapter().getItemCount() == 22);
        assertEquals("美汁源果粒橙", CartSupport.texts(goods, 21).get(0));

        // a new sub-category starts again from its first page
        TestSupport.tap(subCategories, 2);
        // Switching sub-category replaces the list with that sub-category's 10 goods rather than
        // appending to the 22.
        TestSupport.waitFor("the goods of 饮料", () -> goods.getAdapter().getItemCount() == 10);
        assertEquals("可口可乐", CartSupport.texts(goods, 0).get(0));
    }
}
