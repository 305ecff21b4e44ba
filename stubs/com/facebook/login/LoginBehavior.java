// Stand-in for the Facebook Android SDK (com.facebook.login.LoginBehavior); not the real library.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    NATIVE_ONLY,
    WEB_ONLY
}
