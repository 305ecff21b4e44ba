/*
 * Contract a chat screen implements so a presenter can drive it: input actions (text, photo,
 * image, file, gift, voice recording, video calls), callbacks for send success or failure, display
 * of single messages or lists, revoked messages and drafts, and dialogs for paid or locked
 * features.
 */
package com.fenlatro.hochat.tim;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.fenlatro.hochat.model.OtherDetailsBean;

import java.util.List;

public interface ChatView extends MvpView {

    void sendPhoto();

    void sendImage();

    void videoAction();

    void sendText();

    void sendFile();
    void showGift();
    void clearAllMessage();

    void onSendMessageSuccess(TIMMessage msg);

    /**
     * Receives the error code and description reported for the failed send, together with the
     * message that was not delivered.
     */
    void onSendMessageFail(int code, String desc, TIMMessage msg);

    void showMessage(TIMMessage msg);

    void showMessage(List<TIMMessage> msgs);

    void initHeadView(OtherDetailsBean.ResultBean.UserinfoBean userinfoBean);

    void setOtherPrice(String aud_price, String unitOfVideo);

    void showRevokeMessage(TIMMessageLocator locator);

    void showDraft(TIMMessageDraft draft);

    /** Toast*/
    void showToast(String text);
    void sendLookText(String chatId);
    /** 开始视频通话*/
    void callVideo();
    /** 录音*/
    void startSendVoice();
    void sending();
    void endSendVoice();
    void cancelSendVoice();
    void sendVideo(String path);

    void showPostCallDialog(int errorCode, String errorDesc);
    void showSendMsgDialog();
    void showDiamondDialog(String unit);
    void showVipDialog();
    void showUnlockLianMaiDialog(String content,String price,String unlock_mode);
    void showUnlockChatDialog(String title,String content,String price);
}
