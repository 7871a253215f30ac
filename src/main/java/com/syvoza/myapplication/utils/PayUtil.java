/*
 * Starts payments with two providers. weixinPay copies seven server-supplied fields from a JSON
 * object into a WeChat PayReq and passes it to the WeChat SDK. aliPay runs an AliPayTask with the
 * order string on the shared thread pool.
 */
package com.syvoza.myapplication.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.syvoza.myapplication.ui.base.BaseActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {



    public static void weixinPay(Context context, JSONObject data) throws JSONException {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context,null);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        // Each getString throws JSONException when its key is missing, so sendReq runs only when
        // all seven fields are present.
        String appId = data.getString("appid");
        String noncestr = data.getString("noncestr");
        String packageValue = data.getString("package");
        String partnerid = data.getString("partnerid");
        String prepayid = data.getString("prepayid");
        String sign = data.getString("sign");
        String timestamp = data.getString("timestamp");
        PayReq payReq = new PayReq();
        payReq.appId = appId;
        payReq.nonceStr = noncestr;
        payReq.packageValue = packageValue;
        payReq.partnerId = partnerid;
        payReq.prepayId = prepayid;
        payReq.sign = sign;
        payReq.timeStamp = timestamp;
        iwxapi.sendReq(payReq);
    }

    public static void aliPay(BaseActivity baseActivity,String data,AliPayTask.AlPayResultListener listener){
        AliPayTask aliPayTask = new AliPayTask(baseActivity,listener);
        // THREAD_POOL_EXECUTOR lets the payment run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        aliPayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,data);
    }
}
