/*
 * View contract for a matched video call screen. It covers closing the screen, the diamond,
 * payment, gift-request and recommendation dialogs, income updates, the end of the call and its
 * end layout, gift animations, and starting the local video stream.
 */
package com.fenlatro.hochat.view;

import android.os.Bundle;

import com.fenlatro.hochat.ui.base.BaseView;

public interface MateVideoView extends BaseView {
    public void closeActivity();

    public void showAskGiftDiamondDialog();

    public void showPayCallDiamondDialog(String gift_id, String anchor_id);

    public void showRecommendDialog(Bundle bundle);

    public void matching_addincome(String income, String extra);

    public void matchingCallEnd();

    public void showEndVideoLayout();

    public void showGiftFlyMsg(boolean ifBigGift, String userName, String userImgUrl, String giftName, String giftImgUrl, String giftUrl, String giftInterval);

    public void startPushLoaclVideoStream();

    public void showAskGiftDialog(String userImgUrl, String toImgUrl, String gift_id, String gift_image, String gift_image_url, String gift_price, String asked_num, String vip_free_num);
}
