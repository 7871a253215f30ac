/*
 * Gives static access to the signed-in user's data, which is held in SharedPreferencesUtil under
 * keys from Constant. A user record is saved whole through saveUserInfo, and the current* methods
 * then read single values back as strings. currentLevel and the boolean checks interpret some of
 * those values, and the two payment setters write the payment-state key. hasLogin decides login
 * only from the stored token, and clear wipes the preferences.
 */
package com.syvoza.myapplication.model;

import android.text.TextUtils;

import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.utils.SharedPreferencesUtil;

import org.json.JSONObject;

public class UserInfo {

    public static void saveUserInfo(String userInfo) {
        SharedPreferencesUtil.saveUserInfo(userInfo);
    }

    /**
     * Serializes the JSON object with toString and reuses the String overload, so both entry
     * points store the same form.
     */
    public static void saveUserInfo(JSONObject userInfo) {
        saveUserInfo(userInfo.toString());
    }

    /**
     * The user counts as logged in when the stored token is anything other than the empty string.
     * The returned value is dereferenced directly, so a null from getCurrentUserInfo would throw
     * NullPointerException here.
     */
    public static boolean hasLogin() {
        return !SharedPreferencesUtil.getCurrentUserInfo(Constant.TOKEN).equals("");
    }

    public static void clear() {
        SharedPreferencesUtil.clearPreferences();
    }

    /**
     * This and the following current* getters each read one stored value by its Constant key and
     * return it as text without conversion.
     */
    public static String currentToken() {
        return SharedPreferencesUtil.getCurrentUserInfo(Constant.TOKEN);
    }

    public static String currentPhone() {
        return SharedPreferencesUtil.getCurrentUserInfo(Constant.PHONE);
    }

    public static String currentId() {
        return SharedPreferencesUtil.getCurrentUserInfo(Constant.ID);
    }

    public static String currentNickName() {
        return SharedPreferencesUtil.getCurrentUserInfo(Constant.NICK_NAME);
    }

    public static String currentRealName() {
        return SharedPreferencesUtil.getCurrentUserInfo(Constant.REAL_NAME);
    }

    public static String currentIdCard() {
        return SharedPreferencesUtil.getCurrentUserInfo(Constant.CARD_NUM);
    }

    public static String currentBirthday() {
        return SharedPreferencesUtil.getCurrentUserInfo(Constant.BIRTHDAY);
    }

    public static String currentSex() {
        return SharedPreferencesUtil.getCurrentUserInfo(Constant.SEX);
    }

    public static String currentMoney() {
        return SharedPreferencesUtil.getCurrentUserInfo(Constant.MONEY);
    }

    public static String currentOverplus() {
        return SharedPreferencesUtil.getCurrentUserInfo(Constant.OVERPLUS);
    }

    public static String currentRegistered() {
        return SharedPreferencesUtil.getCurrentUserInfo(Constant.REGISTERED);
    }

    /**
     * Parses the stored level: a stored "2" gives 2. An empty, null or non-numeric value such as
     * "abc" makes parseInt throw NumberFormatException, the stack trace is printed, and
     * ASSOCIATOR_NORMAL is returned instead.
     */
    public static int currentLevel() {
        String sLevel = SharedPreferencesUtil.getCurrentUserInfo(Constant.LEVEL);
        int level = Constant.ASSOCIATOR_NORMAL;
        try {
            level = Integer.parseInt(sLevel);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return level;
    }

    public static String currentIntagral() {
        return SharedPreferencesUtil.getCurrentUserInfo(Constant.INTEGRAL);
    }

    public static String currentContinuous() {
        return SharedPreferencesUtil.getCurrentUserInfo(Constant.CONTINUOUS);
    }

    public static String currentSign() {
        return SharedPreferencesUtil.getCurrentUserInfo(Constant.SIGN);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as unset, so any other stored value counts as a
     * pay password being set.
     */
    public static boolean isSetPayPassword() {
        String payPass = SharedPreferencesUtil.getCurrentUserInfo(Constant.PAY_PASSWORD);
        return !TextUtils.isEmpty(payPass);
    }

    /**
     * Non-secret payment is on only when PAY_STATE equals NON_SECRET_OPEN exactly. Any other
     * value, including NON_SECRET_CLOSE or "", counts as off.
     */
    public static boolean isNonSecretPayment() {
        return SharedPreferencesUtil.getCurrentUserInfo(Constant.PAY_STATE).equals(Constant.NON_SECRET_OPEN);
    }

    /**
     * Stores NON_SECRET_OPEN, the exact value isNonSecretPayment compares against.
     */
    public static void setNonSecretPaymentOpen() {
        SharedPreferencesUtil.setCurrentUserInfo(Constant.PAY_STATE, Constant.NON_SECRET_OPEN);
    }

    public static void setNonSecretPaymentClose() {
        SharedPreferencesUtil.setCurrentUserInfo(Constant.PAY_STATE, Constant.NON_SECRET_CLOSE);
    }

    /**
     * Joins NetTool.http to the stored path, so a stored "img/a.png" becomes NetTool.http +
     * "img/a.png". A null or empty value returns "" rather than the bare prefix.
     */
    public static String currentHeadImageUrl() {
        String headImageUrl = SharedPreferencesUtil.getCurrentUserInfo(Constant.HEAD_IMAGE_URL);
        return TextUtils.isEmpty(headImageUrl) ? "" : NetTool.http + headImageUrl;
    }
}
