/*
 * Robolectric tests for the order screens: the two-tab order list, the all-orders screen, the
 * actions on each order, order details, evaluation and the store's comments. Before each test the
 * shop server is started and the test user and community "1111" are stored, but the app is not
 * started, so a test can first change the server's JSON data or reroute "/User/getOrders". Tests
 * then drive the screens with clicks and simulated pulls. Helpers wait until a tab's fragment view
 * exists and its adapter holds an exact count of orders. order() hands back the server's live
 * order object, so a test can change what the server answers and can check what an action did to
 * it.
 */
package com.nortavo.kuaidian.orders;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.TestSupport;
import com.nortavo.kuaidian.activity.EvaluActivity;
import com.nortavo.kuaidian.activity.EvaluationOrderActivity;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.activity.MessageActivity;
import com.nortavo.kuaidian.activity.OrderActivity;
import com.nortavo.kuaidian.activity.OrderDetailsActivity;
import com.nortavo.kuaidian.activity.OrderListActivity;
import com.nortavo.kuaidian.activity.PayActivity;
import com.nortavo.kuaidian.adapter.FragmentAdapter;
import com.nortavo.kuaidian.model.CommitOrderInfo;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.stub.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders, the actions of an order, its details, evaluating it and the store's comments. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * The current test's server, kept so tests can reroute "/User/getOrders", read its data and
     * reset its routes.
     */
    private ShopServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.loginAsTestUser();
        TestSupport.chooseCommunity("1111");
    }

    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    @Test
    public void myOrdersShowTwoTabsPageAndRefresh() throws Exception {
        // The in-progress tab must hold exactly 4 orders before any row is checked.
        OrderListActivity orders = openMyOrders(TestSupport.startApp());
        // in progress, newest first: 1027 unpaid, 1026 paid, 1025 delivering, 1024 delivered
        RecyclerView inProgress = list(orders, 0, 4);
        assertEquals("24.00", text(TestSupport.row(inProgress, 0), R.id.order_realpay));
        assertEquals(View.VISIBLE, TestSupport.row(inProgress, 0).findViewById(R.id.order_pending_pay_layout).getVisibility());
        assertEquals(View.VISIBLE, TestSupport.row(inProgress, 1).findViewById(R.id.order_reminder).getVisibility());
        // A delivering order shows none of the four action controls.
        assertTrue(actionsHidden(TestSupport.row(inProgress, 2)));
        assertEquals(View.VISIBLE, TestSupport.row(inProgress, 3).findViewById(R.id.order_ack_receipt).getVisibility());

        // the finished tab: 20 of 23, the rest come when its last rows show
        orders.findViewById(R.id.order_finished_tab_layout).performClick();
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.order_viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.order_finished_line).getVisibility());
        assertEquals(View.INVISIBLE, orders.findViewById(R.id.order_processing_line).getVisibility());
        // The first page of the finished tab holds 20 orders; binding row 19 makes the list load
        // the other 3, for 23 in all.
        RecyclerView finished = list(orders, 1, 20);
        TestSupport.row(finished, 19);
        list(orders, 1, 23);
        assertEquals("17.50", text(TestSupport.row(finished, 22), R.id.order_realpay));

        // a pull on the in-progress tab asks anew: 1025 has meanwhile been delivered and finished
        order("1025").addProperty("status", "4");
        // The pull is made after the order's status is changed, so the new answer puts 1025 under
        // finished and leaves 3 in progress.
        pull((SwipeRefreshLayout) page(orders, 0).findViewById(R.id.order_swipe_container));
        list(orders, 0, 3);
    }

    @Test
    public void noOrdersOfferShopping() {
        // This token is stored before the app starts and belongs to a user with no orders, so both
        // tabs come back empty.
        SharedPreferencesUtil.putPreferences(RuntimeEnvironment.getApplication(), "qingsongdian", "sharedpreferences_token", "test-token-2");
        OrderListActivity orders = openMyOrders(TestSupport.startApp());
        TestSupport.settle(orders);
        // Both tabs, 0 and 1, must show the empty layout and hide the failure layout.
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, page(orders, i).findViewById(R.id.order_null_layout).getVisibility());
            assertEquals(View.GONE, page(orders, i).findViewById(R.id.common_loading_failed_layout).getVisibility());
        }
        // The shopping button finishes the list and opens MainActivity on page 1 of its pager.
        page(orders, 0).findViewById(R.id.order_shopping_button).performClick();
        assertTrue(orders.isFinishing());
        MainActivity main = TestSupport.next(orders, MainActivity.class);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_viewpage)).getCurrentItem());
    }

    @Test
    public void failedOrdersLoadAgainOnRetry() {
        // Every orders request fails with code "1" and a message, which shows the failure layout
        // instead of the empty one.
        server.route("/User/getOrders", req -> {
            throw new ShopServer.Refusal("1", "服务器繁忙");
        });
        OrderListActivity orders = openMyOrders(TestSupport.startApp());
        TestSupport.settle(orders);
        View page = page(orders, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.common_loading_failed_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.order_null_layout).getVisibility());

        // reset brings back normal answers; a click on the failure layout then loads the orders
        // again.
        server.reset();
        page.findViewById(R.id.common_loading_failed_layout).performClick();
        RecyclerView inProgress = list(orders, 0, 4);
        assertEquals(View.GONE, page.findViewById(R.id.common_loading_failed_layout).getVisibility());
        assertTrue("the orders are shown", inProgress.isShown());
    }

    @Test
    public void allOrdersScreenLoadsRetriesAndPages() throws Exception {
        server.route("/User/getOrders", req -> {
            throw new ShopServer.Refusal("1", "服务器繁忙");
        });
        TestSupport.startApp();
        // The all-orders screen is launched directly, after startApp has set the app up.
        OrderActivity all = TestSupport.launch(OrderActivity.class);
        TestSupport.settle(all);
        assertEquals(View.VISIBLE, all.findViewById(R.id.common_loading_failed_layout).getVisibility());

        server.reset();
        all.findViewById(R.id.common_loading_failed_layout).performClick();
        RecyclerView list = (RecyclerView) all.findViewById(R.id.order_recycler_view);
        TestSupport.waitFor("20 orders", () -> list.getAdapter().getItemCount() == 20);
        assertTrue("the orders are shown", list.isShown());
        // every state, newest first; the rows near the end show, and a scroll past the end loads the rest
        assertEquals("24.00", text(TestSupport.row(list, 0), R.id.order_realpay));
        // Binding row 10 shows the rows near the end; scrolling far past the end then fetches the
        // next page, 20 + 7 = 27 orders.
        TestSupport.row(list, 10);
        list.scrollBy(0, 100000);
        TestSupport.waitFor("27 orders", () -> list.getAdapter().getItemCount() == 27);
        // a pull after paging loads the newest page again
        pull((SwipeRefreshLayout) all.findViewById(R.id.order_swipe_container));
        // A pull after paging asks only for the first page again, so the list drops back to 20
        // with the newest order first.
        TestSupport.waitFor("the newest 20 orders", () -> list.getAdapter().getItemCount() == 20);
        assertEquals("24.00", text(TestSupport.row(list, 0), R.id.order_realpay));
        // with no order left, a pull shows the empty view
        server.route("/User/getOrders", req -> new JsonArray());
        pull((SwipeRefreshLayout) all.findViewById(R.id.order_swipe_container));
        TestSupport.waitFor("the empty view", () -> all.findViewById(R.id.order_null_layout).isShown());
    }

    @Test
    public void ordersAnswerWithoutDataShowsNoOrders() {
        // An answer with no data at all is also shown as the empty layout, not as a failure.
        server.route("/User/getOrders", req -> null);
        OrderListActivity orders = openMyOrders(TestSupport.startApp());
        TestSupport.settle(orders);
        assertEquals(View.VISIBLE, page(orders, 0).findViewById(R.id.order_null_layout).getVisibility());
    }

    @Test
    public void payAnUnpaidOrder() {
        OrderListActivity orders = openMyOrders(TestSupport.startApp());
        // Row 0 is unpaid order 1027; its pay button opens PayActivity with the order's
        // CommitOrderInfo as the "data" extra.
        TestSupport.row(list(orders, 0, 4), 0).findViewById(R.id.order_pay).performClick();
        TestSupport.waitFor("the pay screen", () -> shadowOf(orders).peekNextStartedActivity() != null);
        PayActivity pay = TestSupport.next(orders, PayActivity.class);
        CommitOrderInfo info = (CommitOrderInfo) pay.getIntent().getSerializableExtra("data");
        assertEquals("1027", info.getOrder_id());
        assertEquals(3, info.getPay_type().length);
    }

    @Test
    public void cancelAnUnpaidOrderAfterConfirming() {
        OrderListActivity orders = openMyOrders(TestSupport.startApp());
        RecyclerView inProgress = list(orders, 0, 4);
        TestSupport.row(inProgress, 0).findViewById(R.id.order_cancel).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要取消订单吗？", dialog.getContentView().getText().toString());
        // Declining the dialog sends nothing, so order 1027 is still in the server's data.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertNotNull(order("1027"));

        TestSupport.row(inProgress, 0).findViewById(R.id.order_cancel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After confirming, the server drops 1027, the list falls to 3, and row 0 becomes 1026 at
        // 45.00.
        list(orders, 0, 3);
        assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());
        assertNull(order("1027"));
        assertEquals("45.00", text(TestSupport.row(inProgress, 0), R.id.order_realpay));
    }

    @Test
    public void twoCancelsInFlightRemoveTheirOwnOrders() throws Exception {
        // Setting 1026 to status "0" lets the test cancel both of the top two rows.
        order("1026").addProperty("status", "0");
        OrderListActivity orders = openMyOrders(TestSupport.startApp());
        RecyclerView inProgress = list(orders, 0, 4);
        // Both row views are taken before any cancel, so each click reaches its own order even
        // after the list shrinks.
        View[] rows = {TestSupport.row(inProgress, 0), TestSupport.row(inProgress, 1)};
        String[] ids = {"1027", "1026"};
        for (int i = 0; i < 2; i++) {
            rows[i].findViewById(R.id.order_cancel).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            // the stand-in has cancelled it; its answer waits on the main looper
            for (int t = 0; order(ids[i]) != null && t < 250; t++) Thread.sleep(20);
            // The extra 200 ms pause comes before the next cancel, so both answers are pending
            // together; the check below expects both orders gone.
            Thread.sleep(200);
        }
        list(orders, 0, 2);
        // What remains are 1025 (20.80, as in the details test) and 1024.
        assertEquals("20.80", text(TestSupport.row(inProgress, 0), R.id.order_realpay));
        assertEquals("23.50", text(TestSupport.row(inProgress, 1), R.id.order_realpay));
    }

    @Test
    public void urgeAPaidOrderOnce() {
        OrderListActivity orders = openMyOrders(TestSupport.startApp());
        RecyclerView inProgress = list(orders, 0, 4);
        // Row 1 is paid order 1026, the only row whose urge button is shown.
        TestSupport.row(inProgress, 1).findViewById(R.id.order_reminder).performClick();
        TestSupport.settle(orders);
        assertEquals("已通知商户！", ShadowToast.getTextOfLatestToast());
        // The first urge is recorded on the server as an "urge_time" field of the order.
        assertTrue(order("1026").has("urge_time"));

        // a second urge of the same order only tells again
        order("1026").remove("urge_time");
        // Clears earlier toasts, so the check below can only match a toast from the second click.
        ShadowToast.reset();
        TestSupport.row(inProgress, 1).findViewById(R.id.order_reminder).performClick();
        TestSupport.settle(orders);
        assertEquals("已通知商户！", ShadowToast.getTextOfLatestToast());
        // With the field removed beforehand, its absence shows that the second urge recorded
        // nothing on the server.
        assertFalse(order("1026").has("urge_time"));
    }

    @Test
    public void confirmReceiptThenEvaluate() {
        OrderListActivity orders = openMyOrders(TestSupport.startApp());
        // Row 3 is delivered order 1024, the only row whose receipt button is shown.
        TestSupport.row(list(orders, 0, 4), 3).findViewById(R.id.order_ack_receipt).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("真的收到货了？", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor("the evaluation", () -> shadowOf(orders).peekNextStartedActivity() != null);
        EvaluationOrderActivity evaluation = TestSupport.next(orders, EvaluationOrderActivity.class);
        assertEquals("1024", evaluation.getIntent().getStringExtra("data"));
        // Confirming sets the order's status to "4", the same status that moves 1025 into the
        // finished tab in the first test.
        assertEquals("4", order("1024").get("status").getAsString());
    }

    @Test
    public void evaluateOnlyAFinishedOrderNotYetEvaluated() {
        OrderListActivity orders = openMyOrders(TestSupport.startApp());
        orders.findViewById(R.id.order_finished_tab_layout).performClick();
        RecyclerView finished = list(orders, 1, 20);
        // 1023 finished and not evaluated, 1022 rejected, 1021 evaluated
        assertTrue(actionsHidden(TestSupport.row(finished, 1)));
        assertTrue(actionsHidden(TestSupport.row(finished, 2)));
        // Only row 0 (1023) offers evaluation; its id reaches EvaluationOrderActivity as the
        // "data" extra.
        TestSupport.row(finished, 0).findViewById(R.id.order_evaluate).performClick();
        EvaluationOrderActivity evaluation = TestSupport.next(orders, EvaluationOrderActivity.class);
        assertEquals("1023", evaluation.getIntent().getStringExtra("data"));
    }

    @Test
    public void orderDetailsShowTheOrderAndContactTheStore() {
        OrderListActivity orders = openMyOrders(TestSupport.startApp());
        TestSupport.row(list(orders, 0, 4), 2).performClick();
        OrderDetailsActivity details = TestSupport.next(orders, OrderDetailsActivity.class);
        TestSupport.settle(details);
        // 1025: delivering, two goods, a remark, 5.00 freight in 20.80
        assertEquals("202412141133201025", text(details, R.id.order_details_serial_number_textview));
        assertEquals("配送中", text(details, R.id.order_details_status_textview));
        ViewGroup goods = (ViewGroup) details.findViewById(R.id.order_details_goods_list);
        assertEquals(2, goods.getChildCount());
        assertEquals("农夫山泉", text(goods.getChildAt(0), R.id.order_details_goods_item_name));
        assertEquals("2.00", text(goods.getChildAt(0), R.id.order_details_goods_item_price));
        assertEquals("2", text(goods.getChildAt(0), R.id.order_details_goods_item_count));
        // Only the day is compared, formatted in the host's time zone as the app does, so the time
        // of day cannot break the check.
        assertTrue(text(details, R.id.order_details_created_textview).startsWith(day(1734147200)));
        assertTrue(text(details, R.id.order_details_delivery_textview).startsWith(day(1734150800)));
        assertEquals("请放门口", text(details, R.id.order_details_remark));
        assertEquals("20.80", text(details, R.id.order_details_goods_price));
        assertEquals("5.00", text(details, R.id.order_details_freight));
        assertEquals("20.80", text(details, R.id.order_details_realpay_price));
        assertEquals("王小明", text(details, R.id.order_details_receiver_name));
        assertEquals("3号楼2单元501", text(details, R.id.order_details_address));
        // Order 1025 was not rejected, so the reject-remark layout stays hidden.
        assertEquals(View.GONE, details.findViewById(R.id.order_details_reject_remark_layout).getVisibility());

        details.actionBarView.getRightMenu().performClick();
        MessageActivity chat = TestSupport.next(details, MessageActivity.class);
        // The chat opened from the details is addressed to the order's store by its chat id.
        assertEquals("store501", chat.getIntent().getStringExtra("userId"));

        // a rejected order tells why
        orders.findViewById(R.id.order_finished_tab_layout).performClick();
        // Row 1 of the finished tab is rejected order 1022, whose details show the reason.
        TestSupport.row(list(orders, 1, 20), 1).performClick();
        OrderDetailsActivity rejected = TestSupport.next(orders, OrderDetailsActivity.class);
        TestSupport.settle(rejected);
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.order_details_reject_remark_layout).getVisibility());
        assertEquals("商品已售完，抱歉", text(rejected, R.id.order_details_reject_remark));
    }

    @Test
    public void evaluationRatesCommentsAndReachesTheStoreComments() {
        Activity main = TestSupport.startApp();
        OrderListActivity orders = openMyOrders(main);
        orders.findViewById(R.id.order_finished_tab_layout).performClick();
        TestSupport.row(list(orders, 1, 20), 0).findViewById(R.id.order_evaluate).performClick();
        EvaluationOrderActivity evaluation = TestSupport.next(orders, EvaluationOrderActivity.class);
        // Both ratings start with the label "一般"; setting them updates the labels, 5 to "非常快" and
        // 2 to "较差".
        assertEquals("一般", text(evaluation, R.id.order_evaluation_speed_level));
        assertEquals("一般", text(evaluation, R.id.order_evaluation_service_level));
        ((RatingBar) evaluation.findViewById(R.id.order_evaluation_speed_ratingBar)).setRating(5);
        ((RatingBar) evaluation.findViewById(R.id.order_evaluation_service_ratingBar)).setRating(2);
        assertEquals("非常快", text(evaluation, R.id.order_evaluation_speed_level));
        assertEquals("较差", text(evaluation, R.id.order_evaluation_service_level));
        ((EditText) evaluation.findViewById(R.id.order_evaluation_other_editText)).setText("送得快，态度一般");
        evaluation.findViewById(R.id.order_evaluation_submit_button).performClick();
        TestSupport.settle(evaluation);
        assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(evaluation.isFinishing());
        // a second evaluation of the order is refused with the server's words
        evaluation.findViewById(R.id.order_evaluation_submit_button).performClick();
        TestSupport.settle(evaluation);
        assertEquals("该订单已评价", ShadowToast.getTextOfLatestToast());

        EvaluActivity comments = openComments(main);
        // The total is now 4: the 3 existing comments plus the one just sent.
        assertEquals("4", text(comments, R.id.textViewNum));
        View mine = TestSupport.row((RecyclerView) comments.findViewById(R.id.recyclerView), 0);
        assertEquals("送得快，态度一般", text(mine, R.id.textViewComment));
        // The phone number 13800138000 is shown with its middle four digits masked.
        assertEquals("138****8000", text(mine, R.id.textViewPhone));
        assertEquals(5f, ((RatingBar) mine.findViewById(R.id.ratingBarSpeed)).getRating(), 0f);
        assertEquals(2f, ((RatingBar) mine.findViewById(R.id.ratingBarManner)).getRating(), 0f);
    }

    @Test
    public void storeCommentsShowTheirTotalAndEachComment() throws Exception {
        EvaluActivity comments = openComments(TestSupport.startApp());
        // The total shown in the header agrees with the 3 rows in the adapter.
        assertEquals("3", text(comments, R.id.textViewNum));
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // newest first
        View first = TestSupport.row(list, 0);
        assertEquals("李姐", text(first, R.id.textViewName));
        assertEquals("187****1111", text(first, R.id.textViewPhone));
        assertTrue(text(first, R.id.textViewDate).startsWith(day(1468540800)));
        assertEquals(3f, ((RatingBar) first.findViewById(R.id.ratingBarSpeed)).getRating(), 0f);
        assertEquals(4f, ((RatingBar) first.findViewById(R.id.ratingBarManner)).getRating(), 0f);
        assertEquals("饮料有点少，希望多进点货。", text(first, R.id.textViewComment));
        ImageView picture = (ImageView) first.findViewById(R.id.imageViewAvator);
        // The user's picture loads after the row is bound, so the test waits for a drawable to
        // appear.
        TestSupport.waitFor("the user's picture", () -> picture.getDrawable() != null);
        // no nickname and no text
        View second = TestSupport.row(list, 1);
        assertEquals("暂无昵称", text(second, R.id.textViewName));
        assertEquals("159****4321", text(second, R.id.textViewPhone));
        assertEquals(View.GONE, second.findViewById(R.id.textViewComment).getVisibility());
        // the newest comment, pulled again without number and date, shows neither
        JsonObject newest = server.data("goods").getAsJsonObject("comments").getAsJsonArray("501").get(2).getAsJsonObject();
        newest.getAsJsonObject("user").remove("mobile");
        newest.addProperty("create_time", "0");
        pull((SwipeRefreshLayout) comments.findViewById(R.id.swipe_layout));
        TestSupport.settle(comments);
        assertEquals("", text(TestSupport.row(list, 0), R.id.textViewPhone));
        assertEquals("", text(TestSupport.row(list, 0), R.id.textViewDate));
    }

    /** The Me tab's "my orders" entry. */
    private static OrderListActivity openMyOrders(Activity main) {
        main.findViewById(R.id.layoutMe).performClick();
        main.findViewById(R.id.me_orders_layout).performClick();
        return TestSupport.next(main, OrderListActivity.class);
    }

    /** The home tab's comments tile ("pingjia", the second big tile), once the comments are in. */
    private static EvaluActivity openComments(Activity main) {
        main.findViewById(R.id.layoutHome).performClick();
        // The tile gets its tag once the home data has loaded; the test waits for that before
        // clicking, then settles the comments screen.
        View tile = main.findViewById(R.id.home_active_big_iv2);
        TestSupport.waitFor("the tiles", () -> tile.getTag() != null);
        tile.performClick();
        EvaluActivity comments = TestSupport.next(main, EvaluActivity.class);
        TestSupport.settle(comments);
        return comments;
    }

    /** The root view of a tab of OrderListActivity (0 in progress, 1 finished). */
    private static View page(OrderListActivity orders, int index) {
        ViewPager pager = (ViewPager) orders.findViewById(R.id.order_viewpager);
        // Takes the tab's fragment from the pager's adapter and waits for its view, which exists
        // only after the fragment has been laid out.
        android.support.v4.app.Fragment fragment = ((FragmentAdapter) pager.getAdapter()).getItem(index);
        TestSupport.waitFor("tab " + index, () -> fragment.getView() != null);
        return fragment.getView();
    }

    /** The order list of a tab once it holds count orders. */
    private static RecyclerView list(OrderListActivity orders, int index, int count) {
        RecyclerView list = (RecyclerView) page(orders, index).findViewById(R.id.order_recycler_view);
        // Waits until the adapter holds exactly count orders; the tests use this wait as their
        // check on list sizes.
        TestSupport.waitFor(count + " orders in tab " + index, () -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /**
     * True only if none of the four action controls (pay, urge, confirm receipt, evaluate) is
     * visible in the row.
     */
    private static boolean actionsHidden(View row) {
        for (int id : new int[]{R.id.order_pending_pay_layout, R.id.order_reminder, R.id.order_ack_receipt, R.id.order_evaluate}) {
            if (row.findViewById(id).getVisibility() == View.VISIBLE) return false;
        }
        return true;
    }

    /** A pull down on the list, as SwipeRefreshLayout reports it. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // No drag is simulated; the layout's private listener is read and called directly, after
        // setRefreshing(true) puts the layout into the refreshing state a real pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Returns the server's own object, not a copy, so changes to it alter later answers; it
     * returns null once no order has that id, which the tests use to see a cancel take effect.
     */
    private static JsonObject order(String id) {
        // Holds the server's lock while searching, so the data cannot change during the loop.
        synchronized (ShopServer.get()) { // the stand-in changes its data under this lock
            for (JsonElement e : ShopServer.get().data("order").getAsJsonArray("orders")) {
                if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The day of a time in seconds, as the app shows it (the host's time zone). */
    private static String day(long seconds) {
        // Date takes milliseconds, so the seconds are multiplied by 1000, as a long, before
        // formatting as yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * Reads a TextView's text by id; this version searches the whole activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same as above, but searches only under a given row or view group.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
