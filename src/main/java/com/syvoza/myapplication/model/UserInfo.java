package com.syvoza.myapplication.model;

import android.text.TextUtils;

import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.utils.SharedPreferencesUtil;

import org.json.JSONObject;

/**
 * Stateless facade over SharedPreferencesUtil. Each getter reads one key of the stored user record
 * on every call.
 */
public class UserInfo {

    public static void saveUserInfo(String userInfo) {
        SharedPreferencesUtil.saveUserInfo(userInfo);
    }

    public static void saveUserInfo(JSONObject userInfo) {
        saveUserInfo(userInfo.toString());
    }

    /**
     * Logged in means the stored token is not "". Calling equals on the result requires
     * getCurrentUserInfo to return a non-null string.
     */
    public static boolean hasLogin() {
        return !SharedPreferencesUtil.getCurrentUserInfo("token").equals("");
    }

    public static void clear() {
        SharedPreferencesUtil.clearPreferences();
    }

    public static String currentToken() {
        return SharedPreferencesUtil.getCurrentUserInfo("token");
    }

    public static String currentPhone() {
        return SharedPreferencesUtil.getCurrentUserInfo("phone");
    }

    public static String currentId() {
        return SharedPreferencesUtil.getCurrentUserInfo("id");
    }

    public static String currentNickName() {
        return SharedPreferencesUtil.getCurrentUserInfo("nickname");
    }

    public static String currentRealName() {
        return SharedPreferencesUtil.getCurrentUserInfo("realname");
    }

    public static String currentIdCard() {
        return SharedPreferencesUtil.getCurrentUserInfo("cardnum");
    }

    public static String currentBirthday() {
        return SharedPreferencesUtil.getCurrentUserInfo("birthday");
    }

    public static String currentSex() {
        return SharedPreferencesUtil.getCurrentUserInfo("sex");
    }

    public static String currentMoney() {
        return SharedPreferencesUtil.getCurrentUserInfo("money");
    }

    public static String currentOverplus() {
        return SharedPreferencesUtil.getCurrentUserInfo("overplus");
    }

    public static String currentRegistered() {
        return SharedPreferencesUtil.getCurrentUserInfo("registered");
    }

    /**
     * Falls back to level 1 when the stored value is not an integer. "3" gives 3, while "" or
     * "abc" gives 1. Integer.parseInt also throws NumberFormatException for null, so a null value
     * likewise gives 1.
     */
    public static int currentLevel() {
        String sLevel = SharedPreferencesUtil.getCurrentUserInfo("level");
        int level = 1;
        try {
            level = Integer.parseInt(sLevel);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return level;
    }

    public static String currentIntagral() {
        return SharedPreferencesUtil.getCurrentUserInfo("integral");
    }

    public static String currentContinuous() {
        return SharedPreferencesUtil.getCurrentUserInfo("continuous");
    }

    public static String currentSign() {
        return SharedPreferencesUtil.getCurrentUserInfo("sign");
    }

    /**
     * Any non-empty stored value counts as set; the value itself is not checked.
     */
    public static boolean isSetPayPassword() {
        String payPass = SharedPreferencesUtil.getCurrentUserInfo("payPassword");
        return !TextUtils.isEmpty(payPass);
    }

    /**
     * The setters below store "1" for open and "2" for closed. Any other value, including empty,
     * reads as closed.
     */
    public static boolean isNonSecretPayment() {
        return SharedPreferencesUtil.getCurrentUserInfo("payState").equals("1");
    }

    public static void setNonSecretPaymentOpen() {
        SharedPreferencesUtil.setCurrentUserInfo("payState", "1");
    }

    public static void setNonSecretPaymentClose() {
        SharedPreferencesUtil.setCurrentUserInfo("payState", "2");
    }

    public static String currentHeadImageUrl() {
        String headImageUrl = SharedPreferencesUtil.getCurrentUserInfo("headimgurl");
        // An empty or null stored path returns "" rather than the bare NetTool.http prefix.
        return TextUtils.isEmpty(headImageUrl) ? "" : NetTool.http + headImageUrl;
    }
}
