/*
 * Robolectric tests that drive the app's screens with clicks and then check chat login, the
 * conversation list, sending and receiving chat text, notifications, the push alias, sharing and
 * crash handling. Each test starts the local shop server with TestSupport.server(). Most then
 * store the test user and community "1111" before starting the app. Answers and chat events arrive
 * on other threads, so checks go through TestSupport.waitFor or drain the main looper. The chat
 * client, the "qingsongdian" preferences, the contacts database and the notification manager are
 * read directly to see effects the screens do not show.
 */
package com.nortavo.kuaidian.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.TestSupport;
import com.nortavo.kuaidian.activity.LoginActivity;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.activity.MessageActivity;
import com.nortavo.kuaidian.activity.OrderDetailsActivity;
import com.nortavo.kuaidian.activity.OrderListActivity;
import com.nortavo.kuaidian.db.UserDao;
import com.nortavo.kuaidian.im.IMActivity;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.TokenBean;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.stub.server.ShopServer;
import com.nortavo.stub.server.SmsApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The running test's Robolectric application; every preference read and write in these tests
     * goes through it.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Order matters here: the user and the community must be stored before startApp, so
     * MainActivity starts already logged in with community "1111".
     */
    private static MainActivity startLoggedIn() {
        TestSupport.loginAsTestUser();
        TestSupport.chooseCommunity("1111");
        return (MainActivity) TestSupport.startApp();
    }

    /** Me -> orders -> the first order's details. */
    private static OrderDetailsActivity openOrderDetails(MainActivity main) {
        main.findViewById(R.id.layoutMe).performClick();
        main.findViewById(R.id.me_orders_layout).performClick();
        OrderListActivity orders = TestSupport.next(main, OrderListActivity.class);
        // Row 0 is the first order in the list; the chat tests expect it to belong to the store
        // whose chat id is "store501".
        TestSupport.row((RecyclerView) orders.findViewById(R.id.order_recycler_view), 0).performClick();
        return TestSupport.next(orders, OrderDetailsActivity.class);
    }

    /**
     * Reads one key of the "qingsongdian" preferences; the push test polls it until a value
     * appears and asserts null while the key is cleared.
     */
    private static Object prefs(String key) {
        return SharedPreferencesUtil.getPreferences(app(), "qingsongdian", key);
    }

    @After
    public void finishRequests() {
        // Runs after every test, so a request still in flight cannot answer into the next test.
        TestSupport.finishRequests();
    }

    @Test
    public void chatLoginOnMainResume() {
        TestSupport.server();
        // Logging out first means the current user can only become "kd13800138000" through the
        // chat login that MainActivity starts.
        EMChatManager.getInstance().logout();
        startLoggedIn();
        TestSupport.waitFor("chat login", () -> "kd13800138000".equals(EMChatManager.getInstance().getCurrentUser()));
    }

    @Test
    public void aFailedChatLoginIsToldAndTriedAgain() {
        TestSupport.server();
        EMChatManager.getInstance().logout();
        TestSupport.loginAsTestUser();
        // Replaces the saved token with one whose last field is empty; the chat login made on
        // start then fails, and the app shows the "login failed" toast.
        SharedPreferencesUtil.putPreferences(app(), "qingsongdian", "sharedpreferences_tokenbean",
                new TokenBean("test-token-1", "kd13800138000", ""));
        TestSupport.chooseCommunity("1111");
        MainActivity main = (MainActivity) TestSupport.startApp();
        TestSupport.waitFor("the failure", () -> ShadowToast.showedToast("login failed"));
        // Storing the test user again restores a usable token; pausing and resuming the same
        // activity makes it try the chat login again, and the last wait checks that this try
        // succeeds.
        TestSupport.loginAsTestUser();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        TestSupport.waitFor("chat login", () -> "kd13800138000".equals(EMChatManager.getInstance().getCurrentUser()));
    }

    @Test
    public void messagesListStoresUnderCommunityNamesAndOpenChat() {
        TestSupport.server();
        // the chat id of store 501 kept against its community, as choosing 曲江花园 keeps it
        HashMap<String, String> names = new HashMap<>();
        // Maps a chat id to a community name; the conversation list then shows the name in place
        // of "store501".
        names.put("store501", "曲江花园");
        SharedPreferencesUtil.putPreferences(app(), "qingsongdian", "sharedpreferences_communitynameandeasemobid", names);
        // The message arrives before the app starts, so it is already unread when the conversation
        // list is built.
        EMChatManager.getInstance().receiveTextMessage("store501", "您的订单已送出");
        MainActivity main = startLoggedIn();

        // For a logged-in user lay_share opens the conversation list; loginKeepsChatContacts shows
        // that it leads to login otherwise.
        main.findViewById(R.id.lay_share).performClick();
        IMActivity im = TestSupport.next(main, IMActivity.class);
        View first = TestSupport.row((RecyclerView) im.findViewById(R.id.im_conversation_recyclerview), 0);
        assertEquals("曲江花园", ((TextView) first.findViewById(R.id.im_item_name_textview)).getText().toString());
        assertEquals("您的订单已送出", ((TextView) first.findViewById(R.id.im_item_message_textview)).getText().toString());

        first.performClick();
        MessageActivity chat = TestSupport.next(im, MessageActivity.class);
        assertTrue(TestSupport.screenText(chat).contains("曲江花园"));
        assertTrue(TestSupport.screenText(chat).contains("您的订单已送出"));
        // Opening the chat marks the conversation's messages read, so its unread count falls to 0.
        assertEquals(0, EMChatManager.getInstance().getConversation("store501").getUnreadMsgCount());
    }

    @Test
    public void chatWithStoreFromOrderDetailsSendsText() {
        TestSupport.server();
        MainActivity main = startLoggedIn();
        OrderDetailsActivity details = openOrderDetails(main);
        // The right menu of the details action bar opens the chat with the order's store.
        details.actionBarView.getRightMenu().performClick();
        MessageActivity chat = TestSupport.next(details, MessageActivity.class);

        EditText content = (EditText) chat.findViewById(R.id.message_content_edittext);
        content.setText("请尽快送货");
        chat.findViewById(R.id.message_send_button).performClick();
        TestSupport.waitFor("the text shown", () -> TestSupport.screenText(chat).contains("请尽快送货"));
        // A successful send clears the input box.
        assertEquals("", content.getText().toString());
        List<EMMessage> sent = EMChatManager.getInstance().getConversation("store501").getAllMessages();
        // The last message of the store501 conversation is the one just sent, stored with
        // direction SEND.
        EMMessage last = sent.get(sent.size() - 1);
        assertEquals("请尽快送货", last.getText());
        assertEquals(EMMessage.Direct.SEND, last.getDirect());

        // the store's answer comes in through the chat client and shows in the open chat, read
        EMChatManager.getInstance().receiveTextMessage("store501", "马上送到");
        TestSupport.waitFor("the store's answer", () -> TestSupport.screenText(chat).contains("马上送到"));
        // An answer received while its chat is open counts as read at once.
        assertEquals(0, EMChatManager.getInstance().getConversation("store501").getUnreadMsgCount());
    }

    @Test
    public void newMessageIsNotifiedAndCounted() {
        TestSupport.server();
        final MainActivity main = startLoggedIn();
        EMChatManager.getInstance().receiveTextMessage("store-news", "今天新到水果");
        // Draining the main looper runs the work posted for the new message, such as the
        // notification and badge updates, before the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals("今天新到水果", notifications.get(notifications.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        TextView count = (TextView) main.findViewById(R.id.me_message_num_textview);
        // The badge shows the client's total unread count over all conversations, not only this
        // message.
        assertEquals(String.valueOf(EMChatManager.getInstance().getUnreadMsgsCount()), count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals(R.mipmap.message_icon_with_badge,
                shadowOf(main.actionBarView.getMessageIv().getBackground()).getCreatedFromResId());
    }

    @Test
    public void loginKeepsChatContacts() throws Exception {
        ShopServer server = TestSupport.server();
        TestSupport.chooseCommunity("1111");
        // Without loginAsTestUser the app starts logged out, so the same lay_share click leads to
        // LoginActivity.
        MainActivity main = (MainActivity) TestSupport.startApp();
        main.findViewById(R.id.lay_share).performClick();
        final LoginActivity login = TestSupport.next(main, LoginActivity.class);

        ((EditText) login.findViewById(R.id.login_phone_number_edittext)).setText("13800138000");
        login.findViewById(R.id.login_send_code_button).performClick();
        // The server keeps each code it sends, so the test reads the code from it instead of from
        // an SMS.
        TestSupport.waitFor("the code", () -> SmsApi.codeFor(server, "13800138000") != null);
        ((EditText) login.findViewById(R.id.login_veri_code_edittext)).setText(SmsApi.codeFor(server, "13800138000"));
        login.findViewById(R.id.login_login_button).performClick();
        // A successful login finishes LoginActivity, so isFinishing marks the end of the login.
        TestSupport.waitFor("login", login::isFinishing);

        // The database is opened read-only and read directly, because no screen lists these rows.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath(UserDao.DATABASE_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        List<String> users = new ArrayList<>();
        // Ordering by id fixes the row order that the string comparison below depends on.
        try (Cursor cursor = db.query(UserDao.TABLE_NAME, new String[]{UserDao.COLUMN_NAME_ID}, null, null, null, null,
                UserDao.COLUMN_NAME_ID)) {
            while (cursor.moveToNext()) users.add(cursor.getString(0));
        } finally {
            db.close();
        }
        assertEquals("[item_new_friends, item_robots]", users.toString());
    }

    @Test
    public void pushResumedAndAliasSetForUser() throws Exception {
        TestSupport.server();
        // Sets JPushInterface's private static flag to stopped, so the check after start shows
        // that starting logged in resumes push.
        Field stopped = JPushInterface.class.getDeclaredField("pushStopped");
        stopped.setAccessible(true);
        stopped.set(null, true);
        startLoggedIn();
        assertFalse(JPushInterface.isPushStopped(app()));
        // the user is known once Me has loaded it: the next start sets the alias
        TestSupport.waitFor("the user", () -> prefs("sharedpreferences_userinfo") != null);
        assertNull(prefs("sharedpreferences_jpushalias"));
        // The second start finds the stored user info and sets the alias, which is stored as
        // "fdm_1" once the alias callback succeeds.
        MainActivity main = (MainActivity) TestSupport.startApp();
        TestSupport.waitFor("the alias", () -> "fdm_1".equals(prefs("sharedpreferences_jpushalias")));

        // a timeout (6002) tries again after 60 s
        SharedPreferencesUtil.putPreferences(app(), "qingsongdian", "sharedpreferences_jpushalias", null);
        // The alias callback is a private field; reflection lets the test call it with result
        // 6002, as the push library would.
        Field callback = MainActivity.class.getDeclaredField("mAliasCallback");
        callback.setAccessible(true);
        ((TagAliasCallback) callback.get(main)).gotResult(6002, "fdm_1", null);
        // After 59 s the retry has not yet run; 2 s more makes 61 s, past the 60 s delay, and the
        // retried alias is stored again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(prefs("sharedpreferences_jpushalias"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("fdm_1", prefs("sharedpreferences_jpushalias"));
    }

    @Test
    public void orderDetailsShareShowsWhatIsShared() {
        TestSupport.server();
        OrderDetailsActivity details = openOrderDetails(startLoggedIn());
        // Sharing opens a dialog titled "分享" whose message holds the share text and the share URL
        // joined by a single space.
        details.findViewById(R.id.order_details_share_red_packet_imageview).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享", shadowOf(dialog).getTitle().toString());
        String shared = shadowOf(dialog).getMessage().toString();
        assertTrue(shared, shared.contains(details.getString(R.string.shareText) + " " + details.getString(R.string.shareUrl)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void crashSavesCartAndHandsOn() throws Exception {
        TestSupport.server();
        // The default handler is global to the JVM; the finally block puts the previous one back
        // so later tests are not affected.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        // Collects whatever the app's handler passes on; exactly one entry is expected.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            // each start of the application installs the handler (Robolectric starts one per test)
            ((android.app.Application) app()).onCreate();
            ((android.app.Application) app()).onCreate();
            MainActivity main = startLoggedIn();
            // Opens the supermarket tab and adds one of its first goods, so the cart has something
            // to save.
            main.findViewById(R.id.layoutSuperMarket).performClick();
            TestSupport.row((RecyclerView) main.findViewById(R.id.supermarket_goods_recyclerview), 0).findViewById(R.id.supermarket_goods_count_plus).performClick();
            // CartManager keeps the context it was made with (under Robolectric maybe an earlier test's application)
            Field field = CartManager.class.getDeclaredField("context");
            field.setAccessible(true);
            Context cartContext = (Context) field.get(CartManager.getInstance());
            // Clearing the saved cart first means that any saved goods found after the crash can
            // only come from the crash handling.
            SharedPreferencesUtil.putPreferences(cartContext, "qingsongdian", "sharedpreferences_cartgoods", null);

            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("崩溃");
            });
            crashing.start();
            // join returns only after the thread has died and the handler chain has run, so the
            // checks below cannot run ahead of it.
            crashing.join();
            // Although onCreate ran twice, the throwable reaches the test's handler only once.
            assertEquals(1, handedOn.size());
            Map<Object, Integer> saved = (Map<Object, Integer>) SharedPreferencesUtil.getPreferences(cartContext,
                    "qingsongdian", "sharedpreferences_cartgoods");
            assertFalse(saved.isEmpty());
            // The saved map holds one entry for each goods in the cart.
            assertEquals(CartManager.getInstance().getGoods().size(), saved.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
