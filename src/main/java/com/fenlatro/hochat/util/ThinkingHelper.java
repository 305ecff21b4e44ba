/*
 * Declares a public class with no fields or methods.
 */
package com.fenlatro.hochat.util;

public class ThinkingHelper {

}
