package com.nortavo.kuaidian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.CacheDispatcher;
import com.nortavo.android.volley.NetworkDispatcher;
import com.nortavo.android.volley.RequestQueue;
import com.nortavo.kuaidian.activity.BaseActivity;
import com.nortavo.kuaidian.activity.SplashActivity;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.LocationDistrict;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.model.TokenBean;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.stub.server.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the API stand-in, waiting for the network, and following the app from screen to screen. */
public final class TestSupport {

    /** The screens this test opened, so that a singleTask screen gets a new intent where it runs. */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    private TestSupport() {
    }

    /**
     * Starts the API stand-in once and gives it its seed data anew; the cart starts as in a new process
     * (Robolectric makes a new Application per test, but keeps singletons).
     */
    public static ShopServer server() {
        try {
            ShopServer server = ShopServer.start();
            server.reset();
            newProcess();
            finishRequests();
            return server;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stops the Volley threads of the screens opened so far and lets what they still deliver land now, while
     * those screens are there: run after each test, as an answer that comes after a test's end would be
     * delivered to the next test's main looper, to screens that are gone.
     */
    public static void finishRequests() {
        try {
            List<Thread> dispatchers = new ArrayList<>();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof NetworkDispatcher) ((NetworkDispatcher) thread).quit();
                else if (thread instanceof CacheDispatcher) ((CacheDispatcher) thread).quit();
                else continue;
                dispatchers.add(thread);
            }
            for (Thread thread : dispatchers) thread.join(2000);
            for (int i = 0; i < 3; i++) {
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (RuntimeException e) {
                    System.out.println("dropped a late answer: " + e);
                }
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new process: CartManager is built anew and reads the cart that the prefs hold, as on a real start. */
    public static void newProcess() throws ReflectiveOperationException {
        Constructor<CartManager> constructor = CartManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = Class.forName(CartManager.class.getName() + "$Nest").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    /**
     * Saves a chosen community as the app keeps it after CommunityAdapter's confirm (its store and its name),
     * with the answers of the API stand-in.
     */
    public static void chooseCommunity(String communityId) {
        try {
            String name = null;
            ArrayList<?> communities = fetch("/Index/searchCity?key=", new TypeToken<BaseModel<ArrayList<LocationDistrict>>>() {
            }.getType(), ArrayList.class);
            for (Object c : communities) {
                if (((LocationDistrict) c).getId().equals(communityId)) name = ((LocationDistrict) c).getName();
            }
            StoreInfo store = fetch("/Index/getMerchant?id=" + communityId, new TypeToken<BaseModel<StoreInfo>>() {
            }.getType(), StoreInfo.class);
            Context context = RuntimeEnvironment.getApplication();
            SharedPreferencesUtil.putPreferences(context, "qingsongdian", "sharedpreferences_storeinfo", store);
            SharedPreferencesUtil.putPreferences(context, "qingsongdian", "sharedpreferences_communityname", name);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T fetch(String path, Type type, Class<T> data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(UrlCenter.BASEURL + path).openConnection();
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            BaseModel<T> answer = new Gson().fromJson(in, type);
            return answer.getData();
        }
    }

    /**
     * Starts the app as a user does: SplashActivity, then after its 2.5 s the screen it opens
     * (LocationActivity without a saved community, MainActivity with one).
     */
    public static Activity startApp() {
        Activity splash = launch(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened no screen", intent);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return open(screen, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Keeps a login of the stand-in's seeded user 1 (13800138000) as LoginActivity keeps one. */
    public static void loginAsTestUser() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.putPreferences(context, "qingsongdian", "sharedpreferences_token", "test-token-1");
        SharedPreferencesUtil.putPreferences(context, "qingsongdian", "sharedpreferences_tokenbean",
                new TokenBean("test-token-1", "kd13800138000", "kdpass1"));
    }

    /** Runs the main looper (Volley delivers there) until the condition holds, failing after 10 s. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            if (e instanceof RuntimeException) throw (RuntimeException) e;
            throw new AssertionError(e);
        }
    }

    /** Waits until every request of the screen has been answered. */
    public static void settle(BaseActivity screen) {
        waitFor("the answers", () -> pending(screen) == 0);
    }

    /** How many requests of the screen are still waiting for their answer. */
    public static int pending(BaseActivity screen) throws ReflectiveOperationException {
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        return ((Set<?>) current.get(screen.getRequestQueue(null, false))).size();
    }

    public static <T extends Activity> T launch(Class<T> screen) {
        return open(screen, null);
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return open(screen, intent);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        opened.removeIf(c -> c.get().getApplication() != RuntimeEnvironment.getApplication());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /**
     * Opens the screen that `from` started last, as the system would: a singleTask screen that runs
     * already is brought back with the new intent (the same instance: onNewIntent, then restarted and resumed).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened from " + from.getClass().getSimpleName(), intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("opened " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        try {
            if (from.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (int i = opened.size() - 1; i >= 0; i--) {
                    ActivityController<? extends Activity> running = opened.get(i);
                    Activity screen = running.get();
                    if (screen.getClass() == expected && screen.getApplication() == RuntimeEnvironment.getApplication()
                            && !screen.isFinishing() && !screen.isDestroyed()) {
                        running.pause().stop().newIntent(intent).restart().resume();
                        return (T) screen;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        return open(expected, intent);
    }

    /** The row at that position of a list, scrolled into view as a user scrolls to it. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap on a row of a list that reports taps through its touch listener (RecyclerItemClickListener). */
    public static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the cart tab and waits for its rows, once the main screen's answers are in: the order form reads the me tab's user answer. */
    public static RecyclerView cart(Activity main) {
        settle((BaseActivity) main);
        main.findViewById(R.id.layoutCart).performClick();
        RecyclerView rows = main.findViewById(R.id.cart_recycler_view);
        waitFor("the cart's rows", () -> rows.getChildCount() > 0);
        return rows;
    }

    /** Every text that the view tree shows, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static String screenText(Activity activity) {
        return String.join(" | ", texts(activity.getWindow().getDecorView()));
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
