/*
 * Stand-in for the Easemob chat SDK's EMMessage: a text message of a chat. Parcelable, as the app
 * passes it in the "action_newmessage" broadcast (extra "cmd_value").
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class EMMessage implements Parcelable {

    public enum Direct {
        SEND, RECEIVE
    }

    private final Direct direct;
    private final String from;
    private final String to;
    private final String text;
    private final long msgTime;
    boolean unread;

    private EMMessage(Direct direct, String from, String to, String text, long msgTime, boolean unread) {
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.text = text;
        this.msgTime = msgTime;
        this.unread = unread;
    }

    /** A text from the logged-in user to the chat id username. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Direct.SEND, EMChatManager.getInstance().getCurrentUser(), username, content,
                System.currentTimeMillis(), false);
    }

    /** A text the chat server brings from the chat id username to the logged-in user; unread. */
    static EMMessage createTxtReceiveMessage(String content, String username) {
        return new EMMessage(Direct.RECEIVE, username, EMChatManager.getInstance().getCurrentUser(), content,
                System.currentTimeMillis(), true);
    }

    public Direct getDirect() {
        return direct;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    public long getMsgTime() {
        return msgTime;
    }

    /** The chat id of the other side: the conversation this message belongs to. */
    String getChatId() {
        return direct == Direct.SEND ? to : from;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(direct.name());
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(text);
        dest.writeLong(msgTime);
        dest.writeInt(unread ? 1 : 0);
    }

    public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel source) {
            return new EMMessage(Direct.valueOf(source.readString()), source.readString(), source.readString(),
                    source.readString(), source.readLong(), source.readInt() == 1);
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
