/*
 * Passes the launching intent, and any later one, to the WeChat API, which reports the result to
 * onResp. The screen then opens the matching follow-up screen and finishes, while onReq ignores
 * requests.
 */
package com.syvoza.myapplication.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.ui.personal.order.OrderDetailActivity;
import com.syvoza.myapplication.ui.personal.recharge.PayResultActivity;
import com.syvoza.myapplication.utils.SharedPreferencesUtil;
import com.syvoza.myapplication.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands a payment's outcome to this screen by name. The pay way and id stored before the
 * hand-off tell a tip (1002) from an order (1001) or a recharge (1000).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent calls back onReq or onResp on this handler.
        mApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the instance is reused.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A response of any other type goes straight to finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (SharedPreferencesUtil.getPayWay() == Constant.PAY_TIP) {
                // errCode 0 means success and -2 means the user cancelled; any other code counts
                // as a failure.
                ToastUtils.showShortToast(resp.errCode == 0 ? "打赏支付成功" : resp.errCode == -2 ? "打赏支付取消" : "打赏支付失败");
                // The id read from SharedPreferencesUtil picks the order the detail screen opens.
                OrderDetailActivity.startOrderDetailActivityFromWX(this, SharedPreferencesUtil.getId());
            } else {
                // Every pay way other than a tip lands on the same result screen, with one of
                // three states chosen by the same errCode mapping.
                PayResultActivity.startPayResultActivity(this, resp.errCode == 0 ? Constant.PAY_SUCCESS : resp.errCode == -2 ? Constant.PAY_CANCEL : Constant.PAY_FAIL);
            }
        }
        // Finishes after any response so the screen closes once it is handled.
        finish();
    }
}
