package com.nortavo.kuaidian.fragment;

import android.net.Uri;

/**
 * Flags that other screens set before returning to MainActivity. MainActivity reads them in
 * onResume to pick the tab to show or the parts to reload, then clears them.
 */
public class OperationsReturnToMainActivity {

    /** Open the cart tab. */
    private static boolean returnToCart = false;
    /** Open the supermarket tab. */
    private static boolean returnToSupermarket = false;
    /** Reload and open the "me" tab (after a login). */
    private static boolean returnToMe = false;
    /** Reload the "me" tab (after a profile change). */
    private static boolean needToRefresh = false;
    /** Reload the store data of the home and supermarket tabs (after a community change). */
    private static boolean needToRefreshMain = false;
    /** True while the user chooses a community before MainActivity has been opened. */
    private static boolean first = false;
    /** Avatar handed to the "me" tab when needToRefresh is set. */
    private static Uri avtarUri;

    public static boolean isReturnToCart() {
        return returnToCart;
    }

    public static void setReturnToCart(boolean returnToCart) {
        OperationsReturnToMainActivity.returnToCart = returnToCart;
    }

    public static boolean isReturnToSupermarket() {
        return returnToSupermarket;
    }

    public static void setReturnToSupermarket(boolean returnToSupermarket) {
        OperationsReturnToMainActivity.returnToSupermarket = returnToSupermarket;
    }

    public static boolean isReturnToMe() {
        return returnToMe;
    }

    public static void setReturnToMe(boolean returnToMe) {
        OperationsReturnToMainActivity.returnToMe = returnToMe;
    }

    public static boolean isNeedToRefresh() {
        return needToRefresh;
    }

    public static void setNeedToRefresh(boolean needToRefresh) {
        OperationsReturnToMainActivity.needToRefresh = needToRefresh;
    }

    public static boolean isNeedToRefreshMain() {
        return needToRefreshMain;
    }

    public static void setNeedToRefreshMain(boolean needToRefreshMain) {
        OperationsReturnToMainActivity.needToRefreshMain = needToRefreshMain;
    }

    public static boolean isFirst() {
        return first;
    }

    public static void setIsFirst(boolean isFirst) {
        OperationsReturnToMainActivity.first = isFirst;
    }

    public static Uri getAvtarUri() {
        return avtarUri;
    }
}
