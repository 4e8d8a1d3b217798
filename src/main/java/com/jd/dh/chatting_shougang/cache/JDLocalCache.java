package com.jd.dh.chatting_shougang.cache;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * kv存储
 *
 */

public class JDLocalCache {

    /**
     * Wrapper over one private SharedPreferences file. Reads return the default instead of
     * throwing when the stored type does not match.
     */
    private SharedPreferences cachePreference;

    public JDLocalCache(@NonNull Context context, @NonNull String fileName) {
        cachePreference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * {@link SharedPreferences#getString(String, String)}
     *
     * @param key          key不能为空
     * @param defaultValue defaultValue 可以为空
     * @return 本地key对应的value值，失败则返回默认值
     */
    @Nullable
    public String getString(@NonNull String key, @Nullable String defaultValue) {
        String result = defaultValue;
        try {
            // A missing key also yields defaultValue, so callers cannot tell "absent" from "wrong
            // type".
            result = cachePreference.getString(key, result);
        } catch (ClassCastException e) {
            //防止旧版本中将字符串类型存储成其余基础类型，此时直接进行强转类型异常，直接返回默认值
            e.printStackTrace();
        }
        return result;
    }

    /**
     * {@link SharedPreferences#getInt(String, int)}
     *
     * @param key          key不能为空
     * @param defaultValue defaultValue
     * @return 本地key对应的value值，失败则返回默认值
     */
    public int getInt(@NonNull String key, int defaultValue) {
        int result = defaultValue;
        try {
            result = cachePreference.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            //防止旧版本中将Int类型存储成其余基础类型，此时直接进行强转类型异常，直接返回默认值
            e.printStackTrace();
        }
        return result;
    }


    /**
     * {@link SharedPreferences#getBoolean(String, boolean)}
     *
     * @param key          key不能为空
     * @param defaultValue defaultValue
     * @return 本地key对应的value值，失败则返回默认值
     */
    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            result = cachePreference.getBoolean(key, result);
        } catch (ClassCastException e) {
            //防止旧版本中将boolean类型存储成其余基础类型，此时直接进行强转类型异常，直接返回默认值
            e.printStackTrace();
        }
        return result;
    }

    /**
     * {@link SharedPreferences.Editor#putBoolean(String,boolean)}
     *
     * @param key   key不能为空
     * @param value value
     * @return 返回修改过的对象
     */
    public JDLocalCache putBoolean(@NonNull String key, boolean value) {
        SharedPreferences.Editor editor = cachePreference.edit();
        if (editor != null) {
            editor.putBoolean(key, value);
            // apply() writes to disk in the background. Reads made right after it already see the
            // new value in memory.
            editor.apply();
        }
        return this;
    }


    /**
     * {@link SharedPreferences.Editor#putString(String,String)}
     *
     * @param key   key不能为空
     * @param value value 可以为空
     * @return 返回修改过的对象
     */
    public JDLocalCache putString(@NonNull String key, String value) {
        // A null value removes the key, as SharedPreferences.Editor treats putString with null.
        SharedPreferences.Editor editor = cachePreference.edit();
        if (editor != null) {
            editor.putString(key, value);
            editor.apply();
        }
        // Returns this so writes can be chained.
        return this;
    }

    /**
     * Removes every key in this preferences file, including ones written elsewhere under the same
     * file name.
     */
    public void clearLocalCache() {
        SharedPreferences.Editor editor = cachePreference.edit();
        if (editor != null) {
            editor.clear();
            editor.apply();
        }
    }
}
