/*
 * Keeps the callback that a subclass's request reports to, so subclasses can hand it to their
 * observers.
 */
package com.fenlatro.hochat.util.pay.base;

import com.fenlatro.hochat.util.pay.model.NetCallBack;

public class BaseModel<T> {
    public NetCallBack<T> callBack;

    public BaseModel(NetCallBack<T> callBack) {
        this.callBack = callBack;
    }
}
