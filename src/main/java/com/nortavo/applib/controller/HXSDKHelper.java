/*
 * Holds one shared chat helper and the notifier it creates. Each constructor call records the new
 * object as the shared instance, so getInstance returns the most recently built helper, or null
 * before any is built. getNotifier returns null until onInit has run. logout signs out of the chat
 * manager and then reports success to the callback at once. HXNotifier posts one notification
 * titled with the app's label and showing the message text.
 */
package com.nortavo.applib.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

/**
 * 聊天 SDK 的帮助类基类：整个应用只有一个实例（子类创建时登记），
 * 应用启动时调用 onInit(Context)，之后 getInstance() 取得它。
 */
public abstract class HXSDKHelper {

    private static HXSDKHelper me = null;

    protected Context appContext = null;

    private HXNotifier notifier = null;

    public HXSDKHelper() {
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    public synchronized void onInit(Context context) {
        // Keeps the application context, so neither the helper nor the notifier holds on to
        // whatever context the caller passed in.
        appContext = context.getApplicationContext();
        notifier = new HXNotifier(appContext);
    }

    /**
     * 新消息提醒
     */
    public HXNotifier getNotifier() {
        return notifier;
    }

    /**
     * 退出聊天账号，完成后告诉 callback（可为 null）
     *
     * @param unbindDeviceToken 是否解绑推送设备（本应用不用聊天 SDK 的推送，无可解绑）
     */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        // The callback's onSuccess runs right after this call returns, and onError is never called
        // from here.
        EMChatManager.getInstance().logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * 在通知栏提示新消息
     */
    public static class HXNotifier {
        private static final int NOTIFY_ID = 341;
        private static final String CHANNEL_ID = "new_message";

        private final Context appContext;

        HXNotifier(Context appContext) {
            this.appContext = appContext;
        }

        public synchronized void onNewMsg(EMMessage message) {
            String title = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
            // Without a message, a generic prompt is shown instead of message text.
            String text = message == null ? "你有一条新消息" : message.getText();
            int icon = appContext.getApplicationInfo().icon;
            NotificationManager notificationManager = (NotificationManager) appContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification;
            // From Android 8.0 on, a notification must name a channel, so the channel is created
            // first; creating a channel that already exists does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "新消息",
                        NotificationManager.IMPORTANCE_DEFAULT));
                notification = new Notification.Builder(appContext, CHANNEL_ID).setSmallIcon(icon)
                        .setContentTitle(title).setContentText(text).setTicker(text).setAutoCancel(true).build();
            } else {
                notification = new NotificationCompat.Builder(appContext).setSmallIcon(icon)
                        .setContentTitle(title).setContentText(text).setTicker(text).setAutoCancel(true).build();
            }
            // Every notification uses the same NOTIFY_ID, so a new message replaces the previous
            // notice instead of adding a second one.
            notificationManager.notify(NOTIFY_ID, notification);
        }
    }
}
