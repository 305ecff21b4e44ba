/*
 * View contract that receives the list of conversations to show.
 */
package com.fenlatro.hochat.view;

import com.tencent.imsdk.TIMConversation;
import com.fenlatro.hochat.ui.base.BaseView;

import java.util.List;

public interface ConversationView extends BaseView {
    public void initView(List<TIMConversation> messages);
}
