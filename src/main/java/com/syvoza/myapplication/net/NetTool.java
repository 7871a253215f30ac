/*
 * Builds POST requests for a set of backend endpoints. Each static method joins the base address
 * in http with a fixed path, fills an OkHttp form body (a multipart body for the upload), and
 * passes it with the caller's NetworkCallBack to one of three HttpUtil senders. No method returns
 * a value, so results reach the caller only through that callback. The seven methods from
 * sendUserLoginRequest through sendNearbyRidersAndWeather use sendPostOkHttpRequest, sendVersion
 * uses sendPostOkHttpRequestWith5Seconds, and all the rest use sendHeaderPostOkHttpRequest.
 * Methods acting for the signed-in user read UserInfo.currentId() or currentPhone() while building
 * the body, and password-type arguments pass through Util.MD5 before being added.
 */
package com.syvoza.myapplication.net;

import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.Order;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.utils.HttpUtil;
import com.syvoza.myapplication.utils.Util;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class NetTool {

    /**
     * Base address put in front of every path below. It is public, static and not final, and each
     * method reads it when it builds its URL, so reassigning it changes only requests built
     * afterwards. Every path starts with a slash, so a trailing slash here would produce a double
     * slash in each URL.
     */
    public static String http = "https://server.example";

    /**
     * Sends the phone as given and the password only after Util.MD5. sendRegister and
     * sendForgetPassword apply the same step, so changing the encoding in one but not the others
     * would send differently encoded passwords for the same account.
     */
    public static void sendUserLoginRequest(String phone, String password, NetworkCallBack networkCallBack) {
        String url = http + "/user/login";
        // FormBody.Builder.add throws a NullPointerException for a null name or value, so a null
        // argument fails here before anything is sent. The same holds for every form built in this
        // class.
        RequestBody body = new FormBody.Builder()
                .add("phone", phone)
                .add("password", Util.MD5(password))
                .build();
        HttpUtil.sendPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Only the phone number is sent. The code the user later enters is posted under the field name
     * validations by sendCheckValidation or sendValidationLogin.
     */
    public static void sendGetValidation(String phone, NetworkCallBack networkCallBack) {
        String url = http + "/addUser/code";
        RequestBody body = new FormBody.Builder()
                .add("phone", phone)
                .build();
        HttpUtil.sendPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * The code is sent as typed, with no Util.MD5 step, unlike the password methods.
     */
    public static void sendValidationLogin(String phone, String validations, NetworkCallBack networkCallBack) {
        String url = http + "/user/verificationLogin";
        RequestBody body = new FormBody.Builder()
                .add("phone", phone)
                .add("validations", validations)
                .build();
        HttpUtil.sendPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Builds exactly the same body as sendValidationLogin; only the endpoint path differs.
     */
    public static void sendCheckValidation(String phone, String validations, NetworkCallBack networkCallBack) {
        String url = http + "/addUser/validation";
        RequestBody body = new FormBody.Builder()
                .add("phone", phone)
                .add("validations", validations)
                .build();
        HttpUtil.sendPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * The body holds only the phone and the hashed new password; no verification code is part of
     * this request.
     */
    public static void sendForgetPassword(String phone, String password, NetworkCallBack networkCallBack) {
        String url = http + "/user/forgotPass";
        RequestBody body = new FormBody.Builder()
                .add("phone", phone)
                .add("password", Util.MD5(password))
                .build();
        HttpUtil.sendPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * The body is identical to sendUserLoginRequest's; only the path differs between creating the
     * account and signing in.
     */
    public static void sendRegister(String phone, String password, NetworkCallBack networkCallBack) {
        String url = http + "/user/addUser";
        RequestBody body = new FormBody.Builder()
                .add("phone", phone)
                .add("password", Util.MD5(password))
                .build();
        HttpUtil.sendPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Coordinates are forwarded as the caller's strings, so the caller decides their format and
     * precision. No UserInfo field is read here.
     */
    public static void sendNearbyRidersAndWeather(String longitude, String latitude, NetworkCallBack networkCallBack) {
        String url = http + "/theUser/selectNearby";
        RequestBody body = new FormBody.Builder()
                .add("longitude", longitude)
                .add("latitude", latitude)
                .build();
        HttpUtil.sendPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * customerid is read from UserInfo.currentId() when the body is built, so it reflects whatever
     * UserInfo holds at that moment. The same applies to every currentId() and currentPhone() call
     * below.
     */
    public static void sendMessageCount(NetworkCallBack networkCallBack) {
        String url = http + "/systemMassage/number";
        RequestBody body = new FormBody.Builder()
                .add("customerid", UserInfo.currentId())
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Posts an empty form, so no user field is part of this request.
     */
    public static void sendSystemMessage(NetworkCallBack networkCallBack) {
        String url = http + "/systemMassage/findAll";
        RequestBody body = new FormBody.Builder()
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Sends the same customerid body as sendMessageCount, posted to the per-user message path.
     */
    public static void sendPersonalMessage(NetworkCallBack networkCallBack) {
        String url = http + "/systemMassage/userIDFind";
        RequestBody body = new FormBody.Builder()
                .add("customerid", UserInfo.currentId())
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Keys the profile lookup on the phone number, whereas the sendChange methods below key their
     * updates on the id.
     */
    public static void sendUserPersonalMeans(NetworkCallBack networkCallBack) {
        String url = http + "/theUser/theUserSelect";
        RequestBody body = new FormBody.Builder()
                .add("phone", UserInfo.currentPhone())
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Wraps the file in a multipart form with one part named file. The part uses file.getName() as
     * its filename and image/jpeg as its content type, whatever the file actually holds. OkHttp
     * reads the file's bytes only when it writes the body, so the file must still exist when the
     * request is sent.
     */
    public static void sendUploadFile(File file, NetworkCallBack networkCallBack) {
        String url = http + "/upload/upload";
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, requestBody, networkCallBack);
    }

    /**
     * Each sendChange method posts to the same /theUser/userUpdate path with the user id plus
     * exactly one profile field, here headimgurl. Changing two fields therefore takes two
     * requests, each with its own callback.
     */
    public static void sendChangeHeadImageUrl(String headImageUrl, NetworkCallBack networkCallBack) {
        String url = http + "/theUser/userUpdate";
        RequestBody body = new FormBody.Builder()
                .add("id", UserInfo.currentId())
                .add("headimgurl", headImageUrl)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Sends only the nickname field beside id.
     */
    public static void sendChangeNickName(String nickName, NetworkCallBack networkCallBack) {
        String url = http + "/theUser/userUpdate";
        RequestBody body = new FormBody.Builder()
                .add("id", UserInfo.currentId())
                .add("nickname", nickName)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Sends only the realname field beside id.
     */
    public static void sendChangeRealName(String realName, NetworkCallBack networkCallBack) {
        String url = http + "/theUser/userUpdate";
        RequestBody body = new FormBody.Builder()
                .add("id", UserInfo.currentId())
                .add("realname", realName)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * The birthday string is forwarded unchanged, so its format is whatever the caller passes.
     */
    public static void sendChangeBirthday(String birthday, NetworkCallBack networkCallBack) {
        String url = http + "/theUser/userUpdate";
        RequestBody body = new FormBody.Builder()
                .add("id", UserInfo.currentId())
                .add("birthday", birthday)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * sex is also a string and reaches the server in whatever encoding the caller uses.
     */
    public static void sendChangeSex(String sex, NetworkCallBack networkCallBack) {
        String url = http + "/theUser/userUpdate";
        RequestBody body = new FormBody.Builder()
                .add("id", UserInfo.currentId())
                .add("sex", sex)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * The id card number goes under the field name cardnum.
     */
    public static void sendChangeIdCard(String idCard, NetworkCallBack networkCallBack) {
        String url = http + "/theUser/userUpdate";
        RequestBody body = new FormBody.Builder()
                .add("id", UserInfo.currentId())
                .add("cardnum", idCard)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Only the user id is sent; no amount is part of this request.
     */
    public static void sendRechargeShowMoney(NetworkCallBack networkCallBack) {
        String url = http + "/price/priceSelect";
        RequestBody body = new FormBody.Builder()
                .add("id", UserInfo.currentId())
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * The double becomes text through String.valueOf: 50 becomes "50.0" and 12.5 becomes "12.5".
     * From 10^7 upward the text switches to exponent form, such as "1.0E7".
     */
    public static void sendRechargeCustomMoney(double money, NetworkCallBack networkCallBack) {
        String url = http + "/price/custom_money";
        RequestBody body = new FormBody.Builder()
                .add("id", UserInfo.currentId())
                .add("money", String.valueOf(money))
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Unlike the custom amount, the provider recharges take an int, so String.valueOf(50) sends
     * "50" with no decimal part.
     */
    public static void sendRechargeWeixin(int money, NetworkCallBack networkCallBack) {
        String url = http + "/webapi/wsPay/wxTopUp";
        RequestBody body = new FormBody.Builder()
                .add("id", UserInfo.currentId())
                .add("money", String.valueOf(money))
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Uses the same id and money fields as sendRechargeWeixin; only the provider path differs.
     */
    public static void sendRechargeZhifubao(int money, NetworkCallBack networkCallBack) {
        String url = http + "/webapi/alPay/aliTopUp";
        RequestBody body = new FormBody.Builder()
                .add("id", UserInfo.currentId())
                .add("money", String.valueOf(money))
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Sets the payment password keyed by user id, passed through Util.MD5 like the login password.
     */
    public static void sendPayPassword(String pass, NetworkCallBack networkCallBack) {
        String url = http + "/orderDemo/updatePay";
        RequestBody body = new FormBody.Builder()
                .add("id", UserInfo.currentId())
                .add("payPassword", Util.MD5(pass))
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Opening and closing the no-password payment mode send the same phone and hashed pay
     * password. Only the path differs, so the request body alone does not say which one is
     * intended.
     */
    public static void sendOpenNonSecretPayment(String pass, NetworkCallBack networkCallBack) {
        String url = http + "/theUser/openClose";
        RequestBody body = new FormBody.Builder()
                .add("phone", UserInfo.currentPhone())
                .add("payPassword", Util.MD5(pass))
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Builds the same body as sendOpenNonSecretPayment, posted to the closing path.
     */
    public static void sendCloseNonSecretPayment(String pass, NetworkCallBack networkCallBack) {
        String url = http + "/theUser/closePayState";
        RequestBody body = new FormBody.Builder()
                .add("phone", UserInfo.currentPhone())
                .add("payPassword", Util.MD5(pass))
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    public static void sendInviteQrcode(NetworkCallBack networkCallBack) {
        String url = http + "/invite/qrcodeSelect";
        RequestBody body = new FormBody.Builder()
                .add("phone", UserInfo.currentPhone())
                .add("id", UserInfo.currentId())
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * The current user's id is sent under the field name recommend rather than id.
     */
    public static void sendInviteRecord(NetworkCallBack networkCallBack) {
        String url = http + "/invite/initeGet";
        RequestBody body = new FormBody.Builder()
                .add("recommend", UserInfo.currentId())
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * cusid carries UserInfo.currentPhone() here, sent together with the id.
     */
    public static void sendAssociator(NetworkCallBack networkCallBack) {
        String url = http + "/clientrecord/upgrade";
        RequestBody body = new FormBody.Builder()
                .add("cusid", UserInfo.currentPhone())
                .add("id", UserInfo.currentId())
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Lists coupons by customer id. sendOrderCoupon instead calls the singular couponSelect path,
     * keyed by an order id.
     */
    public static void sendCoupon(NetworkCallBack networkCallBack) {
        String url = http + "/orderAll/couponSelects";
        RequestBody body = new FormBody.Builder()
                .add("customerid", UserInfo.currentId())
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    public static void sendBalance(NetworkCallBack networkCallBack) {
        String url = http + "/order/detail_balance";
        RequestBody body = new FormBody.Builder()
                .add("id", UserInfo.currentId())
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * months is forwarded as the caller's text, and cusid holds the user id.
     */
    public static void sendIncomeExpensesRecord(String months, NetworkCallBack networkCallBack) {
        String url = http + "/order/months_record";
        RequestBody body = new FormBody.Builder()
                .add("cusid", UserInfo.currentId())
                .add("months", months)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    public static void sendDistributionRet(NetworkCallBack networkCallBack) {
        String url = http + "/orderDemo/distribution";
        RequestBody body = new FormBody.Builder()
                .add("customerid", UserInfo.currentId())
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * The receive and deliver address histories send the same customerid body; only the path
     * selects which list comes back.
     */
    public static void sendReceiptListOfHistoricalAddress(NetworkCallBack networkCallBack) {
        String url = http + "/collect/collectSele";
        RequestBody body = new FormBody.Builder()
                .add("customerid", UserInfo.currentId())
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    public static void sendDeliverListOfHistoricalAddress(NetworkCallBack networkCallBack) {
        String url = http + "/collect/delivery";
        RequestBody body = new FormBody.Builder()
                .add("customerid", UserInfo.currentId())
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Copies every Order getter into the form under the server's field names and fixes status to
     * Constant.ORDER_TO_PAY. Each getter must return non-null, because FormBody.Builder.add
     * rejects null values.
     */
    public static void sendRequestGoToOrder(Order model, NetworkCallBack networkCallBack) {
        String url = http + "/order/addOrder";
        RequestBody body = new FormBody.Builder()
                .add("customerid", UserInfo.currentId())
                .add("items", model.getItems())
                .add("sendmoblie", model.getSendmoblie())
                .add("sendrealname", model.getSendrealname())
                .add("addlat", model.getAddlat())
                .add("addlng", model.getAddlng())
                .add("address", model.getAddress())
                .add("senddetail", model.getSenddetail())
                .add("recivemoblie", model.getRecivemoblie())
                .add("reciverealname", model.getReciverealname())
                .add("recivelat", model.getRecivelat())
                .add("recivelng", model.getRecivelng())
                .add("reciveaddress", model.getReciveaddress())
                .add("recivedetail", model.getRecivedetail())
                .add("tools", model.getTools())
                .add("goodweight", model.getGoodweight())
                .add("bountymoney", model.getBountymoney())
                .add("message", model.getMessage())
                .add("status", Constant.ORDER_TO_PAY)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Builds the same form as sendRequestGoToOrder, adds the user's phone, and sets status to
     * Constant.ORDER_TO_TAKE instead of ORDER_TO_PAY. A field added to one of these two order
     * methods needs adding to the other as well.
     */
    public static void sendRequestCashOnDelivery(Order model, NetworkCallBack networkCallBack) {
        String url = http + "/order/orderToPay";
        RequestBody body = new FormBody.Builder()
                .add("customerid", UserInfo.currentId())
                .add("phone", UserInfo.currentPhone())
                .add("items", model.getItems())
                .add("sendmoblie", model.getSendmoblie())
                .add("sendrealname", model.getSendrealname())
                .add("addlat", model.getAddlat())
                .add("addlng", model.getAddlng())
                .add("address", model.getAddress())
                .add("senddetail", model.getSenddetail())
                .add("recivemoblie", model.getRecivemoblie())
                .add("reciverealname", model.getReciverealname())
                .add("recivelat", model.getRecivelat())
                .add("recivelng", model.getRecivelng())
                .add("reciveaddress", model.getReciveaddress())
                .add("recivedetail", model.getRecivedetail())
                .add("tools", model.getTools())
                .add("goodweight", model.getGoodweight())
                .add("bountymoney", model.getBountymoney())
                .add("message", model.getMessage())
                .add("status", Constant.ORDER_TO_TAKE)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * page is sent as decimal text, e.g. 2 becomes "2". pageSize always comes from
     * Constant.ORDER_PAGE_SIZE, so callers can move between pages but cannot change their size.
     */
    public static void sendOrder(String status, int page, NetworkCallBack networkCallBack) {
        String url = http + "/orderDemo/orderClassSele";
        RequestBody body = new FormBody.Builder()
                .add("customerid", UserInfo.currentId())
                .add("status", status)
                .add("page", String.valueOf(page))
                .add("pageSize", String.valueOf(Constant.ORDER_PAGE_SIZE))
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Fetches one order by its id; no user field is sent.
     */
    public static void sendOrderDetail(String id, NetworkCallBack networkCallBack) {
        String url = http + "/orderDemo/orderClassFind";
        RequestBody body = new FormBody.Builder()
                .add("id", id)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * The cancel reason is sent under the field name text.
     */
    public static void sendCancelOrder(String orderId, String reason, NetworkCallBack networkCallBack) {
        String url = http + "/order/cancelOrder";
        RequestBody body = new FormBody.Builder()
                .add("orderid", orderId)
                .add("text", reason)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Posts the platform and rider ratings for one order in a single request, with type always "1"
     * and userid taken from UserInfo. anonymous and platformevaluate are plain strings, so their
     * encoding is set by the caller.
     */
    public static void sendOrderComment(
            String orderId, String platformComment, String platformExplain,
            String riderComment, String riderExplain,
            String anonymous, String platformevaluate,
            NetworkCallBack networkCallBack) {
        String url = http + "/orderDemo/userComments";
        RequestBody body = new FormBody.Builder()
                .add("userid", UserInfo.currentId())
                .add("orderid", orderId)
                .add("platformComment", platformComment)
                .add("platformExplain", platformExplain)
                .add("anonymous", anonymous)
                .add("platformevaluate", platformevaluate)
                .add("type", "1")
                .add("riderComment", riderComment)
                .add("riderExplain", riderExplain)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * The order id goes under the field name id.
     */
    public static void sendOrderBack(String orderId, NetworkCallBack networkCallBack) {
        String url = http + "/order/returnOrder";
        RequestBody body = new FormBody.Builder()
                .add("id", orderId)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    public static void sendOrderCoupon(String orderId, NetworkCallBack networkCallBack) {
        String url = http + "/orderAll/couponSelect";
        RequestBody body = new FormBody.Builder()
                .add("id", orderId)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * couponId is an int sent as decimal text under preferentialid, so 7 becomes "7".
     */
    public static void sendUseCoupon(String orderId, int couponId, NetworkCallBack networkCallBack) {
        String url = http + "/balancePay/preferential";
        RequestBody body = new FormBody.Builder()
                .add("id", orderId)
                .add("preferentialid", String.valueOf(couponId))
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Pays from the account balance without a password. sendOrderPayAccountBalanceWithPass sends
     * the same phone and id plus the hashed pay password to a separate path.
     */
    public static void sendOrderPayAccountBalance(String orderId, NetworkCallBack networkCallBack) {
        String url = http + "/balancePay/balancePay";
        RequestBody body = new FormBody.Builder()
                .add("phone", UserInfo.currentPhone())
                .add("id", orderId)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    public static void sendOrderPayAccountBalanceWithPass(String orderId, String pass, NetworkCallBack networkCallBack) {
        String url = http + "/balancePay/passBalancePay";
        RequestBody body = new FormBody.Builder()
                .add("phone", UserInfo.currentPhone())
                .add("id", orderId)
                .add("payPassword", Util.MD5(pass))
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Only the order id is sent; the amount is not part of the request.
     */
    public static void sendOrderPayZhifubao(String orderId, NetworkCallBack networkCallBack) {
        String url = http + "/webapi/alPay/pay";
        RequestBody body = new FormBody.Builder()
                .add("id", orderId)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Sends the same single-field body as sendOrderPayZhifubao, on the Weixin path.
     */
    public static void sendOrderPayWeixin(String orderId, NetworkCallBack networkCallBack) {
        String url = http + "/webapi/wsPay/wxPay";
        RequestBody body = new FormBody.Builder()
                .add("id", orderId)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Tips from the balance: the user id goes as id, the order id as ids, and the amount as
     * exceptional. The provider tip methods below use money and ordid instead and take the amount
     * as their first parameter.
     */
    public static void sendTipPayAccountBalance(String orderId, int tipMoney, NetworkCallBack networkCallBack) {
        String url = http + "/balancePay/userMoney";
        RequestBody body = new FormBody.Builder()
                .add("id", UserInfo.currentId())
                .add("ids", orderId)
                .add("exceptional", String.valueOf(tipMoney))
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Sends the same three fields plus the hashed pay password, posted to userMoneys.
     */
    public static void sendTipPayAccountBalanceWithPass(String orderId, int tipMoney, String pass, NetworkCallBack networkCallBack) {
        String url = http + "/balancePay/userMoneys";
        RequestBody body = new FormBody.Builder()
                .add("id", UserInfo.currentId())
                .add("ids", orderId)
                .add("exceptional", String.valueOf(tipMoney))
                .add("payPassword", Util.MD5(pass))
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Takes the tip amount before the order id, the reverse of the balance tip methods. Because
     * one argument is an int and the other a String, swapping them does not compile.
     */
    public static void sendTipPayZhifubao(int tipMoney, String orderId, NetworkCallBack networkCallBack) {
        String url = http + "/webapi/alPay/userMoney";
        RequestBody body = new FormBody.Builder()
                .add("id", UserInfo.currentId())
                .add("money", String.valueOf(tipMoney))
                .add("ordid", orderId)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Builds the same body as sendTipPayZhifubao; only the provider path differs.
     */
    public static void sendTipPayWeixin(int tipMoney, String orderId, NetworkCallBack networkCallBack) {
        String url = http + "/webapi/wsPay/userMoney";
        RequestBody body = new FormBody.Builder()
                .add("id", UserInfo.currentId())
                .add("money", String.valueOf(tipMoney))
                .add("ordid", orderId)
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Sends only the phone; sendSignIn below builds the identical body, and only the path differs
     * between them.
     */
    public static void sendCheckSignIn(NetworkCallBack networkCallBack) {
        String url = http + "/theUser/falseSign";
        RequestBody body = new FormBody.Builder()
                .add("phone", UserInfo.currentPhone())
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    public static void sendSignIn(NetworkCallBack networkCallBack) {
        String url = http + "/theUser/sign";
        RequestBody body = new FormBody.Builder()
                .add("phone", UserInfo.currentPhone())
                .build();
        HttpUtil.sendHeaderPostOkHttpRequest(url, body, networkCallBack);
    }

    /**
     * Posts an empty form, reads no UserInfo field, and is the only method here that uses
     * sendPostOkHttpRequestWith5Seconds.
     */
    public static void sendVersion(NetworkCallBack networkCallBack) {
        String url = http + "/systemMassage/edition";
        RequestBody body = new FormBody.Builder()
                .build();
        HttpUtil.sendPostOkHttpRequestWith5Seconds(url, body, networkCallBack);
    }

}
