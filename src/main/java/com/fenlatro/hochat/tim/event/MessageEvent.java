/*
 * Observers run on whatever thread delivers the SDK callback, one call per message, in the order
 * of the batch.
 */
package com.fenlatro.hochat.tim.event;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * 新消息通知：注册一次 TIM 消息监听，把每条新消息转发给观察者
 */
public class MessageEvent extends Observable implements TIMMessageListener {

    /**
     * Double-checked locking in getInstance relies on volatile so that no thread sees instance set
     * before the constructor has registered the listener.
     */
    private static volatile MessageEvent instance;

    private MessageEvent() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public static MessageEvent getInstance() {
        if (instance == null) {
            synchronized (MessageEvent.class) {
                if (instance == null) {
                    instance = new MessageEvent();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage message : list) {
            // notifyObservers does nothing unless the changed flag is set and clears it
            // afterwards. Hence setChanged before every message: a batch of 3 gives 3
            // notifications.
            setChanged();
            notifyObservers(message);
        }
        return false;
    }
}
