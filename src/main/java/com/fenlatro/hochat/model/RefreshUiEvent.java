/*
 * Field-less event type; instances differ only by identity, not data.
 */
package com.fenlatro.hochat.model;

public class RefreshUiEvent {
    public RefreshUiEvent() {
    }
}
