/*
 * Each public method joins the caller's query part with a set of session fields, encrypts the
 * result and returns Base64 text. The variants differ only in which fields they append: id,
 * password, gender and language; id, password and language; the login pair and language; or
 * language alone. Session values come from SPUtils and are empty when missing.
 */
package com.fenlatro.hochat.util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encodes the request string sent as the form field "param": the caller's "k=v&..." plus the
 * session fields, DES/ECB/PKCS5 with the key setting hochat.desKey, then Base64.
 */
public class DESUtrl {

    /**
     * Read once at class load. DESKeySpec uses only the first eight bytes of the UTF-8 key and
     * throws if there are fewer than eight.
     */
    private static final String KEY = System.getProperty("hochat.desKey", "hochat88");

    public static String encryptDES(String plain) throws Exception {
        return encode(join(plain, "userid=" + sp(Constant.u_id) + "&userpwd=" + sp(Constant.u_pwd)
                + "&gender=" + sp(Constant.u_gender) + "&lang=" + LanguageUtil.getLanguageDM()));
    }

    public static String encryptDES_nogender(String plain) throws Exception {
        return encode(join(plain, "userid=" + sp(Constant.u_id) + "&userpwd=" + sp(Constant.u_pwd)
                + "&lang=" + LanguageUtil.getLanguageDM()));
    }

    public static String encryptDES_UData(String plain) throws Exception {
        return encode(join(plain, "userid=" + sp(Constant.LoginId) + "&userpwd=" + sp(Constant.LoginPwd)
                + "&lang=" + LanguageUtil.getLanguageDM()));
    }

    public static String encryptDESWithId(String plain) throws Exception {
        // Gives the same output as defEncryptDES, so no id is added.
        return defEncryptDES(plain);
    }

    public static String defEncryptDES(String plain) throws Exception {
        return encode(join(plain, "lang=" + LanguageUtil.getLanguageDM()));
    }

    private static String sp(String key) {
        // A missing key yields an empty string, so the field is still sent, with no value.
        return (String) SPUtils.get(key, "");
    }

    private static String join(String plain, String session) {
        // Example: plain "a=1" and session "lang=x" give "a=1&lang=x". An empty or null plain
        // gives the session part alone, with no leading &.
        return TextUtils.isEmpty(plain) ? session : plain + "&" + session;
    }

    private static String encode(String plain) throws Exception {
        // A new cipher is made on each call, so concurrent callers share no cipher state.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
