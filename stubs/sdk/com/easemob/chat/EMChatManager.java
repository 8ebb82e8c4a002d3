/*
 * Stand-in for the Easemob chat SDK's EMChatManager: the client of a chat server, with the members
 * the app calls. It reaches no server: login answers success (onError for an empty password, as the
 * chat server refuses a wrong one), and it keeps the conversations and
 * messages of this run in memory, one conversation per chat id. Sent texts are stored in their
 * conversation; receiveTextMessage is where the chat server's side brings a text to this client
 * (nothing in the app calls it: it stands for the network), and each registered EMEventListener is
 * told of it as an EventNewMessage.
 * Callbacks are answered on the main thread.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private static final EMChatManager instance = new EMChatManager();

    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final List<EMEventListener> listeners = new ArrayList<EMEventListener>();
    private String currentUser;
    private String currentUserNick;

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(final String username, final String password, final EMCallBack callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (password == null || password.isEmpty()) {
                    callback.onError(-1, "wrong password");
                    return;
                }
                synchronized (EMChatManager.this) {
                    currentUser = username;
                }
                callback.onSuccess();
            }
        });
    }

    public synchronized void logout() {
        currentUser = null;
        currentUserNick = null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized boolean updateCurrentUserNick(String nick) {
        currentUserNick = nick;
        return true;
    }

    public void activityResumed() {
    }

    /** The conversations are kept in memory already: nothing to load. */
    public void loadAllConversations() {
    }

    /** The conversations of this run by chat id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversations);
    }

    /** The conversation with the chat id, made empty when there is none yet. */
    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** The unread messages of all conversations. */
    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** Stores the message in its conversation; the server's side has it at once. */
    public void sendMessage(EMMessage message, final EMCallBack callback) {
        getConversation(message.getChatId()).addMessage(message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public synchronized void registerEventListener(EMEventListener listener) {
        listeners.add(listener);
    }

    /** A text from the chat id username reaches this client: stored unread in its conversation, listeners told. */
    public EMMessage receiveTextMessage(String username, String content) {
        EMMessage message = EMMessage.createTxtReceiveMessage(content, username);
        getConversation(username).addMessage(message);
        final EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
        final List<EMEventListener> told;
        synchronized (this) {
            told = new ArrayList<EMEventListener>(listeners);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EMEventListener listener : told) {
                    listener.onEvent(event);
                }
            }
        });
        return message;
    }
}
