/*
 * Each static factory returns a Request that holds a path, a form body and the Gson type of the
 * envelope's data. Callers chain bind and the callback setters, then build a Call and execute it.
 * execute posts to NetTool.http plus the path through HttpUtil. Every outcome is posted to the
 * main Handler, which checks the bound activity before delivering anything. On success, the JSON
 * callback sees the whole envelope before the data callback gets the parsed data.
 */
package com.syvoza.myapplication.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvoza.myapplication.model.City;
import com.syvoza.myapplication.net.callback.DataCallback;
import com.syvoza.myapplication.net.callback.ErrorCallback;
import com.syvoza.myapplication.net.callback.JsonCallback;
import com.syvoza.myapplication.utils.HttpUtil;
import com.syvoza.myapplication.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * City requests, posted without a token through HttpUtil like NetTool's. Callbacks run on the main
 * thread, and are dropped once the bound activity is finishing. An error shows the server's
 * message as a toast before the error callback.
 */
public class Api {

    /**
     * Bound to the main Looper, so posted runnables run on the UI thread whatever thread the HTTP
     * callback uses.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static Request<List<City>> getCityList() {
        // The anonymous TypeToken subclass keeps the generic List<City> type, which a plain class
        // literal would lose to erasure.
        return new Request<>("/city/list", new FormBody.Builder().build(), new TypeToken<List<City>>() {
        }.getType());
    }

    public static Request<Object> selectCity(String cityCode) {
        // With Object.class, Gson parses the data into generic maps, lists, strings or doubles.
        return new Request<>("/city/select", new FormBody.Builder().add("cityCode", cityCode).build(), Object.class);
    }

    public static class Request<T> {
        private final String mPath;
        private final RequestBody mBody;
        private final Type mDataType;
        /**
         * Optional. Without it, callbacks always run; with it, they are skipped once isFinishing
         * returns true.
         */
        private Activity mActivity;
        private ErrorCallback mErrorCallback;
        private DataCallback<T> mDataCallback;
        private JsonCallback mJsonCallback;

        private Request(String path, RequestBody body, Type dataType) {
            mPath = path;
            mBody = body;
            mDataType = dataType;
        }

        public Request<T> bind(Activity activity) {
            mActivity = activity;
            return this;
        }

        public Request<T> errorCallback(ErrorCallback errorCallback) {
            mErrorCallback = errorCallback;
            return this;
        }

        public Request<T> dataCallback(DataCallback<T> dataCallback) {
            mDataCallback = dataCallback;
            return this;
        }

        public Request<T> jsonCallback(JsonCallback jsonCallback) {
            mJsonCallback = jsonCallback;
            return this;
        }

        /**
         * Call keeps this Request and reads its fields only at delivery, so setters called after
         * build but before the response arrives still take effect.
         */
        public Call build() {
            return new Call(this);
        }

        private void post(final Runnable runnable) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The check runs on the main thread at delivery time, not when the response
                    // arrived, so an activity that starts finishing in between still drops the
                    // result.
                    if (mActivity == null || !mActivity.isFinishing()) {
                        runnable.run();
                    }
                }
            });
        }

        private void deliverSuccess(JSONObject response) throws JSONException {
            if (mJsonCallback != null) {
                mJsonCallback.onSuccess(response);
            }
            if (mDataCallback != null) {
                // get throws JSONException when the data key is absent, and execute turns that
                // into an error. A JSON null becomes the string "null", which Gson parses to null.
                String data = response.get(ApiKeys.getDataKey()).toString();
                T parsed = new Gson().fromJson(data, mDataType);
                // The message is read from the key mag; optString gives an empty string when that
                // key is missing.
                mDataCallback.onSuccess(parsed, response.optString("mag"));
            }
        }

        private void deliverError(String msg) {
            // A null message, as sent for networkUnavailable, shows no toast but still runs the
            // error callback.
            if (msg != null) {
                ToastUtils.showShortToast(msg);
            }
            if (mErrorCallback != null) {
                mErrorCallback.onError();
            }
        }
    }

    public static class Call {
        private final Request<?> mRequest;

        private Call(Request<?> request) {
            mRequest = request;
        }

        public void execute() {
            HttpUtil.sendPostOkHttpRequest(NetTool.http + mRequest.mPath, mRequest.mBody, new NetworkCallBack() {
                @Override
                public void success(final JSONObject object) {
                    mRequest.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception, whether from Gson or from either callback, becomes
                            // the generic toast plus the error callback. If the exception comes
                            // after the JSON callback has run, both a success and an error reach
                            // the caller.
                            try {
                                mRequest.deliverSuccess(object);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mRequest.deliverError("出现错误了");
                            }
                        }
                    });
                }

                @Override
                public void tokenInvalid(String mag) {
                    // Treated as a plain error: a toast and the error callback, nothing more.
                    error(mag);
                }

                @Override
                public void error(final String mag) {
                    mRequest.post(new Runnable() {
                        @Override
                        public void run() {
                            mRequest.deliverError(mag);
                        }
                    });
                }

                @Override
                public void networkUnavailable() {
                    mRequest.post(new Runnable() {
                        @Override
                        public void run() {
                            mRequest.deliverError(null);
                        }
                    });
                }
            });
        }
    }
}
