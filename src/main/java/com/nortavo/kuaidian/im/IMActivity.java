/*
 * Lists chat conversations that have at least one message, newest first. Each row is named by the
 * community name looked up from saved preferences, with the chat id used when no name is saved.
 * refresh rebuilds the list on every resume and on every new-message broadcast. The receiver is
 * registered in onCreate and unregistered in onDestroy, so it also fires while the screen is in
 * the background. Tapping a row opens MessageActivity with the conversation's chat id as the
 * "userId" extra.
 */
package com.nortavo.kuaidian.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.nortavo.kuaidian.Constant;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.activity.BaseActivity;
import com.nortavo.kuaidian.activity.MessageActivity;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 消息：与各小店的会话，每个小店显示为它所在小区的名称，点击进入聊天
 */
public class IMActivity extends BaseActivity {

    private RecyclerView im_conversation_recyclerview;
    private TextView im_empty_textview;
    /**
     * The adapter's backing list. refresh clears and refills this same instance, so the adapter
     * never needs a new reference.
     */
    private final ArrayList<EMConversation> conversationList = new ArrayList<EMConversation>();
    /**
     * Maps a chat id to a community name and is reloaded on every refresh. getCommunityName copes
     * with it being null.
     */
    private HashMap<String, String> communityNames;
    private ConversationAdapter conversationAdapter;

    private final BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im);
        initActionBar();
        actionBarView.getBack().setVisibility(View.VISIBLE);
        actionBarView.setTitleText("消息");

        im_conversation_recyclerview = (RecyclerView) findViewById(R.id.im_conversation_recyclerview);
        im_empty_textview = (TextView) findViewById(R.id.im_empty_textview);
        im_conversation_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        conversationAdapter = new ConversationAdapter();
        im_conversation_recyclerview.setAdapter(conversationAdapter);

        // Paired with the unregister in onDestroy, so broadcasts that arrive while the screen is
        // paused still trigger refresh.
        registerReceiver(newMessageReceiver, new IntentFilter(Constant.ACTION_NEWMESSAGE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list whenever the screen comes back to the front, so order and unread
        // counts reflect anything that changed while it was hidden.
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration made in onCreate.
        unregisterReceiver(newMessageReceiver);
        super.onDestroy();
    }

    /**
     * 重新读取会话（只列出有消息的），最近的在前
     */
    @SuppressWarnings("unchecked")
    private void refresh() {
        communityNames = (HashMap<String, String>) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(),
                "qingsongdian", "sharedpreferences_communitynameandeasemobid");
        conversationList.clear();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // Conversations without a last message are skipped. This also guarantees
            // getLastMessage is non-null in the comparator and in onBindViewHolder.
            if (conversation.getLastMessage() != null) {
                conversationList.add(conversation);
            }
        }
        // Sorts by last message time, newest first: compare(200, 100) returns -1, so 200 comes
        // first. Using == and > avoids subtracting the longs and casting the difference to int,
        // which could overflow.
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {
                long lhsTime = lhs.getLastMessage().getMsgTime();
                long rhsTime = rhs.getLastMessage().getMsgTime();
                return lhsTime == rhsTime ? 0 : (lhsTime > rhsTime ? -1 : 1);
            }
        });
        // A whole-list notification, because the list was cleared and rebuilt rather than edited
        // item by item.
        conversationAdapter.notifyDataSetChanged();
        // The empty text shows only when no conversation has a message.
        im_empty_textview.setVisibility(conversationList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 小店的聊天号所对应的小区名称，没有记录时显示聊天号
     */
    private String getCommunityName(String chatId) {
        // Example: with the map {"s1": "Green Court"}, "s1" yields "Green Court" and "s2" yields
        // "s2".
        String name = communityNames == null ? null : communityNames.get(chatId);
        return name == null ? chatId : name;
    }

    private class ConversationAdapter extends RecyclerView.Adapter<ConversationHolder> {
        /**
         * One formatter per adapter, used only while binding rows on the UI thread. Example: 09:05
         * on 3 March is shown as "03-03 09:05".
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

        @Override
        public ConversationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ConversationHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.im_conversation_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ConversationHolder holder, int position) {
            final EMConversation conversation = conversationList.get(position);
            EMMessage lastMessage = conversation.getLastMessage();
            int unreadCount = conversation.getUnreadMsgCount();
            holder.im_item_name_textview.setText(getCommunityName(conversation.getUserName()));
            holder.im_item_message_textview.setText(lastMessage.getText());
            // getMsgTime is passed to Date as epoch milliseconds.
            holder.im_item_time_textview.setText(timeFormat.format(new Date(lastMessage.getMsgTime())));
            holder.im_item_unread_textview.setText(String.valueOf(unreadCount));
            // The count text is set even when it is zero, but the badge is visible only when the
            // count is above zero.
            holder.im_item_unread_textview.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            // A new listener is made on every bind and captures the final conversation, so a
            // recycled holder opens the conversation it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(IMActivity.this, MessageActivity.class);
                    intent.putExtra("userId", conversation.getUserName());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return conversationList.size();
        }
    }

    /**
     * Static, so holders keep no reference to the activity. It looks up the four row views once
     * for each inflated row.
     */
    private static class ConversationHolder extends RecyclerView.ViewHolder {
        final TextView im_item_name_textview;
        final TextView im_item_message_textview;
        final TextView im_item_time_textview;
        final TextView im_item_unread_textview;

        ConversationHolder(View itemView) {
            super(itemView);
            im_item_name_textview = (TextView) itemView.findViewById(R.id.im_item_name_textview);
            im_item_message_textview = (TextView) itemView.findViewById(R.id.im_item_message_textview);
            im_item_time_textview = (TextView) itemView.findViewById(R.id.im_item_time_textview);
            im_item_unread_textview = (TextView) itemView.findViewById(R.id.im_item_unread_textview);
        }
    }
}
