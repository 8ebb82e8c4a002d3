/*
 * Robolectric tests drive the app's login screens, me tab, more screen, nickname, feedback and
 * store-application flows against a stub ShopServer. They check what shows on screen, the toasts,
 * the values saved in shared preferences and the data the server recorded. setUp takes the server
 * and picks a community before any app start, and the after-method lets requests finish even when
 * a test fails. Helpers open screens by clicking an entry and fetching the activity it started
 * through TestSupport.next. Most asynchronous results are awaited by polling a condition with
 * TestSupport.waitFor, and backTo replays pause/resume so the me tab refreshes once a screen above
 * it closes.
 */
package com.nortavo.kuaidian.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.TestSupport;
import com.nortavo.kuaidian.activity.AboutUsActivity;
import com.nortavo.kuaidian.activity.AddressActivity;
import com.nortavo.kuaidian.activity.ApplyStoreActivity;
import com.nortavo.kuaidian.activity.FeedbackActivity;
import com.nortavo.kuaidian.activity.LoginActivity;
import com.nortavo.kuaidian.activity.LoginForNortavoActivity;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.activity.MoreActivity;
import com.nortavo.kuaidian.activity.NickNameActivity;
import com.nortavo.kuaidian.activity.OrderListActivity;
import com.nortavo.kuaidian.activity.SuggestActivity;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.model.TokenBean;
import com.nortavo.kuaidian.model.UserModel;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.stub.server.ShopServer;
import com.nortavo.stub.server.SmsApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, the me tab, settings, feedback; each test from the app's start with community 1111. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Stub server the tests reroute endpoints on and read back from, such as the SMS code sent to
     * a mobile or the feedback, applications and users it stored.
     */
    private ShopServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.chooseCommunity("1111");
    }

    @After
    public void finishRequests() {
        // Runs after every test, failed ones included, so requests one test leaves pending are
        // settled before the next test starts.
        TestSupport.finishRequests();
    }

    @Test
    public void smsLoginFromTheMeTab() {
        MainActivity main = meTab();
        assertTrue(TestSupport.screenText(main).contains("登录/注册"));
        LoginActivity login = openLogin(main);
        TextView send = sendCode(login, "13700137000");
        // sendCode has already waited for the countdown text, so the button must be disabled at
        // this point.
        assertFalse(send.isEnabled());
        // The code is whatever the stub server sent to this mobile, so the test reads it from the
        // server instead of hard-coding it.
        String code = SmsApi.codeFor(server, "13700137000");
        ((EditText) login.findViewById(R.id.login_veri_code_edittext)).setText(code);
        login.findViewById(R.id.login_login_button).performClick();
        // Checked right after the click, before any waiting, so it catches the button while the
        // login request is still running.
        assertFalse("no second login while the first is under way", login.findViewById(R.id.login_login_button).isEnabled());
        TestSupport.waitFor("the login", login::isFinishing);
        // SMS login is expected to give a "token-3-" token, while the partner login further down
        // expects "token-2-", so each test pins which login path stored its token.
        assertTrue(pref("sharedpreferences_token").toString().startsWith("token-3-"));
        // The chat id saved with the token is "kd" followed by the mobile.
        assertEquals("kd13700137000", ((TokenBean) pref("sharedpreferences_tokenbean")).getEase_mob_id());
        // Replays pause/resume on main, so the me tab reloads and shows the logged-in mobile
        // instead of the login layout.
        backTo(main);
        waitForText(main, R.id.me_mobile_textview, "13700137000");
        assertEquals(View.GONE, main.findViewById(R.id.me_login_layout).getVisibility());
    }

    @Test
    public void wrongAndEmptyCodeAreRefused() {
        LoginActivity login = openLogin(meTab());
        sendCode(login, "13800138000");
        EditText code = (EditText) login.findViewById(R.id.login_veri_code_edittext);
        // The code field is still empty, so this first tap must end in the "enter the code" toast.
        login.findViewById(R.id.login_login_button).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Picks a code that is sure to differ from the real one, e.g. a real "000000" gives
        // "111111" and anything else gives "000000".
        code.setText(SmsApi.codeFor(server, "13800138000").equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login_login_button).performClick();
        TestSupport.waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused code the screen stays open and no token is saved.
        assertFalse(login.isFinishing());
        assertNull(pref("sharedpreferences_token"));
    }

    @Test
    public void badMobileIsRefused() {
        LoginActivity login = openLogin(meTab());
        ((EditText) login.findViewById(R.id.login_phone_number_edittext)).setText("12800138000");
        login.findViewById(R.id.login_send_code_button).performClick();
        assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.login_veri_code_edittext)).setText("123456");
        login.findViewById(R.id.login_login_button).performClick();
        // This toast has no full-width "！", unlike the one from the send button, so the two
        // assertions tell apart which button refused the number.
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // No code was sent for the bad number, so the server has none recorded for it.
        assertNull(SmsApi.codeFor(server, "12800138000"));
        assertNull(pref("sharedpreferences_token"));
    }

    @Test
    public void aRefusedCodeIsToldOncePerTap() throws InterruptedException {
        LoginActivity login = openLogin(meTab());
        // From here on every /Sms/send is refused with code "3" and a "too frequent" message.
        server.route("/Sms/send", req -> {
            throw new ShopServer.Refusal("3", "发送过于频繁");
        });
        ((EditText) login.findViewById(R.id.login_phone_number_edittext)).setText("13800138000");
        // told[i] holds the number of toasts shown for tap i.
        int[] told = new int[2];
        for (int i = 0; i < 2; i++) {
            // The reset makes each count start from zero for its own tap.
            ShadowToast.reset();
            login.findViewById(R.id.login_send_code_button).performClick();
            TestSupport.waitFor("the refusal", () -> "发送过于频繁".equals(ShadowToast.getTextOfLatestToast()));
            // The pause and the always-true wait give a late duplicate toast a chance to appear
            // before the count is taken.
            Thread.sleep(300);
            TestSupport.waitFor("the rest", () -> true);
            told[i] = ShadowToast.shownToastCount();
        }
        // Both taps must show the same number of toasts, e.g. 1 then 2 fails because the second
        // tap's refusal was told twice.
        assertEquals(told[0], told[1]);
    }

    @Test
    public void partnerLoginClosesLoginToo() {
        MainActivity main = meTab();
        LoginActivity login = openLogin(main);
        // The link on the login screen opens the partner login screen on top of it.
        login.findViewById(R.id.login_foryoungt_tv).performClick();
        LoginForNortavoActivity partner = TestSupport.next(login, LoginForNortavoActivity.class);
        ((EditText) partner.findViewById(R.id.login_phone_number_edittext)).setText("13900139000");
        ((EditText) partner.findViewById(R.id.login_veri_code_edittext)).setText("nortavo123");
        partner.findViewById(R.id.login_login_button).performClick();
        assertFalse(partner.findViewById(R.id.login_login_button).isEnabled());
        // A successful partner login must close the screen under it as well, not only its own.
        TestSupport.waitFor("both login screens to close", () -> partner.isFinishing() && login.isFinishing());
        assertTrue(pref("sharedpreferences_token").toString().startsWith("token-2-"));
        backTo(main);
        waitForText(main, R.id.me_mobile_textview, "13900139000");
    }

    @Test
    public void signLoginBroadcastKeepsItsToken() {
        MainActivity main = meTab();
        LoginActivity login = openLogin(main);
        // Login can also arrive as this broadcast, which carries the token and the chat id and
        // password as extras.
        Intent intent = new Intent("com.groupbuy.nortavo.SIGNLOGIN");
        intent.putExtra("sign_login_token", "test-token-1");
        intent.putExtra("sign_login_mob_id", "kd13800138000");
        intent.putExtra("sign_login_mob_pw", "kdpass1");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        TestSupport.waitFor("the login screen to close", login::isFinishing);
        // The broadcast's token is saved exactly as sent.
        assertEquals("test-token-1", pref("sharedpreferences_token"));
        assertEquals("kdpass1", ((TokenBean) pref("sharedpreferences_tokenbean")).getEase_mob_password());
        backTo(main);
        // The nickname comes from the user data the server returns once the token is in place.
        waitForText(main, R.id.me_nickname_textview, "小明");
    }

    @Test
    public void meTabShowsTheUserAndItsEntries() {
        TestSupport.loginAsTestUser();
        // The unread count is taken before the two messages arrive, so the badge must show this
        // baseline plus 2, e.g. 0 before gives "2".
        int unread = EMChatManager.getInstance().getUnreadMsgsCount();
        EMChatManager.getInstance().receiveTextMessage("store501-me-tab", "您好");
        EMChatManager.getInstance().receiveTextMessage("store501-me-tab", "订单已送达");
        MainActivity main = meTab();
        waitForText(main, R.id.me_nickname_textview, "小明");
        assertEquals("13800138000", text(main, R.id.me_mobile_textview));
        assertEquals(String.valueOf(unread + 2), text(main, R.id.me_message_num_textview));
        assertEquals("小明", ((UserModel) pref("sharedpreferences_userinfo")).getUser().getNickname());
        // Parallel arrays: each entry id, by index, must start the screen class at the same index.
        int[] entries = {R.id.me_orders_layout, R.id.me_address_layout, R.id.me_more_layout,
                R.id.me_nickname_textview, R.id.me_applystore_layout};
        Class<?>[] screens = {OrderListActivity.class, AddressActivity.class, MoreActivity.class,
                NickNameActivity.class, ApplyStoreActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.me_home_layout).performClick();
        // The home entry switches the view pager back to its first page.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_viewpage)).getCurrentItem());
    }

    @Test
    public void nicknameChangeShowsOnMe() {
        TestSupport.loginAsTestUser();
        MainActivity main = meTab();
        waitForText(main, R.id.me_nickname_textview, "小明");
        main.findViewById(R.id.me_nickname_textview).performClick();
        NickNameActivity nick = TestSupport.next(main, NickNameActivity.class);
        EditText field = (EditText) nick.findViewById(R.id.nick_name_edittext);
        assertEquals("小明", field.getText().toString());
        // Eight characters, one over the 7-character limit the toast names, so the change is
        // refused.
        field.setText("一二三四五六七八");
        nick.findViewById(R.id.nick_name_modify_button).performClick();
        assertEquals("昵称不能超过7个字", ShadowToast.getTextOfLatestToast());
        // The spaces around the name must be trimmed: the server stores "小红", not " 小红 ".
        field.setText(" 小红 ");
        nick.findViewById(R.id.nick_name_modify_button).performClick();
        TestSupport.waitFor("the change", nick::isFinishing);
        assertEquals("小红", user1().get("nickname").getAsString());
        // Hands the nickname screen's result to main by hand, as the system would when the screen
        // finishes, so the me tab can show the new name.
        shadowOf(main).receiveResult(nick.getIntent(), shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("小红", text(main, R.id.me_nickname_textview));
    }

    @Test
    public void moreShowsAboutAndChecksForUpdates() {
        MoreActivity more = openMore(meTab());
        more.findViewById(R.id.more_aboutus_rl).performClick();
        AboutUsActivity about = TestSupport.next(more, AboutUsActivity.class);
        // The about screen shows version 1.0, which is what the first update check compares
        // against.
        assertTrue(TestSupport.screenText(about).contains("快店 1.0"));
        more.findViewById(R.id.more_update_rl).performClick();
        TestSupport.waitFor("the answer", () -> "已经是最新版本了！".equals(ShadowToast.getTextOfLatestToast()));
        // Raising the server's current version to 1.1 turns the next check from "already the
        // latest" into the update dialog.
        server.data("core").getAsJsonObject("version").addProperty("current", "1.1");
        more.findViewById(R.id.more_update_rl).performClick();
        MaterialDialog dialog = waitForUpdateDialog();
        assertTrue(dialog.getContentView().getText().toString().contains("优化购物车体验"));
        // Confirming the update opens the download link as an ACTION_VIEW intent.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent download = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://shop-api.example/download/app-1.0.apk", download.getDataString());
    }

    @Test
    public void feedbackIsSentFromMore() {
        TestSupport.loginAsTestUser();
        MoreActivity more = openMore(meTab());
        more.findViewById(R.id.more_feedback_rl).performClick();
        SuggestActivity suggest = TestSupport.next(more, SuggestActivity.class);
        ((EditText) suggest.findViewById(R.id.editTextFeedback)).setText("希望多些水果");
        suggest.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor("the feedback", suggest::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The first entry the server stored for feedback, sent with type "goods".
        JsonObject feedback = server.data("account").getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("希望多些水果", feedback.get("content").getAsString());
        assertEquals("goods", feedback.get("type").getAsString());
    }

    @Test
    public void logOutClearsLoginAndCart() throws Exception {
        TestSupport.loginAsTestUser();
        // Emptying the cart first means one added item puts the total at exactly 1 before logout.
        CartManager.getInstance().clear();
        // One of the server's goods, parsed with the server's own Gson into the app's HotGoods
        // model.
        CartManager.getInstance().incrementGoodsCount(ShopServer.GSON.fromJson(
                server.data("goods").getAsJsonArray("goods").get(0), HotGoods.class));
        MainActivity main = meTab();
        waitForText(main, R.id.me_nickname_textview, "小明");
        MoreActivity more = openMore(main);
        more.findViewById(R.id.me_safelogout_tv).performClick();
        // Logout closes the more screen at once, inside the click, with no waiting.
        assertTrue(more.isFinishing());
        assertNull(pref("sharedpreferences_token"));
        assertNull(pref("sharedpreferences_userinfo"));
        // Logout must also empty the cart, not only remove the token and user info.
        assertEquals(0, CartManager.getInstance().getGoodsTotalCount());
        backTo(main);
        // Back on the me tab, the login layout shows again and the user layout is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.me_login_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.me_user_layout).getVisibility());
    }

    @Test
    public void mainChecksForUpdatesOnStart() {
        // The version is raised before the app starts, so the check the main screen makes on start
        // must show the update dialog without opening the more screen.
        server.data("core").getAsJsonObject("version").addProperty("current", "1.1");
        TestSupport.startApp();
        MaterialDialog dialog = waitForUpdateDialog();
        assertTrue(dialog.getContentView().getText().toString().contains("修复已知问题"));
    }

    @Test
    public void applyStoreAndFeedbackScreen() {
        TestSupport.loginAsTestUser();
        MainActivity main = meTab();
        main.findViewById(R.id.me_applystore_layout).performClick();
        ApplyStoreActivity apply = TestSupport.next(main, ApplyStoreActivity.class);
        ((EditText) apply.findViewById(R.id.editTextName)).setText("王五");
        ((EditText) apply.findViewById(R.id.editTextPhone)).setText("13600136000");
        ((EditText) apply.findViewById(R.id.editTextAdd)).setText("雁塔区小寨东路1号");
        // The server is expected to store the name, phone and address as typed.
        apply.findViewById(R.id.apply_submit).performClick();
        TestSupport.waitFor("the application", apply::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject application = server.data("account").getAsJsonArray("applications").get(0).getAsJsonObject();
        assertEquals("王五", application.get("name").getAsString());
        assertEquals("13600136000", application.get("phone").getAsString());
        assertEquals("雁塔区小寨东路1号", application.get("address").getAsString());
        // nothing in the app opens FeedbackActivity: its submit only shows the toast
        FeedbackActivity feedback = TestSupport.launch(FeedbackActivity.class);
        ShadowToast.reset();
        // The right menu of the action bar is the screen's submit button.
        feedback.actionBarView.getRightMenu().performClick();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** Starts the app and opens its "me" tab. */
    private static MainActivity meTab() {
        // startApp returns the launched activity, which the tests expect to be the main screen.
        MainActivity main = (MainActivity) TestSupport.startApp();
        main.findViewById(R.id.layoutMe).performClick();
        return main;
    }

    private static LoginActivity openLogin(MainActivity main) {
        // The login button on the me tab starts LoginActivity, which next returns.
        main.findViewById(R.id.me_login_button).performClick();
        return TestSupport.next(main, LoginActivity.class);
    }

    private static MoreActivity openMore(MainActivity main) {
        // The more entry on the me tab starts MoreActivity.
        main.findViewById(R.id.me_more_layout).performClick();
        return TestSupport.next(main, MoreActivity.class);
    }

    /** Types the mobile, asks for a code and waits for the countdown that starts once it was sent. */
    private static TextView sendCode(LoginActivity login, String mobile) {
        ((EditText) login.findViewById(R.id.login_phone_number_edittext)).setText(mobile);
        TextView send = (TextView) login.findViewById(R.id.login_send_code_button);
        send.performClick();
        // The button's text starts with "重新发送(" once the countdown runs, which only happens after
        // the code was sent.
        TestSupport.waitFor("the countdown", () -> send.getText().toString().startsWith("重新发送("));
        return send;
    }

    /** The system brings MainActivity back when the screen on top of it closes. */
    private static void backTo(Activity main) {
        // Pause then resume is what main goes through when the screen above it closes, so its
        // onResume refresh runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    /** The update dialog among the shown ones (progress dialogs of other requests may come after it). */
    private static MaterialDialog waitForUpdateDialog() {
        MaterialDialog[] found = new MaterialDialog[1];
        TestSupport.waitFor("the update dialog", () -> {
            // Looks through every dialog shown so far; the update dialog is the one showing with
            // the title "发现新版本", and a later match replaces an earlier one.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof MaterialDialog && dialog.isShowing()
                        && "发现新版本".equals(((MaterialDialog) dialog).getTitleView().getText().toString())) {
                    found[0] = (MaterialDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void waitForText(Activity activity, int id, String expected) {
        // The expected text doubles as the description of what is being waited for.
        TestSupport.waitFor(expected, () -> expected.equals(text(activity, id)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a value from the app's "qingsongdian" preferences; tests rely on it being null once
     * the key is absent or cleared.
     */
    private static Object pref(String key) {
        Context context = RuntimeEnvironment.getApplication();
        return SharedPreferencesUtil.getPreferences(context, "qingsongdian", key);
    }

    private JsonObject user1() {
        // First user in the server's account data, read to see what the server saved after the
        // nickname change.
        JsonArray users = server.data("account").getAsJsonArray("users");
        return users.get(0).getAsJsonObject();
    }
}
