/*
 * Wraps an IM SDK conversation as the app's Conversation, so the conversation list can show its
 * type, peer id, unread count, last-message time and a one-line summary. The constructor copies
 * the type and peer into inherited fields. The query methods build a fresh TIMConversationExt over
 * the stored conversation on each call, so they read the SDK's current state rather than a cached
 * copy. The summary depends only on the first element of the last message. Known text markers and
 * media types map to localized strings, and any other text is shown unchanged.
 */
package com.fenlatro.hochat.tim.model;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.util.LookUtil;
import com.fenlatro.hochat.util.ResUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 会话
 */
public class NomalConversation extends Conversation {
    private TIMConversation conversation;
    private Message lastMessage;

    /**
     * The conversation must be non-null, because getType and getPeer are called on it straight
     * away; type and identify are fields inherited from Conversation.
     */
    public NomalConversation(TIMConversation conversation) {
        this.conversation = conversation;
        this.type = conversation.getType();
        this.identify = conversation.getPeer();
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public TIMConversation getConversation() {
        return conversation;
    }


    @Override
    public void navToDetail(Context context) {

    }

    /*** 会话列表界面摘要信息*/
    @Override
    public String getLastMessageSummary() {
        TIMConversationExt conversationResExt = new TIMConversationExt(conversation);
        TIMMessage message = conversationResExt.getLastMsg();
        // A conversation with no last message gets an empty summary.
        if (message == null) return "";
        if (message.getElementCount() > 0) {
            // Only element 0 is inspected; any later elements of the same message never affect the
            // summary.
            if (message.getElement(0).getType() == TIMElemType.Text) {
                TIMTextElem timTextElem = (TIMTextElem) message.getElement(0);
                // Markers are matched by exact, case-sensitive equality. For example,
                // "cusmsg_askgift" yields the same gift string as "cusmsg_sendgift", and both
                // "call_finsh_state" and "group_video_invite" yield summary_av.
                if (timTextElem.getText().equals("regist_firstmsg")) {
                    return ResUtils.getString(R.string.welcome_to);
                } else if (timTextElem.getText().equals("cusmsg_sendgift")) {
                    return ResUtils.getString(R.string.type_msg_gift);
                } else if (timTextElem.getText().equals("cusmsg_askgift")) {
                    return ResUtils.getString(R.string.type_msg_gift);
                } else if (timTextElem.getText().equals("call_finsh_state")) {
                    return ResUtils.getString(R.string.summary_av);
                } else if (timTextElem.getText().equals("cusmsg_invite_refuse")) {
                    return ResUtils.getString(R.string.invite_refuse);
                } else if (timTextElem.getText().equals("group_video_invite")) {
                    return ResUtils.getString(R.string.summary_av);
                } else if (LookUtil.isHaveKey(timTextElem.getText())) {
                    return ResUtils.getString(R.string.look_msg);
                }
                return timTextElem.getText();
            } else if (message.getElement(0).getType() == TIMElemType.Image) {
                return ResUtils.getString(R.string.summary_image);
            } else if (message.getElement(0).getType() == TIMElemType.File) {
                return ResUtils.getString(R.string.file_msg);
            } else if (message.getElement(0).getType() == TIMElemType.Sound) {
                return ResUtils.getString(R.string.summary_voice);
            } else if (message.getElement(0).getType() == TIMElemType.Video) {
                return ResUtils.getString(R.string.summary_video);
            } else if (message.getElement(0).getType() == TIMElemType.Custom) {
                TIMCustomElem customElem = (TIMCustomElem) message.getElement(0);
                try {
                    // Custom payloads are decoded as UTF-8 and compared with three tags. Any other
                    // payload, and a decoding exception, both fall through to the empty string at
                    // the end.
                    String temp = new String(customElem.getData(), "UTF-8");
                    if (temp.equals("imgmsg")) {
                        return ResUtils.getString(R.string.summary_image);
                    } else if (temp.equals("audiomsg")) {
                        return ResUtils.getString(R.string.summary_voice);
                    } else if (temp.equals("videomsg")) {
                        return ResUtils.getString(R.string.private_video_msg);
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return "";
    }

    /**
     * Joins the text of text elements in list order and skips every other element type. An empty
     * list gives an empty builder, and the context argument is not read.
     */
    public static SpannableStringBuilder getString(List<TIMElem> list, Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < list.size(); ++i) {
            switch (list.get(i).getType()) {
                case Text:
                    String text = ((TIMTextElem) list.get(i)).getText();
                    builder.append(text);
                    break;

            }
        }
        return builder;

    }

    /*** 该会话的未读条数*/
    @Override
    public long getUnreadNum() {
        // Without a conversation, the unread count is 0.
        if (conversation == null) return 0;
        TIMConversationExt conversationResExt = new TIMConversationExt(conversation);
        return conversationResExt.getUnreadMessageNum();
    }

    /*** 阅读全部消息*/
    @Override
    public void readAllMessage() {
        if (conversation == null) return;
        new TIMConversationExt(conversation).setReadMessage(null, null);
    }

    /*** 最后的消息时间*/
    @Override
    public long getLastMessageTime() {
        // Any exception while reading the last message, including a null message when the
        // conversation is empty, makes the time 0.
        try {
            TIMConversationExt conversationResExt = new TIMConversationExt(conversation);
            TIMMessage message = conversationResExt.getLastMsg();
            return message.timestamp();
        } catch (Exception e) {
            return 0;
        }

    }

    /*** 聊天类型*/
    public TIMConversationType getType() {
        // Reads the type live from the SDK object instead of the type field copied in the
        // constructor.
        return conversation.getType();
    }
}
