/*
 * Stores the user's chosen language as an integer in its own preferences file, and works out a
 * language code for the app. getInstance lazily builds one shared object using double-checked
 * locking on the volatile field. getLanguageDM is static and reads the separate SPUtils store
 * instead.
 */
package com.fenlatro.hochat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtil {

    private final String SP_NAME = "language_setting";
    private final SharedPreferences mSharedPreferences;
    private final String TAG_LANGUAGE = "language_select";
    private final String TAG_SYSTEM_LANGUAGE = "system_language";

    private static volatile LanguageUtil instance;

    private Locale systemCurrentLocal = Locale.ENGLISH;

    public LanguageUtil(Context mContext) {
        mSharedPreferences = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 持久化存放用户选择的语言
     *
     * @param language
     */
    public void saveLanguage(int language) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putInt(TAG_LANGUAGE, language);
        edit.commit();
    }

    public int getSelectLanguage() {
        // Returns 0 when nothing has been saved yet.
        return mSharedPreferences.getInt(TAG_LANGUAGE, 0);
    }

    /**
     * Returns the stored Constant.Language string when it is not empty. Otherwise it returns the
     * device language if that is ar, fr or hi, and "en" for anything else; for example, a device
     * set to de gives "en".
     */
    public static String getLanguageDM() {
        String SelectLanguage = (String) SPUtils.get(Constant.Language, "");
        if (TextUtils.isEmpty(SelectLanguage)) {
            String language = Locale.getDefault().getLanguage();
            if ("ar".equals(language) || "fr".equals(language) || "hi".equals(language)) {
                return language;
            } else {
                return "en";
            }
        } else {
            return SelectLanguage;
        }
    }

    public Locale getSystemCurrentLocal() {
        return systemCurrentLocal;
    }

    public void setSystemCurrentLocal(Locale systemCurrentLocal) {
        this.systemCurrentLocal = systemCurrentLocal;
    }

    /**
     * 单例创建LanguageUtil调用的初始化方法
     *
     * @param context
     * @return
     */
    public static LanguageUtil getInstance(Context context) {
        // Only the context from the first call is used, and any context passed later is ignored.
        if (instance == null) {
            synchronized (LanguageUtil.class) {
                if (instance == null) {
                    instance = new LanguageUtil(context);
                }
            }
        }
        return instance;
    }
}
