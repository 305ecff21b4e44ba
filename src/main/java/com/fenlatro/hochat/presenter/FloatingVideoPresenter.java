/*
 * Declares an empty presenter class with no fields or methods.
 */
package com.fenlatro.hochat.presenter;

public class FloatingVideoPresenter {
}
