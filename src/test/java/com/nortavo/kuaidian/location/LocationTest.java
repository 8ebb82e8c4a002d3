/*
 * Robolectric tests of choosing the community the shop delivers to, from a start with no saved
 * community, where TestSupport.startApp lands on LocationActivity. The manual way runs
 * LocationActivity, ManualLocationActivity (cities, then districts), CommunityActivity (areas,
 * then communities) and MainActivity; the search way types a key in SearchCityActivity, taps a
 * result and confirms a dialog. A chosen store is saved under "sharedpreferences_storeinfo", which
 * savedStore reads, and a closed or storeless community must leave it null and start nothing. rows
 * waits until a list has exactly the given number of rows with the last one bound, and rowTexts
 * then reads every row, so the two are used together.
 */
package com.nortavo.kuaidian.location;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.TestSupport;
import com.nortavo.kuaidian.activity.BaseActivity;
import com.nortavo.kuaidian.activity.CommunityActivity;
import com.nortavo.kuaidian.activity.LocationActivity;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.activity.ManualLocationActivity;
import com.nortavo.kuaidian.activity.SearchCityActivity;
import com.nortavo.kuaidian.customerview.ActionBarView;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.ActiveDataModel;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.stub.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the community (and so the store) the shop delivers to, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Fresh for each test; choosingAStoreLoggedInSendsMerchantChat reads the pairings recorded in
     * its location data.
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

    /** A first start leads through the location screens to the chosen community's store. */
    @Test
    public void firstStartChoosesACommunityAndShowsItsStore() {
        // Nothing is saved yet, so the app opens on LocationActivity.
        Activity location = TestSupport.startApp();
        assertEquals(LocationActivity.class, location.getClass());
        CommunityActivity community = openDistrict(location, 0, 0); // 西安市 雁塔区
        TestSupport.tap(rows(community, R.id.manual_location_district_recycler_view, 2), 0); // 曲江花园
        MainActivity main = mainOpenedBy(community);
        // The main screen is started with data "first", marking a first choice.
        assertEquals("first", main.getIntent().getStringExtra("data"));
        // The notice arrives with the store's data; once it shows, the community name is checked
        // on the same screen.
        TestSupport.waitFor("the store's notice", () -> TestSupport.screenText(main).contains("本店满39元免运费，欢迎光临！"));
        assertTrue(TestSupport.screenText(main), TestSupport.screenText(main).contains("曲江花园"));
    }

    /** On a first start LocationActivity has no way back and leads to the search (as a first choice) and the manual choice. */
    @Test
    public void locationLeadsToSearchAndManualChoice() {
        LocationActivity location = (LocationActivity) TestSupport.startApp();
        // Back is hidden here, unlike the LocationActivity opened from main in switchToStore501,
        // where it is visible.
        assertEquals(View.GONE, ((ActionBarView) location.findViewById(R.id.toolbar)).getBack().getVisibility());
        location.findViewById(R.id.location_search_layout).performClick();
        SearchCityActivity search = TestSupport.next(location, SearchCityActivity.class);
        assertEquals("first", search.getIntent().getStringExtra("data"));
        location.findViewById(R.id.location_manual_layout).performClick();
        TestSupport.next(location, ManualLocationActivity.class);
    }

    /** Cities with their districts, a district's areas with their communities, an open store entered. */
    @Test
    public void manualChoiceWalksCityDistrictAreaCommunity() {
        Activity location = TestSupport.startApp();
        location.findViewById(R.id.location_manual_layout).performClick();
        ManualLocationActivity manual = TestSupport.next(location, ManualLocationActivity.class);
        // Taken before any city is tapped: it first holds the first city's two districts, and
        // tapping the second city refills this same RecyclerView.
        RecyclerView districts = rows(manual, R.id.manual_location_district_recycler_view, 2);
        assertEquals(Arrays.asList("西安市", "咸阳市"), rowTexts(rows(manual, R.id.manual_location_cities_recycler_view, 2)));
        assertEquals(Arrays.asList("雁塔区", "碑林区"), rowTexts(districts));
        TestSupport.tap(rows(manual, R.id.manual_location_cities_recycler_view, 2), 1);
        // Waits on the names, not the count, since both cities have two districts.
        TestSupport.waitFor("the districts of 咸阳市", () -> rowTexts(districts).equals(Arrays.asList("秦都区", "渭城区")));
        TestSupport.tap(districts, 0);
        CommunityActivity community = TestSupport.next(manual, CommunityActivity.class);
        // The community screen gets the city's id "21" as its cityId extra.
        assertEquals("21", community.getIntent().getStringExtra("cityId"));
        RecyclerView communities = rows(community, R.id.manual_location_district_recycler_view, 2);
        // One area, with two communities under it.
        assertEquals(Arrays.asList("人民路"), rowTexts(rows(community, R.id.manual_location_cities_recycler_view, 1)));
        assertEquals(Arrays.asList("渭滨花园", "秦都公寓"), rowTexts(communities));
        TestSupport.tap(communities, 0);
        MainActivity main = mainOpenedBy(community);
        // Entering a community saves its store, here 503, and the community name under the
        // "qingsongdian" preferences.
        assertEquals("503", savedStore().getId());
        assertEquals("渭滨花园", SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_communityname"));
        assertTrue(TestSupport.screenText(main).contains("渭滨花园"));
    }

    /** Each key searches; no result shows the no-result text; a row is confirmed and its store entered. */
    @Test
    public void searchFindsCommunitiesAndEntersTheConfirmedOne() {
        SearchCityActivity search = openSearch();
        View noResult = search.findViewById(R.id.search_goods_no_result_textview);
        // typeKey only sets the text; no button is clicked, so each change of text starts its own
        // search.
        typeKey(search, "手机");
        TestSupport.waitFor("the no-result text", () -> noResult.getVisibility() == View.VISIBLE);
        typeKey(search, "公寓");
        // rows waits for the two results, by which time the no-result text must be hidden again.
        RecyclerView found = rows(search, R.id.search_goods_recycler_view, 2);
        assertEquals(View.GONE, noResult.getVisibility());
        assertEquals(Arrays.asList("[公寓]翠华公寓", "[公寓]秦都公寓"), rowTexts(found));
        // A tap on a result opens the confirm dialog instead of entering the community.
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog's texts in order: the question, the chosen row, then the labels of its two
        // buttons.
        assertEquals(Arrays.asList("是否选择", "[公寓]翠华公寓", "取消", "进入小区"), TestSupport.texts(confirm.getWindow().getDecorView()));
        // btnConfirm enters, and the main screen opened from the search is also a first start,
        // with data "first".
        confirm.findViewById(R.id.btnConfirm).performClick();
        MainActivity main = mainOpenedBy(search);
        assertEquals("first", main.getIntent().getStringExtra("data"));
        assertEquals("501", savedStore().getId());
        assertTrue(TestSupport.screenText(main).contains("翠华公寓"));
    }

    /**
     * The title's location warns, and on yes empties the cart and opens LocationActivity; the community chosen
     * there brings back the running main screen, which shows the new store on both tabs. Switched in the session of
     * the first choice, and from a later start.
     */
    @Test
    public void switchingFromMainShowsTheNewStoreOnTheRunningMainScreen() throws Exception {
        // The first switch runs in the session that chose the community by search, the second from
        // a start with community "2211" already saved.
        SearchCityActivity search = openSearch();
        typeKey(search, "文汇");
        // The single result for this key, confirmed in its dialog, gives store 503 as the starting
        // point.
        rows(search, R.id.search_goods_recycler_view, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        MainActivity main = mainOpenedBy(search);
        switchToStore501(main);

        TestSupport.chooseCommunity("2211"); // 文汇小区, store 503
        switchToStore501((MainActivity) TestSupport.startApp());
    }

    /** With store 503 shown: the title's community, yes, then 西安市 碑林区 明德小区 (store 501) in the same main screen. */
    private static void switchToStore501(MainActivity main) throws Exception {
        TestSupport.settle(main);
        assertTrue(TestSupport.screenText(main).contains("文汇小区"));
        // Store 503 has a banner of 2 adverts; after the switch store 501 shows 3.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.bannerViewPager)).getAdapter().getCount());
        // One goods is put in the cart so its emptying can be checked: total 1 before the warning,
        // 0 after yes.
        CartManager.getInstance().incrementGoodsCount(ShopServer.GSON.fromJson("{\"id\":\"31\",\"sell_price\":\"3.00\"}", HotGoods.class));
        ((ActionBarView) main.findViewById(R.id.toolbar)).home_title_fl.performClick();
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("小心，切换小区会清空当前购物车", warning.getContentView().getText().toString());
        // The positive button empties the cart and opens LocationActivity.
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, CartManager.getInstance().getGoodsTotalCount());
        LocationActivity location = TestSupport.next(main, LocationActivity.class);
        // Back is visible here, unlike on a first start.
        assertEquals(View.VISIBLE, ((ActionBarView) location.findViewById(R.id.toolbar)).getBack().getVisibility());
        CommunityActivity community = openDistrict(location, 0, 1); // 西安市 碑林区
        TestSupport.tap(rows(community, R.id.manual_location_district_recycler_view, 2), 1); // 明德小区
        // The community choice brings back this same MainActivity instance, not a new one.
        assertSame(main, mainOpenedBy(community));
        TestSupport.settle(main);

        assertTrue(TestSupport.screenText(main).contains("明德小区"));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.bannerViewPager)).getAdapter().getCount());
        // The first tile's tag is the store's ActiveDataModel, whose url is "1".
        assertEquals("1", ((ActiveDataModel) main.findViewById(R.id.home_active_big_iv1).getTag()).getUrl());
        // rows waits for 3 bound rows; each row's name view is read by id, since a row holds more
        // texts than the name.
        RecyclerView recommended = rows(main, R.id.home_recommend_goods_recyclerview, 3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            titles.add(((TextView) recommended.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.home_recommedgoods_name)).getText().toString());
        }
        assertEquals(Arrays.asList("乐事薯片 原味", "三只松鼠每日坚果", "徐福记沙琪玛"), titles);
        assertEquals("本店满39元免运费，欢迎光临！", ((TextView) main.findViewById(R.id.home_notice_tv)).getText().toString());
        RecyclerView home = (RecyclerView) main.findViewById(R.id.home_recyclerview);
        home.scrollToPosition(1);
        // Row 1 of the home list is the hot-goods list; it is waited on after the scroll and must
        // hold 6 goods.
        TestSupport.waitFor("the hot goods", () -> home.findViewHolderForAdapterPosition(1) != null);
        assertEquals(6, ((RecyclerView) home.findViewHolderForAdapterPosition(1).itemView).getAdapter().getItemCount());
        // Scrolled back so the home list starts at its top again.
        home.scrollToPosition(0);

        // The supermarket tab must show the new store too: its business hours and its four
        // categories.
        main.findViewById(R.id.layoutSuperMarket).performClick();
        TestSupport.settle(main);
        assertEquals("08:00-22:00", ((TextView) main.findViewById(R.id.supermarket_businesstime_tv)).getText().toString());
        RecyclerView categories = (RecyclerView) main.findViewById(R.id.supermarket_category_recyclerview);
        assertEquals(Arrays.asList("零食饮料", "粮油调味", "日用百货", "水果生鲜"), TestSupport.texts(categories));
        // Returns to the home tab, leaving main on the tab it started on.
        main.findViewById(R.id.layoutHome).performClick();
    }

    /** Choosing a store while logged in tells the server, which pairs the user with the store's chat (both screens). */
    @Test
    public void choosingAStoreLoggedInSendsMerchantChat() {
        // Logged in before the choice, so the token "test-token-1" is the key the pairing is
        // stored under.
        TestSupport.loginAsTestUser();
        // chats is the live object in the server's data, mapping the user's token to the paired
        // store id.
        JsonObject chats = server.data("location").getAsJsonObject("chats");
        CommunityActivity community = openDistrict(TestSupport.startApp(), 0, 0); // 西安市 雁塔区
        TestSupport.tap(rows(community, R.id.manual_location_district_recycler_view, 2), 0); // 曲江花园
        MainActivity first = mainOpenedBy(community);
        // Polled inside synchronized (server) until the token appears, then its store must be 501.
        TestSupport.waitFor("the pairing with store 501", () -> { synchronized (server) { return chats.has("test-token-1"); } });
        assertEquals("501", chats.get("test-token-1").getAsString());
        TestSupport.settle(first); // its home tab reads the saved store when its answers come

        // again from a start without a saved community, this time through the search
        SharedPreferencesUtil.putPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_storeinfo", null);
        // With the saved store cleared, openSearch's startApp lands on LocationActivity again.
        SearchCityActivity search = openSearch();
        typeKey(search, "花园");
        RecyclerView found = rows(search, R.id.search_goods_recycler_view, 2);
        found.findViewHolderForAdapterPosition(1).itemView.performClick(); // [小区]渭滨花园
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        mainOpenedBy(search);
        // The same token is now paired with store 503, replacing 501.
        TestSupport.waitFor("the pairing with store 503", () -> { synchronized (server) { return "503".equals(chats.get("test-token-1").getAsString()); } });
    }

    /** A closed store shows its dialog and is not entered, from the manual choice and from the search. */
    @Test
    public void closedStoreShowsItsDialogAndIsNotEntered() {
        Activity location = TestSupport.startApp();
        CommunityActivity community = openDistrict(location, 0, 0); // 西安市 雁塔区
        // Tapping the second area refills the communities list, which then holds one community.
        TestSupport.tap(rows(community, R.id.manual_location_cities_recycler_view, 2), 1); // 电视塔
        RecyclerView communities = rows(community, R.id.manual_location_district_recycler_view, 1);
        TestSupport.waitFor("长安大厦", () -> rowTexts(communities).equals(Arrays.asList("长安大厦")));
        TestSupport.tap(communities, 0);
        // Its store is closed: a dialog, no screen started, nothing saved.
        assertShowsClosedAndStays(community);

        SearchCityActivity search = openSearch();
        typeKey(search, "大厦");
        // The search path to the same community: one result, confirmed, and the same closed-store
        // outcome.
        rows(search, R.id.search_goods_recycler_view, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertShowsClosedAndStays(search);
    }

    /** A community without a store says so and is not entered, from the manual choice and from the search. */
    @Test
    public void communityWithoutStoreSaysSoAndIsNotEntered() {
        Activity location = TestSupport.startApp();
        CommunityActivity community = openDistrict(location, 0, 1); // 西安市 碑林区
        TestSupport.tap(rows(community, R.id.manual_location_district_recycler_view, 2), 0); // 书院小区
        assertSaysNoStoreAndStays(community);

        SearchCityActivity search = openSearch();
        // Searched by the full community name: one result, confirmed, and the same no-store
        // outcome.
        typeKey(search, "秦都公寓");
        rows(search, R.id.search_goods_recycler_view, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertSaysNoStoreAndStays(search);
    }

    private static void assertShowsClosedAndStays(Activity screen) {
        // Waits for a MaterialDialog whose content is the closed-store text; the instanceof check
        // keeps the cast from failing while another dialog is the latest.
        TestSupport.waitFor("the closed-store dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "小店暂不营业".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        ShadowDialog.getLatestDialog().dismiss();
        // No screen started and no store saved.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(savedStore());
    }

    private static void assertSaysNoStoreAndStays(Activity screen) {
        TestSupport.waitFor("the no-store toast", () -> "该小区暂无商店！".equals(ShadowToast.getTextOfLatestToast()));
        // Reset so the second call in the same test waits for a new toast instead of matching this
        // one again.
        ShadowToast.reset();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(savedStore());
    }

    /** From a started LocationActivity: the manual choice, the city at cityRow, then its district at districtRow. */
    private static CommunityActivity openDistrict(Activity location, int cityRow, int districtRow) {
        location.findViewById(R.id.location_manual_layout).performClick();
        ManualLocationActivity manual = TestSupport.next(location, ManualLocationActivity.class);
        // Waited on for the first city's two districts before any city tap; both uses in this file
        // pass city row 0, whose districts these are.
        RecyclerView districts = rows(manual, R.id.manual_location_district_recycler_view, 2);
        TestSupport.tap(rows(manual, R.id.manual_location_cities_recycler_view, 2), cityRow);
        TestSupport.tap(districts, districtRow);
        return TestSupport.next(manual, CommunityActivity.class);
    }

    /** A first start's search screen. */
    private static SearchCityActivity openSearch() {
        // Starts the app on each call, so it reaches LocationActivity only while no store is
        // saved.
        Activity location = TestSupport.startApp();
        location.findViewById(R.id.location_search_layout).performClick();
        return TestSupport.next(location, SearchCityActivity.class);
    }

    /**
     * Only sets the search text in the screen's toolbar; the screens in this file search on that
     * change alone.
     */
    private static void typeKey(BaseActivity screen, String key) {
        ((ActionBarView) screen.findViewById(R.id.toolbar)).title_search_et.setText(key);
    }

    private static MainActivity mainOpenedBy(Activity screen) {
        // Waits until some start is queued, without taking it, then takes it with TestSupport.next
        // as a MainActivity.
        TestSupport.waitFor("MainActivity to open", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return TestSupport.next(screen, MainActivity.class);
    }

    private static StoreInfo savedStore() {
        // Null when nothing is saved, as the closed-store and no-store checks expect.
        return (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_storeinfo");
    }

    /** The list of that id once it shows that many rows. */
    private static RecyclerView rows(Activity screen, int id, int count) {
        RecyclerView list = (RecyclerView) screen.findViewById(id);
        // Needs the exact count and a bound last row together, so a list with the right count but
        // rows not yet laid out does not pass; count must be at least 1, or the lookup is for
        // position -1.
        TestSupport.waitFor(count + " rows", () -> list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(count - 1) != null);
        return list;
    }

    /**
     * Joins every text of every row in order; each row must be bound, which rows() ensures first,
     * or the holder lookup gives null.
     */
    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.addAll(TestSupport.texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return texts;
    }

}
