/*
 * RxJava map step that unwraps a pay response: it returns the result when the code is "1" and
 * otherwise throws ResultException with the response's code and message.
 */
package com.fenlatro.hochat.util.pay.base;

import io.reactivex.functions.Function;

public class BaseMapFunction<T> implements Function<BasePayBean<T>, T> {
    @Override
    public T apply(BasePayBean<T> tBaseBean) throws Exception {
        if (tBaseBean == null || !"1".equals(tBaseBean.getCode())) {
            throw new ResultException(tBaseBean.getCode(), tBaseBean.getMsg());
        }
        return tBaseBean.getResult();
    }
}
