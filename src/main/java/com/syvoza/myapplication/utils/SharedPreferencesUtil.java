/*
 * Wraps the application's default SharedPreferences in static getters and setters. The preferences
 * object is fetched once, from Config's application context, when the class is first used. Every
 * setter goes through a private add*Value helper that commits with apply, and every getter returns
 * a fixed default when the key is absent: "" for strings, 0 for ints, false for booleans. User
 * info is kept as one JSON string under KEY_USER, which the attribute getter and setter parse and
 * rewrite. Doubles are stored as strings and parsed back.
 */
package com.syvoza.myapplication.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syvoza.myapplication.config.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharePreferences管理类
 */
public final class SharedPreferencesUtil {

    private static final SharedPreferences PREFERENCES = PreferenceManager.getDefaultSharedPreferences
            (Config.getInstance().getApplicationContext());

    /**
     * 获取程序的SharePreferences
     *
     * @return SharedPreferences
     */
    private static SharedPreferences getAppPreference() {
        return PREFERENCES;
    }

    /**
     * 清空程序SharedPreferences
     */
    public static void clearPreferences() {
        // This removes every key, including the stored user JSON, location and payment values.
        SharedPreferences.Editor editor = getAppPreference().edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 保存字符串
     *
     * @param key   键
     * @param value 字符串
     */
    private static void addStringValue(String key, String value) {
        SharedPreferences.Editor editor = getAppPreference().edit();
        editor.putString(key, value);
        // apply updates the in-memory copy at once and writes to disk later, so a getter called
        // right after sees the new value.
        editor.apply();
    }

    /**
     * 获取字符串
     *
     * @param key 对应的key
     * @return 字符串
     */
    private static String getStringValue(String key) {
        // Because the default is "", a missing key cannot be told apart from a stored empty
        // string.
        return getAppPreference().getString(key, "");
    }

    private static final String KEY_USER = "key_user";

    /**
     * 保存用户信息
     *
     * @param userInfo 用户信息
     */
    public static void saveUserInfo(String userInfo) {
        addStringValue(KEY_USER, userInfo);
    }

    /**
     * 获取当前用户的信息
     */
    public static String getCurrentUserInfo(String attribute) {
        String value = getStringValue(KEY_USER);
        String userInfo = "";
        try {
            // If no user JSON was ever saved, parsing "" throws JSONException. That case, like a
            // missing attribute, returns "".
            JSONObject jsonObject = new JSONObject(value);
            userInfo = jsonObject.getString(attribute);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * 设置当前用户的信息
     */
    public static void setCurrentUserInfo(String attribute, String info) {
        // The user JSON must already exist: with nothing saved, parsing fails and nothing is
        // written, so saveUserInfo has to come first.
        String value = getStringValue(KEY_USER);
        try {
            JSONObject jsonObject = new JSONObject(value);
            jsonObject.put(attribute, info);
            // The whole JSON object is written back as one string, replacing the previous user
            // record.
            addStringValue(KEY_USER, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static final String KEY_PAY_MONEY = "key_recharge_money";

    public static void setPayMoney(String money) {
        addStringValue(KEY_PAY_MONEY, money);
    }

    public static String getPayMoney() {
        return getStringValue(KEY_PAY_MONEY);
    }

    private static final String KEY_ID = "key_id";

    public static void setId(String id) {
        addStringValue(KEY_ID, id);
    }

    public static String getId() {
        return getStringValue(KEY_ID);
    }

    private static final String KEY_ORDER_ID = "key_order_id";

    public static void setOrderId(String id) {
        addStringValue(KEY_ORDER_ID, id);
    }

    public static String getOrderId() {
        return getStringValue(KEY_ORDER_ID);
    }

    /**
     * 保存int类型的数据
     *
     * @param key   对应的Key
     * @param value 保存的int类型数据
     */
    private static void addIntValue(String key, int value) {
        SharedPreferences.Editor editor = getAppPreference().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 获取int类型的数据
     *
     * @param key 对应的key
     * @return 返回保存的整型数据
     */
    private static int getIntValue(String key) {
        // 0 is returned for a pay way that was never set, so callers cannot distinguish an unset
        // value from a stored 0.
        return getAppPreference().getInt(key, 0);
    }

    /**
     * 支付类型
     */
    private static final String KEY_PAY_WAY = "key_pay";

    public static void setPayWay(int payMode) {
        addIntValue(KEY_PAY_WAY, payMode);
    }

    public static int getPayWay() {
        return getIntValue(KEY_PAY_WAY);
    }

    /**
     * 保存boolean类型的数据
     *
     * @param key   对应的key
     * @param value 类型为boolean类型的数据
     */
    private static void addBooleanValue(String key, boolean value) {
        SharedPreferences.Editor editor = getAppPreference().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * 获取boolean类型的数据
     *
     * @param key 对应的key
     * @return 返回boolean类型的数据
     */
    private static boolean getBooleanValue(String key) {
        // false is returned for any key that was never written.
        return getAppPreference().getBoolean(key, false);
    }

    private static final String KEY_LATITUDE = "key_latitude";

    public static void setLat(double lat) {
        // SharedPreferences has no double type, so the value is stored as text. For example, 31.23
        // is stored as "31.23".
        addStringValue(KEY_LATITUDE, String.valueOf(lat));
    }

    public static double getLat() {
        String doubleStr = getStringValue(KEY_LATITUDE);
        double doubleVal = 0.0;
        try {
            // An unset key yields "", which makes parseDouble throw, so the result is 0.0. A
            // return of 0.0 therefore means either unset or a genuine zero.
            doubleVal = Double.parseDouble(doubleStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return doubleVal;
    }

    private static final String KEY_LONGITUDE = "key_longitude";

    public static void setLong(double lon) {
        // Stored as text like the latitude, for the same reason.
        addStringValue(KEY_LONGITUDE, String.valueOf(lon));
    }

    public static double getLong() {
        String doubleStr = getStringValue(KEY_LONGITUDE);
        double doubleVal = 0.0;
        try {
            // As with getLat, an absent value parses as a failure and 0.0 is returned.
            doubleVal = Double.parseDouble(doubleStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return doubleVal;
    }
}
