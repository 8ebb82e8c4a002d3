/*
 * Checks that the cart survives two kinds of ending: two back presses that finish the main screen,
 * and an uncaught exception thrown on another thread. After each ending, startAgain begins a new
 * process and starts the app again, so the badge and cart rows must be rebuilt from what
 * CartManager kept in the prefs.
 */
package com.nortavo.kuaidian.cart;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.nortavo.kuaidian.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cart outlives the app, left by the back key or by a crash. */
@RunWith(RobolectricTestRunner.class)
public class CartKeptTest {

    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    @Test
    public void cartIsThereOnTheNextStartAfterExitAndAfterACrash() throws Exception {
        TestSupport.loginAsTestUser();
        Activity main = CartSupport.startShop();
        // Positions 0, 0 and 1 add the first goods twice and the second once. That is three items
        // over two rows, hence the badge "3" and the row count 2 after the restart.
        CartSupport.addFromSupermarket(main, 0, 0, 1);
        // The back key is pressed twice before the main screen is expected to be finishing.
        back(main);
        back(main);
        assertTrue(main.isFinishing());

        main = startAgain();
        assertEquals("3", CartSupport.badge(main));
        RecyclerView rows = TestSupport.cart(main);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("乐事薯片 原味", CartSupport.texts(rows, 0).get(0));
        // Index 4 of a cart row's texts is the count, after name, size, currency sign and price.
        assertEquals("2", CartSupport.texts(rows, 0).get(4));

        // This fourth item is added after the restart and is followed by no orderly exit.
        CartSupport.addFromSupermarket(main, 3);
        // The uncaught exception on a separate thread serves as the crash, and join waits for that
        // thread to end before the next start.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("a crash");
        });
        crashing.start();
        crashing.join();

        main = startAgain();
        // A badge of "4" and the new goods in row 2 show that the item added just before the crash
        // was kept.
        assertEquals("4", CartSupport.badge(main));
        assertEquals("旺旺雪饼", CartSupport.texts(TestSupport.cart(main), 2).get(0));
    }

    /** A new process: CartManager reads what the prefs hold. */
    private static Activity startAgain() throws Exception {
        TestSupport.newProcess();
        return TestSupport.startApp();
    }

    private static void back(Activity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
