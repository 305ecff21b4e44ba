/*
 * Event type with no fields or methods; only its class identifies it.
 */
package com.fenlatro.hochat.model;

public class EndmateEvent {
}
