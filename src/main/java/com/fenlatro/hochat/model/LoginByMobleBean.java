package com.fenlatro.hochat.model;

/** The answer of /api/loginByMobile.ashx: the same user fields as the other logins. */
public class LoginByMobleBean extends LoginBean {
}
