/*
 * Runs an Alipay payment away from the main thread and turns the result status into one of three
 * listener calls. Pass the order string as the first execute parameter. doInBackground hands it to
 * PayTask.payV2, which returns its result map only when the payment flow ends. onPostExecute runs
 * on the main thread, wraps that map in PayResult and switches on its status.
 */
package com.syvoza.myapplication.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.syvoza.myapplication.model.PayResult;
import com.syvoza.myapplication.ui.base.BaseActivity;

import java.util.Map;

public class AliPayTask extends AsyncTask<String,Object,Map<String,String>> {

    /**
     * onPostExecute compares the status with these two strings; any other status counts as a
     * failure.
     */
    private static final String ALI_PAY_SUCCESS = "9000";
    private static final String ALI_PAY_CANCEL = "6001";

    public interface AlPayResultListener{
        void onPaySuccess();//支付宝支付成功
        void onPayFail();//支付宝支付失败
        void onPayCancel();//支付宝支付取消
    }

    private BaseActivity mBaseActivity;
    private AlPayResultListener mListener;

    public AliPayTask(BaseActivity baseActivity,AlPayResultListener listener){
        mBaseActivity = baseActivity;
        mListener = listener;
    }

    @Override
    protected Map<String, String> doInBackground(String... params) {
        PayTask payTask = new PayTask(mBaseActivity);
        // Only the first parameter is read, and it must be present.
        String body = params[0];
        return payTask.payV2(body,true);
    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        super.onPostExecute(result);
        PayResult payResult = new PayResult(result);
        Log.d("chqi","pay result = " + payResult.getResultStatus());
        switch (payResult.getResultStatus()) {
            case AliPayTask.ALI_PAY_SUCCESS:
                // Each callback is skipped when no listener was given.
                if (mListener != null) {
                    mListener.onPaySuccess();
                }
                break;
            case AliPayTask.ALI_PAY_CANCEL: {
                if (mListener != null) {
                    mListener.onPayCancel();
                }
            }
            break;
            default:
                if (mListener != null) {
                    mListener.onPayFail();
                }
                break;
        }
    }
}
