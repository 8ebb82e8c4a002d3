/*
 * Shows the chat with one shop and sends text to it. onCreate looks up the conversation for the
 * "userId" extra and titles the bar with the community name saved under that id, or the id itself
 * if none is saved. It also sets up a list that stacks from the bottom. Each refresh marks the
 * conversation read, copies all of its messages into messageList and scrolls to the newest. A
 * refresh runs on every resume, every new-message broadcast and right after every send. The
 * receiver is registered in onCreate and removed in onDestroy, so it keeps listening while the
 * screen is in the background.
 */
package com.nortavo.kuaidian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.nortavo.kuaidian.Constant;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 与小店聊天：extra "userId" 为小店的聊天号
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView message_recyclerview;
    private EditText message_content_edittext;
    private Button message_send_button;
    private String userId;
    private EMConversation conversation;
    /**
     * Copy of the conversation's messages that the adapter reads; only refresh fills it.
     */
    private final List<EMMessage> messageList = new ArrayList<EMMessage>();
    private MessageAdapter messageAdapter;

    /**
     * A receiver registered this way runs onReceive on the main thread, so refresh can touch the
     * views directly.
     */
    private final BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        userId = getIntent().getStringExtra("userId");
        conversation = EMChatManager.getInstance().getConversation(userId);

        initActionBar();
        actionBarView.getBack().setVisibility(View.VISIBLE);
        // Reads a map from chat id to community name; the unchecked cast relies on that stored
        // type. A missing map, or no entry for this id, leaves the raw id as the title.
        HashMap<String, String> communityNames = (HashMap<String, String>) SharedPreferencesUtil.getPreferences(
                QsdApplication.getContext(), "qingsongdian", "sharedpreferences_communitynameandeasemobid");
        String communityName = communityNames == null ? null : communityNames.get(userId);
        actionBarView.setTitleText(communityName == null ? userId : communityName);

        message_recyclerview = (RecyclerView) findViewById(R.id.message_recyclerview);
        message_content_edittext = (EditText) findViewById(R.id.message_content_edittext);
        message_send_button = (Button) findViewById(R.id.message_send_button);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short chat at the bottom of the list, next to the input
        // field.
        layoutManager.setStackFromEnd(true);
        message_recyclerview.setLayoutManager(layoutManager);
        messageAdapter = new MessageAdapter();
        message_recyclerview.setAdapter(messageAdapter);
        message_send_button.setOnClickListener(this);

        // Paired with unregisterReceiver in onDestroy; without that call the finished activity
        // would stay registered and leak.
        registerReceiver(newMessageReceiver, new IntentFilter(Constant.ACTION_NEWMESSAGE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(newMessageReceiver);
        super.onDestroy();
    }

    /**
     * 重新读取会话的消息，并标为已读
     */
    private void refresh() {
        // Resetting on every refresh means messages that arrive while this screen is open stop
        // counting as unread once they are shown.
        conversation.resetUnreadMsgCount();
        messageList.clear();
        messageList.addAll(conversation.getAllMessages());
        messageAdapter.notifyDataSetChanged();
        if (!messageList.isEmpty()) {
            // Guarded because an empty list would give position -1.
            message_recyclerview.scrollToPosition(messageList.size() - 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_send_button:
                // Trimmed, so input of only spaces sends nothing and the field keeps its text.
                String content = message_content_edittext.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    sendText(content);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送文字消息
     */
    private void sendText(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, userId);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                // The send callback may run off the main thread, so the toast is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showToastShort("发送失败");
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // Clearing the field and refreshing do not wait for the send result; a failure only shows
        // a toast afterwards.
        message_content_edittext.setText("");
        refresh();
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {
        /**
         * Two-digit month and day, then 24-hour time, with no year.
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MessageHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, int position) {
            EMMessage message = messageList.get(position);
            holder.message_item_time_textview.setText(timeFormat.format(new Date(message.getMsgTime())));
            holder.message_item_content_textview.setText(message.getText());
            // Holders are reused, so both branches set gravity, background and text colour;
            // setting only one side would leave another row's style behind.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.message_item_content_textview.getLayoutParams();
            // Sent messages align right on the theme colour with white text; received ones align
            // left on white.
            if (message.getDirect() == EMMessage.Direct.SEND) {
                // 自己发的在右边
                params.gravity = Gravity.RIGHT;
                holder.message_item_content_textview.setBackgroundResource(R.color.whole_color);
                holder.message_item_content_textview.setTextColor(getResources().getColor(R.color.whole_white));
            } else {
                params.gravity = Gravity.LEFT;
                holder.message_item_content_textview.setBackgroundResource(R.color.whole_white);
                holder.message_item_content_textview.setTextColor(getResources().getColor(R.color.text_view_text));
            }
            // Setting the params back makes the changed gravity take effect.
            holder.message_item_content_textview.setLayoutParams(params);
        }

        @Override
        public int getItemCount() {
            return messageList.size();
        }
    }

    private static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView message_item_time_textview;
        final TextView message_item_content_textview;

        /**
         * Looks up the two text views once per holder, so binding does not search the view tree
         * again.
         */
        MessageHolder(View itemView) {
            super(itemView);
            message_item_time_textview = (TextView) itemView.findViewById(R.id.message_item_time_textview);
            message_item_content_textview = (TextView) itemView.findViewById(R.id.message_item_content_textview);
        }
    }
}
