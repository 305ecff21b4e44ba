/*
 * Wraps one int count, set in the constructor and never changed.
 */
package com.fenlatro.hochat.model;

public class GiftNum {
    private int num;

    public GiftNum(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
