/*
 * Models a text-based chat message and draws it into a chat bubble. The first element's text picks
 * a layout: a gift-sent card, a gift-request card with a send button, or a missed-call card. Any
 * other message has its text elements joined and shown as a sticker image when LookUtil finds a
 * key, or as plain text otherwise. The TIMMessage constructor snapshots profile values for the
 * current user and the chat partner from SPUtils, and goInvite later copies the partner's values
 * into the InviteActivity intent. The draft, Editable and String constructors build outgoing
 * messages without reading preferences. getSummary turns the same markers into short English
 * previews.
 */
package com.fenlatro.hochat.tim.model;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.AskGiftMsgEvent;
import com.fenlatro.hochat.tim.adapter.ChatAdapter;
import com.fenlatro.hochat.ui.InviteActivity;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.LookUtil;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.widget.CommonDialog;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 文本消息
 */
public  class  TextMessage extends Message {
    /**
     * Side length in pixels of the square sticker image. For example, a display width of 1080
     * gives (int)(1080 / 3.5) = (int)308.57 = 308.
     */
    private int LookImageSize =(int)(Constant.Display_Width/3.5);
    private TIMConversation conversation;
    private CommonDialog dialog;
    /**
     * These values are read from preferences once, when a received message is wrapped, so later
     * preference changes do not reach an existing instance.
     */
    private String  gender,mVideo_price,mVoice_price,other_id,other_nick,other_avatar,other_gender,other_voice_price,other_video_price,avatar,userid,nickname;
    public TextMessage(TIMMessage message) {
        this.message = message;
        // Each value is cast to String, and the given default is used when the key is absent, e.g.
        // gender "1" or a video price of "30".
        gender= (String) SPUtils.get(Constant.u_gender,"1");
        mVideo_price= (String) SPUtils.get(Constant.video_price,"30");
        mVoice_price= (String) SPUtils.get(Constant.voice_price,"10");
        other_voice_price= (String) SPUtils.get("other_voice_price","10");
        other_video_price= (String) SPUtils.get("other_video_price","30");
        other_id= (String) SPUtils.get(Constant.chattouid,"1");
        other_nick= (String) SPUtils.get(Constant.chattounick,"1");
        other_avatar= (String) SPUtils.get(Constant.chattouavatar,"");
        other_gender= (String) SPUtils.get(Constant.chattougender,"1");
        avatar = (String) SPUtils.get(Constant.u_avatar,"");
        userid = (String) SPUtils.get(Constant.u_id,"");
        nickname = (String) SPUtils.get(Constant.u_nick,"");

    }
  /**
   * Copies the draft's elements into a new message in their original order. In this constructor
   * and the next two, the preference-backed fields stay null.
   */
  public TextMessage(TIMMessageDraft draft){
     message = new TIMMessage();
      List<TIMElem> list=draft.getElems( );
      for (TIMElem elem:list
      ) {
          message.addElement(elem);
      }
  }
    public TextMessage(Editable editInput) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        // toString keeps only the characters, so any spans in the Editable, such as image spans,
        // do not reach the message.
        elem.setText(editInput.toString());
        message.addElement(elem);
    }

    public TextMessage(String editInput) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(editInput);
        message.addElement(elem);

    }

    @Override
    public void save() {

    }

    /**
     * Returns the spans sorted in ascending order of their start offset in editInput. For example,
     * spans starting at 7 and 2 come out as 2, then 7; offsets are non-negative, so the
     * subtraction cannot overflow.
     */
    private List<ImageSpan> sortByIndex(final Editable editInput, ImageSpan[] spans) {
        List<ImageSpan> list = new ArrayList<>();
        for (ImageSpan s : spans) {
            list.add(s);
        }

        Collections.sort(list, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan o1, ImageSpan o2) {
                return editInput.getSpanStart(o1) - editInput.getSpanStart(o2);
            }
        });
        return list;
    }


    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final AppCompatActivity context) {
        // The bubble is cleared before new views are added. A recalled message is drawn by
        // checkRevoke, and this method then returns without calling showStatus.
        clearView(viewHolder);
        if (checkRevoke(viewHolder)) {
            return;
        }
        //设置文字
        try {
            // The cast assumes element 0 is text. If it is not, the ClassCastException is caught
            // below and nothing further is drawn, not even the status.
            TIMTextElem timTextElem = (TIMTextElem) message.getElement(0);
            //对方给自己送礼
            if (timTextElem.getText().equals("cusmsg_sendgift")) {
                // Gift markers expect element 1 to be a text element holding JSON with giftname,
                // gifturl and giftnum. A missing key or element throws, and the exception is
                // caught below.
                String jsonstr = ((TIMTextElem) message.getElement(1)).getText();
                JSONObject object = new JSONObject(jsonstr);
                String giftname = object.getString("giftname");
                String gifturl = object.getString("gifturl");
                String giftnum = object.getString("giftnum");
                TextView msg_context;
                ImageView img;
                View sendGift = LayoutInflater.from(context).inflate(R.layout.message_send_gift, null);
                msg_context = sendGift.findViewById(R.id.msg_context);
                img = sendGift.findViewById(R.id.img);
                // Your own gift names the chat partner, and a received gift names the current
                // user. Both names are read from preferences when the message is drawn, not from
                // the constructor snapshot.
                if (message.isSelf()) {
                    msg_context.setText("Give " + SPUtils.get(Constant.chattounick, "") + " " + giftnum + " " + giftname);
                } else {
                    msg_context.setText("Give " + SPUtils.get(Constant.u_nick, "") + " " + giftnum + " " + giftname);
                }
                ImgLoader.display(gifturl, img);
                getBubbleView(viewHolder, true).addView(sendGift);
            }
            else if (timTextElem.getText().equals("call_finsh_state")) {
                View messageVideoInvite = LayoutInflater.from(context).inflate(R.layout.invitation_message_babe, null);
                TextView MissedCallsTv= messageVideoInvite.findViewById(R.id.missed_calls_tv);
                MissedCallsTv.setText(ResUtils.getString(R.string.missed_calls));
                // A tap opens InviteActivity through goInvite with mode 0, which means a video
                // call.
                messageVideoInvite.setOnClickListener(v->goInvite(context,0));
                getBubbleView(viewHolder, true).addView(messageVideoInvite);
            } else if (timTextElem.getText().equals("group_video_invite")) {
                // A group video invite uses exactly the same layout, text and tap handler as the
                // call-finished marker.
                View messageVideoInvite = LayoutInflater.from(context).inflate(R.layout.invitation_message_babe, null);
                TextView MissedCallsTv= messageVideoInvite.findViewById(R.id.missed_calls_tv);
                MissedCallsTv.setText(ResUtils.getString(R.string.missed_calls));
                messageVideoInvite.setOnClickListener(v->goInvite(context,0));
                getBubbleView(viewHolder, true).addView(messageVideoInvite);
            }

            //对方向自己索要礼物
            else if (timTextElem.getText().equals("cusmsg_askgift")) {
                // The sender is captured here so that the posted event identifies who asked for
                // the gift.
                String giftsender=message.getSender();
                String jsonstr = ((TIMTextElem) message.getElement(1)).getText();
                JSONObject object = new JSONObject(jsonstr);
                String giftid = object.getString("giftid");
                String giftname = object.getString("giftname");
                String gifturl = object.getString("gifturl");
                String giftnum = object.getString("giftnum");
                String giftcost = object.getString("giftcost");
                ImageView img;
                TextView num;
                TextView send;
                View line;
                View askGift = LayoutInflater.from(context).inflate(R.layout.askgift_message, null);
                img = askGift.findViewById(R.id.img);
                num = askGift.findViewById(R.id.num);
                send = askGift.findViewById(R.id.send);
                line = askGift.findViewById(R.id.line);
                ImgLoader.display(gifturl, img);
                num.setText("X  " + giftnum);
                // Only the recipient of a request sees the send button. Tapping it posts an
                // AskGiftMsgEvent carrying the request's fields to the default EventBus.
                if (message.isSelf()) {
                    send.setVisibility(View.GONE);
                    line.setVisibility(View.INVISIBLE);
                } else {
                    send.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    send.setOnClickListener(v->EventBus.getDefault().post(new AskGiftMsgEvent(giftsender,giftid,giftname,gifturl,giftnum,giftcost)));
                }
                getBubbleView(viewHolder, true).addView(askGift);
            } else {
                SpannableStringBuilder builder;
                List<TIMElem> list = new ArrayList<TIMElem>();
                // Records whether any element at all is text.
                Boolean isText = false;
                for (int i = 0; i < message.getElementCount(); ++i) {
                    list.add(message.getElement(i));
                    if (message.getElement(i).getType() == TIMElemType.Text) {
                        isText = true;
                    }
                }
                builder = getString(list);
                if (!isText) {
                    // getString appends only text, so without a text element the builder would be
                    // empty; it becomes a single space instead.
                    builder.insert(0, " ");
                }
            // When the joined text contains a LookUtil key, a LookImageSize square image replaces
            // the text entirely.
            if (LookUtil.isHaveKey(builder.toString())) {
                ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LookImageSize, LookImageSize));
                ImgLoader.display(LookUtil.getResourcesID(builder.toString()), imageView);
                getBubbleView(viewHolder, true).addView(imageView);

            } else {
                    TextView textView = new TextView(context);
                    // The size is 40 raw pixels, not scaled sp; the text is white for your own
                    // messages and black for others.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
                    textView.setTextColor(context.getResources().getColor(isSelf() ? R.color.white : R.color.black));
                    textView.setText(builder);
                getBubbleView(viewHolder, false).addView(textView);
            }
            }

            // The send status is shown only when drawing finished without an exception.
            showStatus(viewHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goInvite(Activity context,int mode) {
        // Taps that isFastClick reports as too quick are dropped, so no second activity is
        // started.
        if (ConditionUtil.isFastClick()) return;
        Intent intent=new Intent(context, InviteActivity.class);
        intent.putExtra("other_id",other_id);
        intent.putExtra("other_nick",other_nick);
        intent.putExtra("other_avatar",other_avatar);
        // Mode 0 selects "video_call" and any other mode selects "voice_call". callType carries
        // the raw mode, and invite_type is always 0.
        if(mode==0){
            intent.putExtra("callMode","video_call");
        }else {
            intent.putExtra("callMode","voice_call");
        }
        intent.putExtra("callType",mode);
        intent.putExtra("invite_type",0);
        context.startActivity(intent);
    }

    @Override
    public String getSummary() {
        //设置文字
        TIMTextElem timTextElem = new TIMTextElem();
        // The empty placeholder means a non-text first element matches no marker. Element 0 must
        // exist, because it is read unconditionally.
        timTextElem.setText("");
        if (message.getElement(0).getType() == TIMElemType.Text) {
            timTextElem = (TIMTextElem) message.getElement(0);
        }
        Log.e("element", timTextElem.getText());
        // Markers map to fixed English labels. For example, both "game_finsh_state" and
        // "cusmsg_invite" give "[Obsolete message]".
        if (timTextElem.getText().equals("cusmsg_sendgift")) {
            return "[Gift Message]";
        } else if (timTextElem.getText().equals("cusmsg_askgift")) {
            return "[Gift Message]";
        } else if (timTextElem.getText().equals("regist_firstmsg")) {
            return "[Welcome to" + ResUtils.getString(R.string.app_name) + "!]";
        } else if (timTextElem.getText().equals("game_finsh_state")) {
            return "[Obsolete message]";
        } else if (timTextElem.getText().equals("cusmsg_invite")) {
            return "[Obsolete message]";
        } else if (timTextElem.getText().equals("cusmsg_invite_refuse")) {
            return "[Refuse an invitation]";
        } else if (timTextElem.getText().equals("call_finsh_state")) {
            return "[Audio and video messages]";
        } else if (timTextElem.getText().equals("invitefriend_from_audiolive")) {
            return "[Radio invitation]";
        }else if (timTextElem.getText().equals("group_video_invite")) {
            return "[Audio and video messages]";
        }
        // The revoke check runs only after no marker matched; a non-null result replaces the
        // joined text.
        String revokeSummary = getRevokeSummary();
        if (revokeSummary != null) return revokeSummary;
        StringBuilder builder = new StringBuilder();
        // Face data decoded as UTF-8 and text are joined in element order, and other types are
        // skipped. For example, text "hi" followed by a face whose data is "smile" gives
        // "hismile".
        for (int i = 0; i < message.getElementCount(); ++i) {
            switch (message.getElement(i).getType()) {
                // 表情
                case Face:
                    TIMFaceElem faceElem = (TIMFaceElem) message.getElement(i);
                    byte[] data = faceElem.getData();
                    if (null != data) {
                        String name = new String(data, Charset.forName("UTF-8"));
                        builder.append(name);
                    }
                    break;
                // 文本
                case Text:
                    TIMTextElem textElem = (TIMTextElem) message.getElement(i);
                    builder.append(textElem.getText());
                    break;
                default:
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * 获取整型的位数
     */
    private static int getNumLength(int value) {
        return String.valueOf(value).length();
    }

    /**
     * Appends the text of text elements in list order without adding spans; every other element
     * type is ignored, and an empty list yields an empty builder.
     */
    public static SpannableStringBuilder getString(List<TIMElem> list) {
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

}
