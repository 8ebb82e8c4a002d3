/*
 * Extends the chat SDK helper. After the base initialisation it registers a listener that turns
 * each new-message event into a broadcast carrying the message. It also keeps a contact map held
 * only in memory and a list of the activities currently in front.
 */
package com.nortavo.kuaidian.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.nortavo.applib.controller.HXSDKHelper;
import com.nortavo.kuaidian.Constant;
import com.nortavo.kuaidian.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本应用的聊天 SDK 帮助类：内存中的联系人，以及当前在前台的界面；
 * 收到的新消息以广播 "action_newmessage" 交给界面（消息在 extra "cmd_value" 中）
 */
public class DemoHXSDKHelper extends HXSDKHelper {

    private Map<String, User> contactList;

    /**
     * The most recently pushed activity sits at index 0, and each activity appears at most once.
     */
    private final List<Activity> activityList = new ArrayList<Activity>();

    @Override
    public synchronized void onInit(Context context) {
        super.onInit(context);
        // Only EventNewMessage is acted on; any other event reaching this listener is dropped.
        EMChatManager.getInstance().registerEventListener(new EMEventListener() {
            @Override
            public void onEvent(EMNotifierEvent event) {
                if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
                    appContext.sendBroadcast(new Intent(Constant.ACTION_NEWMESSAGE)
                            .putExtra("cmd_value", (EMMessage) event.getData()));
                }
            }
        });
    }

    /**
     * 设置内存中的联系人（存入数据库由 UserDao 完成）
     */
    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    /**
     * 界面来到前台
     */
    public void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            // Inserting at the front keeps index 0 the newest; an activity already present keeps
            // its old position.
            activityList.add(0, activity);
        }
    }

    /**
     * 界面离开前台
     */
    public void popActivity(Activity activity) {
        // Removing an activity that is not in the list leaves the list unchanged.
        activityList.remove(activity);
    }
}
