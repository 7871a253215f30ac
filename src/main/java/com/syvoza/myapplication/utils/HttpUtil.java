/*
 * Shares one OkHttp client to send GET and POST requests whose JSON replies use one envelope: a
 * "success" field checked against Constant.SUCCESS and a "mag" message field on failure. Every
 * method reports only through NetworkCallBack: success with the parsed object, error with a
 * message, networkUnavailable when the connectivity check fails, and, in the header method,
 * tokenInvalid. Calls are enqueued asynchronously, so the callbacks run on OkHttp worker threads
 * and not on the main thread.
 */
package com.syvoza.myapplication.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.syvoza.myapplication.MyApplication;
import com.syvoza.myapplication.config.Config;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.receiver.NetworkChangReceiver;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

    /**
     * Built once with default settings and used by every method; the five-second method derives a
     * variant from it rather than building a new client.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();

    /**
     * Returns nothing; every outcome reaches the caller through networkCallback.
     */
    public static void sendGetOkHttpRequest(String url, final NetworkCallBack networkCallback){
        // When there is no connectivity the request is never sent: the callback gets
        // networkUnavailable, and the current activity is passed to
        // NetworkChangReceiver.setNetworkMethod.
        if(!NetworkChangReceiver.isConnectivity(Config.getInstance().getApplicationContext())){
            networkCallback.networkUnavailable();
            NetworkChangReceiver.setNetworkMethod(MyApplication.getCurrentActivity());
        }else{
            Log.d("chqi","url:" + url);
            Request request = new Request.Builder().url(url).build();
            // enqueue returns at once, and onFailure or onResponse runs later on a background
            // thread, so callbacks that touch views must switch to the main thread themselves.
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    if(e != null){
                        Log.d("chqi","onFailure() " + e.getMessage());
                    }else{
                        Log.d("chqi","onFailure()");
                    }
                    // Every transport failure, such as a timeout or a refused connection, maps to
                    // the same fixed message.
                    networkCallback.error("网络请求失败,请稍后再试");
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // onResponse also runs for HTTP error statuses, so a 500 reply with an HTML
                    // body reaches the JSON parse and ends with the generic error.
                    String re = response.body().string();
                    JSONObject data = null;
                    try {
                        data = new JSONObject(re);
                        // A missing "success" key throws JSONException here, and so does a missing
                        // "mag" on the failure branch. For example, {"success":"x"} with no "mag"
                        // reaches the catch, tries "mag" again, fails again and ends with the
                        // generic message.
                        String state = data.getString("success");
                        if (Constant.SUCCESS.equals(state)) {
                            networkCallback.success(data);
                        } else {
                            String mag = data.getString("mag");
                            networkCallback.error(mag);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // data is non-null only when the body parsed as JSON but a key lookup
                        // failed; the server's "mag" is then tried once more before the generic
                        // message is used.
                        if (data != null) {
                            try {
                                String mag = data.getString("mag");
                                networkCallback.error(mag);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                networkCallback.error("出现错误了");
                            }
                        } else {
                            networkCallback.error("出现错误了");
                        }
                    }
                    catch (Exception e) {
                        // Any other exception, including one thrown from a callback method, ends
                        // with the generic error.
                        e.printStackTrace();
                        networkCallback.error("出现错误了");
                    }
                }
            });
        }
    }

    /**
     * Same flow as the GET method, except that it posts requestBody and also logs the raw response
     * text.
     */
    public static void sendPostOkHttpRequest(String url, RequestBody requestBody, final NetworkCallBack networkCallback){
        if(!NetworkChangReceiver.isConnectivity(Config.getInstance().getApplicationContext())){
            networkCallback.networkUnavailable();
            NetworkChangReceiver.setNetworkMethod(MyApplication.getCurrentActivity());
        }else{
            Log.d("chqi","url:" + url);
            Request request = new Request.Builder().url(url).post(requestBody).build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    if(e != null){
                        Log.d("chqi","onFailure " + e.getMessage());
                    }else{
                        Log.d("chqi","onFailure()");
                    }
                    networkCallback.error("网络请求失败,请稍后再试");
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    String re = response.body().string();
                    Log.d("chqi","response = " + re);
                    JSONObject data = null;
                    try {
                        data = new JSONObject(re);
                        String state = data.getString("success");
                        if (Constant.SUCCESS.equals(state)) {
                            networkCallback.success(data);
                        } else {
                            String mag = data.getString("mag");
                            networkCallback.error(mag);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (data != null) {
                            try {
                                String mag = data.getString("mag");
                                networkCallback.error(mag);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                networkCallback.error("出现错误了");
                            }
                        } else {
                            networkCallback.error("出现错误了");
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        networkCallback.error("出现错误了");
                    }
                }
            });
        }
    }

    /**
     * A POST that sends the current user token in a "token" header and can report tokenInvalid
     * either before sending or from the server's reply.
     */
    public static void sendHeaderPostOkHttpRequest(String url, RequestBody requestBody, final NetworkCallBack networkCallback){
        if(!NetworkChangReceiver.isConnectivity(Config.getInstance().getApplicationContext())){
            networkCallback.networkUnavailable();
            NetworkChangReceiver.setNetworkMethod(MyApplication.getCurrentActivity());
        }else{
            Log.d("chqi","url:" + url);
            Request request = new Request.Builder().url(url).
                    header("token", UserInfo.currentToken()).
                    post(requestBody).build();
            // The header is read back from the built request; when it is empty the call is never
            // enqueued, and the caller gets tokenInvalid with a fixed message.
            String token = request.header("token");
            if(!TextUtils.isEmpty(token)){
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        if(e != null){
                            Log.d("chqi","onFailure() " + e.getMessage());
                        }else{
                            Log.d("chqi","onFailure()");
                        }
                        networkCallback.error("网络请求失败,请稍后再试");
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String re = response.body().string();
                        Log.d("chqi","response = " + re);
                        JSONObject data = null;
                        try {
                            data = new JSONObject(re);
                            String state = data.getString("success");
                            if (Constant.SUCCESS.equals(state)) {
                                networkCallback.success(data);
                            } else if (Constant.TOKEN_INVALID.equals(state)) {
                                String mag = data.getString("mag");
                                networkCallback.tokenInvalid(mag);
                            }else {
                                String mag = data.getString("mag");
                                networkCallback.error(mag);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (data != null) {
                                try {
                                    String mag = data.getString("mag");
                                    networkCallback.error(mag);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    networkCallback.error("出现错误了");
                                }
                            } else {
                                networkCallback.error("出现错误了");
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            networkCallback.error("出现错误了");
                        }
                    }
                });
            }else{
                networkCallback.tokenInvalid("登录失效，请重新登录");
            }
        }
    }

    /**
     * A POST with no connectivity check and no token header, where connecting, reading and writing
     * each give up after five seconds.
     */
    public static void sendPostOkHttpRequestWith5Seconds(String url, RequestBody requestBody, final NetworkCallBack networkCallback){
        Log.d("chqi","5秒超时 无header url:" + url);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        // newBuilder copies the shared client's settings and shares its connection pool and
        // dispatcher, changing only the three timeouts. A server that sends nothing for five
        // seconds triggers onFailure and the fixed network-error message.
        OkHttpClient fiveSecondsClient = mOkHttpClient.newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();
        fiveSecondsClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if(e != null){
                    Log.d("chqi","onFailure " + e.getMessage());
                }else{
                    Log.d("chqi","onFailure()");
                }
                networkCallback.error("网络请求失败,请稍后再试");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String re = response.body().string();
                Log.d("chqi","response = " + re);
                JSONObject data = null;
                try {
                    data = new JSONObject(re);
                    String state = data.getString("success");
                    // Unlike the header method, this treats a token-invalid status as an ordinary
                    // error.
                    if (Constant.SUCCESS.equals(state)) {
                        networkCallback.success(data);
                    }else {
                        String mag = data.getString("mag");
                        networkCallback.error(mag);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (data != null) {
                        try {
                            String mag = data.getString("mag");
                            networkCallback.error(mag);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            networkCallback.error("出现错误了");
                        }
                    } else {
                        networkCallback.error("出现错误了");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    networkCallback.error("出现错误了");
                }
            }
        });
    }
}
