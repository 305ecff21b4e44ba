package com.fenlatro.hochat.model;

/** EventBus event; "ForceOffline" when IM kicked this device off. */
public class EventState {
    private String state;

    public EventState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
