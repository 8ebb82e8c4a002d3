/*
 * Stand-in for the UnionPay SDK's UPPayAssistEx. UnionPay is a billing service: this stand-in
 * answers unpaid. startPay() shows no pay screen; on the main looper it hands the calling activity
 * the answer a cancelled payment brings back, through that activity's own onActivityResult:
 * resultCode RESULT_OK with the extra pay_result = "cancel". No order is ever paid through it.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UPPayAssistEx {

    private static final int REQUEST_CODE = 10;

    public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        final Activity activity = (Activity) context;
        final Intent data = new Intent();
        data.putExtra("pay_result", "cancel");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverResult(activity, Activity.RESULT_OK, data);
            }
        });
    }

    /** Calls the activity's onActivityResult (protected in Activity, so found by reflection). */
    private static void deliverResult(Activity activity, int resultCode, Intent data) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method onActivityResult = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, REQUEST_CODE, resultCode, data);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }
}
