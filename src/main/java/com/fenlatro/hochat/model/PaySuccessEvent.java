/*
 * Empty event type; its class alone carries meaning, with no payload.
 */
package com.fenlatro.hochat.model;

public class PaySuccessEvent {

    public PaySuccessEvent() {
    }
}
