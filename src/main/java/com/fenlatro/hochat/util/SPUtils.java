/*
 * Wraps one app-wide SharedPreferences file in static helpers that choose the typed setter or
 * getter from the runtime class of the value or default. Every write goes through
 * SharedPreferencesCompat.apply, which commits synchronously, so the change is stored when put,
 * remove or clear returns. sp is opened during class initialisation, so MyApplication's context
 * must be available before first use.
 */
package com.fenlatro.hochat.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlatro.hochat.MyApplication;

import java.lang.reflect.Method;
import java.util.Map;

public class SPUtils {

    public static final String FILE_NAME = "uking_sp_data";


    public static final SharedPreferences sp = MyApplication.getContext()
            .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);


    /**
     * 写入基本类型数据
     */
    public static String put(String key, Object object) {

        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as its toString text, so a Double 1.5 becomes "1.5". A null
            // object throws NullPointerException here.
            editor.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(editor);
        return key;
    }

    /**
     * 读取基本类型数据
     */
    public static Object get(String key, Object defaultObject) {
        // The default's class picks the getter, so the default must be a non-null String, Integer,
        // Boolean, Float or Long; anything else, including null, returns null. A value stored
        // under a different type makes the getter throw ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    /**
     * 移除某个key'值对应的值
     */
    public static void remove(String key) {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除sp里面所有数据
     */
    public static void clear() {
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     */
    public static boolean contains(Context context, String key) {
        // Opens the same file by name through the given context instead of using sp.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll() {
        return sp.getAll();
    }

    /**
     *  写入数据   创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once when the class loads, and null if Editor has no apply method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         *
         * @return
         */
        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }


        /**
         *  使用commit同步写入
         *
         * @param editor
         */
        public static void apply(SharedPreferences.Editor editor) {
            // commit blocks until the write finishes, and its boolean result is not returned to
            // callers.
            editor.commit();
        }
    }
}
