/*
 * Base for chat rows: wraps one TIMMessage and gives subclasses helpers that fill a
 * ChatAdapter.ViewHolder. ImageMessage shows the expected sequence: clearView, then checkRevoke,
 * then content added to getBubbleView, then showStatus. setHasTime and setDesc must run before
 * showing, because getBubbleView reads hasTime and desc.
 */
package com.fenlatro.hochat.tim.model;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.fenlatro.hochat.dialog.PayVipDialog;
import com.fenlatro.hochat.tim.adapter.ChatAdapter;
import com.fenlatro.hochat.util.TimeUtil;

/**
 * 消息基类：包装一条 TIMMessage，并把自己画进 ChatAdapter 的一行
 */
public abstract class Message {

    protected TIMMessage message;
    /**
     * Set by setHasTime; controls whether the time line above the row is visible.
     */
    private boolean hasTime;
    private String desc;

    public TIMMessage getMessage() {
        return message;
    }

    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, AppCompatActivity context);

    public abstract String getSummary();

    public abstract void save();

    /**
     * Shows the panel of the side the message belongs to and returns its bubble. plain leaves the
     * bubble without background (images, gifts); otherwise it gets the chat bubble.
     */
    public RelativeLayout getBubbleView(ChatAdapter.ViewHolder viewHolder, boolean plain) {
        // The time line and sender label are reset on every call, because the holder may still
        // show values from another message.
        viewHolder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        viewHolder.systemMessage.setText(TimeUtil.getChatTimeStr(message.timestamp()));
        viewHolder.sender.setVisibility(View.GONE);
        if (desc == null || desc.isEmpty()) {
            viewHolder.rightDesc.setVisibility(View.GONE);
        } else {
            viewHolder.rightDesc.setVisibility(View.VISIBLE);
            viewHolder.rightDesc.setText(desc);
        }
        RelativeLayout bubble;
        if (isSelf()) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            bubble = viewHolder.rightMessage;
        } else {
            viewHolder.leftPanel.setVisibility(View.VISIBLE);
            viewHolder.rightPanel.setVisibility(View.GONE);
            bubble = viewHolder.leftMessage;
        }
        // plain clears any background a recycled row carried. Otherwise a new rounded drawable is
        // made on each call, in one colour for own messages and another for the peer's.
        if (plain) {
            bubble.setBackground(null);
        } else {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(isSelf() ? 0xFFFF4E7D : 0xFFEEEEEE);
            // 12 dp is converted to pixels for the screen, for example 24 px at density 2.
            bg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    bubble.getResources().getDisplayMetrics()));
            bubble.setBackground(bg);
        }
        return bubble;
    }

    public void clearView(ChatAdapter.ViewHolder viewHolder) {
        // Also sets panel and time-line visibility as a side effect, since it goes through
        // getBubbleView.
        RelativeLayout bubble = getBubbleView(viewHolder, true);
        bubble.removeAllViews();
        bubble.setOnClickListener(null);
    }

    public void showStatus(ChatAdapter.ViewHolder viewHolder) {
        TIMMessageStatus status = message.status();
        // Any status other than Sending or SendFail hides both indicators.
        viewHolder.sending.setVisibility(status == TIMMessageStatus.Sending ? View.VISIBLE : View.GONE);
        viewHolder.error.setVisibility(status == TIMMessageStatus.SendFail ? View.VISIBLE : View.GONE);
    }

    /** A revoked message shows only its summary as a system line. */
    public boolean checkRevoke(ChatAdapter.ViewHolder viewHolder) {
        if (message.status() != TIMMessageStatus.HasRevoked) {
            return false;
        }
        // The panels are hidden explicitly because clearView has just made one visible. The system
        // line, normally the time, is reused for the text.
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.VISIBLE);
        viewHolder.systemMessage.setText(getSummary());
        return true;
    }

    public String getRevokeSummary() {
        if (message.status() == TIMMessageStatus.HasRevoked) {
            // A peer's revoke names the sender id, as in "abc recalled a message". Returning null
            // for unrevoked messages lets subclasses fall through to their own summary.
            return (isSelf() ? "You" : getSender()) + " recalled a message";
        }
        return null;
    }

    /** Locked media of non-VIPs opens the VIP offer, as CustomMessage does. */
    protected void showPayVip(AppCompatActivity context) {
        PayVipDialog dialog = new PayVipDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fromuid", getSender());
        bundle.putString("fromtype", "6");
        dialog.setArguments(bundle);
        dialog.show(context.getSupportFragmentManager(), "PayVipDialog");
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    public String getSender() {
        // Never returns null, so callers such as getRevokeSummary and showPayVip need no null
        // check.
        return message.getSender() == null ? "" : message.getSender();
    }

    /** The time line is shown for the first message and after a gap of more than 5 minutes. */
    public void setHasTime(TIMMessage previous) {
        // The 300 limit for 5 minutes implies timestamps in seconds. With the previous message at
        // 1000, one at 1301 gets the line and one at 1300 does not.
        hasTime = previous == null || message.timestamp() - previous.timestamp() > 300;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
