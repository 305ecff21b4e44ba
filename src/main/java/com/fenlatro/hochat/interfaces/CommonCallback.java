/*
 * Callback carrying a typed result, plus a separate hook that takes a video path.
 */
package com.fenlatro.hochat.interfaces;

public interface CommonCallback<T> {
    void callback(T t);

    void callback_Video(String path);
}
