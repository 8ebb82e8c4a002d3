/*
 * Shared string keys: usernames for fixed list items, a flag for an account signed in elsewhere,
 * message attribute names for call and robot-order messages, and a new-message action name.
 */
package com.nortavo.kuaidian;

public class Constant {

    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";

    /**
     * 账号在别处登录
     */
    public static final String ACCOUNT_REMOVED = "account_removed";

    /**
     * 保存在Message中，表示是否是视频聊天
     */
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    /**
     * 语音电话
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

    /**
     * 保存消息的msgtype属性值 (该属性为机器人点菜消息扩展属性)
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

    /**
     * Only the string value matters, so every sender and receiver must use this same constant.
     */
    public static final String ACTION_NEWMESSAGE = "action_newmessage";
}
