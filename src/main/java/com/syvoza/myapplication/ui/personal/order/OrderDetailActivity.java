/*
 * Shows one delivery order's details, fetched from the server by the id in the launching intent,
 * and offers the actions that fit the order's status: pay, cancel, tip, return, call the rider or
 * customer service, comment and order again. onCreate reads the id, binds the views and calls
 * sendOrderDetail. Its success callback stores the parsed Order in mOrder and runs setData, which
 * switches on the status to show or hide views and fills in prices, addresses and rider info. For
 * unfinished statuses a Handler message repeats every five seconds and advances the elapsed time
 * in mDValue, and removeMessage cancels it before each redraw and on destroy. Results from the
 * comment, tip and payment screens, and onNewIntent, fetch the order again.
 */
package com.syvoza.myapplication.ui.personal.order;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.Order;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.ui.pay.OrderPayActivity;
import com.syvoza.myapplication.ui.pay.TipPayActivity;
import com.syvoza.myapplication.ui.placeorder.PlaceOrderActivity;
import com.syvoza.myapplication.utils.CacheUtils;
import com.syvoza.myapplication.utils.GlideCircleTransform;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.utils.Util;
import com.syvoza.myapplication.view.IconTextView;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view registers this activity as its listener, so all taps go through the single
 * onClick switch keyed on view id.
 */
public class OrderDetailActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell which launched screen returned; each must
     * stay distinct from the others.
     */
    private static final int COMMENT_REQUEST_CODE = 2000;
    private static final int TIP_PAY_REQUEST_CODE = 3000;
    private static final int ORDER_PAY_REQUEST_CODE = 4000;

    /**
     * Serves both as the tick interval in seconds and as the amount added to mDValue per tick, so
     * the displayed clock stays in step with real time only while the two uses match.
     */
    private static final int COUNTING_SECOND = 5;
    /**
     * The Message.what value for the elapsed-time tick; removeMessage and handleMessage both match
     * on it.
     */
    private static final int MSG_TIME = 7902294;
    private TextView mTvTimeStatus;
    private LinearLayout mLlCustomService;
    private TextView mTvMsg;
    private TextView mTvTotal;
    private TextView mTvToolsPrice;
    private TextView mTvWeatherType;
    private TextView mTvWeather;
    private TextView mTvValuables;
    private TextView mTvTip;
    private TextView mTvCoupon;
    private TextView mTvBasePrice;
    private TextView mTvMorePrice;
    private IconTextView mTvBottomPhone;
    private LinearLayout mLlBottomTipRider;
    private LinearLayout mLlBottomRider;
    private TextView mTvDeliverRider;
    private TextView mTvComment;
    private TextView mTvOrderAgain;
    private ImageView mIvTopHeadImage;
    private LinearLayout mLlTopRider;
    private TextView mTvTopRealName;
    private IconTextView mTvTopPhone;
    private LinearLayout mLlTopTipRider;
    private LinearLayout mLlBack;
    private TextView mTvBackExplain;
    private ImageView mIvTopRiderDivider;
    private ImageView mIvBottomHeadImage;
    private TextView mTvBottomRealName;
    private IconTextView mTvStatusIcon;
    private TextView mTvStatus;
    private TextView mTvTime;
    private IconTextView mTvToTip;
    private TextView mTvOrderId;
    private TextView mTvOrderTools;
    private IconTextView mTvOrderToolsIcon;
    private TextView mTvWeight;
    private TextView mTvType;
    private TextView mTvPayWay;
    private TextView mTvDistance;
    private TextView mTvDeliverPerson;
    private TextView mTvDeliverAddress;
    private TextView mTvReceivePerson;
    private TextView mTvReceiveAddress;
    private ImageView mIvWeather;
    private TextView mTvToPay;
    private IconTextView mTvTypeIcon;

    /**
     * Order id sent to the server; set from the intent in initData and replaced by sendOrderBack
     * with the id of the order the server returns.
     */
    private String mId;
    /**
     * Null until the first successful fetch; onClick paths for cancel and comment check it, and
     * setData does nothing while it is null.
     */
    private Order mOrder;
    /**
     * Set in setData from the order's money way and read in onClick to decide whether tipping is
     * allowed.
     */
    private boolean mIsPayOnDelivery;

    /**
     * Elapsed seconds since the order's create time, computed in calculateTime and then advanced
     * by the handler tick.
     */
    private long mDValue;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    /**
     * initData must run before sendOrderDetail so mId is set, and initViews must run before any
     * callback reaches setData, which writes to the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        sendOrderDetail();
    }

    private void initData() {
        // May be null or empty if the caller put no id extra; sendOrderDetail then skips the
        // request.
        mId = getIntent().getStringExtra(Constant.KEY_ID);
    }

    /**
     * mTitle and mRightBtn are not declared here, so they come from BaseTitleActivity; the right
     * button is set up as the cancel-order action.
     */
    private void initViews() {
        mTitle.setText("订单详情");
        mRightBtn.setText("取消订单");
        mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mRightBtn.setOnClickListener(this);

        mLlTopRider = findViewById(R.id.ll_top_rider);
        mIvTopHeadImage = findViewById(R.id.iv_top_rider_head_image);
        mTvTopRealName = findViewById(R.id.tv_top_rider_real_name);
        mTvTopPhone = findViewById(R.id.tv_top_rider_phone);
        mTvTopPhone.setOnClickListener(this);
        mLlTopTipRider = findViewById(R.id.ll_top_tip_rider);
        mLlTopTipRider.setOnClickListener(this);
        mIvTopRiderDivider = findViewById(R.id.iv_top_rider_divider);

        mTvStatusIcon = findViewById(R.id.tv_status_icon);
        mTvStatus = findViewById(R.id.tv_status);
        mTvTimeStatus = findViewById(R.id.tv_time_status);
        mLlCustomService = findViewById(R.id.ll_custom_service);
        mLlCustomService.setOnClickListener(this);
        mTvTime = findViewById(R.id.tv_time);
        mTvToTip = findViewById(R.id.tv_to_tip);
        mTvToTip.setOnClickListener(this);
        mTvOrderAgain = findViewById(R.id.tv_order_again);
        mTvOrderAgain.setOnClickListener(this);
        mTvComment = findViewById(R.id.tv_comment);
        mTvComment.setOnClickListener(this);


        mTvOrderId = findViewById(R.id.tv_order_id);
        mTvOrderTools = findViewById(R.id.tv_order_tools);
        mTvOrderToolsIcon = findViewById(R.id.tv_order_tools_icon);
        mTvWeight = findViewById(R.id.tv_weight);
        mTvType = findViewById(R.id.tv_type);
        mTvTypeIcon = findViewById(R.id.tv_type_icon);
        mTvPayWay = findViewById(R.id.tv_pay_way);
        mTvDistance = findViewById(R.id.tv_distance);
        mTvDeliverPerson = findViewById(R.id.tv_deliver_person);
        mTvDeliverAddress = findViewById(R.id.tv_deliver_address);
        mTvReceivePerson = findViewById(R.id.tv_receive_person);
        mTvReceiveAddress = findViewById(R.id.tv_receive_address);
        mTvBasePrice = findViewById(R.id.tv_base_price);
        mTvMorePrice = findViewById(R.id.tv_more_price);
        mTvCoupon = findViewById(R.id.tv_coupon);
        mTvTip = findViewById(R.id.tv_tip);
        mTvToolsPrice = findViewById(R.id.tv_tools_price);
        mTvWeatherType = findViewById(R.id.tv_weather_type);
        mTvWeather = findViewById(R.id.tv_weather);
        mIvWeather = findViewById(R.id.iv_weather);
        mTvValuables = findViewById(R.id.tv_valuables);
        mTvTotal = findViewById(R.id.tv_total);
        mTvMsg = findViewById(R.id.tv_msg);

        mTvDeliverRider = findViewById(R.id.tv_deliver_rider);
        mLlBottomRider = findViewById(R.id.ll_bottom_rider);
        mIvBottomHeadImage = findViewById(R.id.iv_bottom_rider_head_image);
        mTvBottomRealName = findViewById(R.id.tv_bottom_rider_real_name);
        mTvBottomPhone = findViewById(R.id.tv_bottom_rider_phone);
        mTvBottomPhone.setOnClickListener(this);
        mLlBottomTipRider = findViewById(R.id.ll_bottom_tip_rider);
        mLlBottomTipRider.setOnClickListener(this);

        mLlBack = findViewById(R.id.ll_back);
        mLlBack.setOnClickListener(this);
        mTvBackExplain = findViewById(R.id.tv_back_explain);
        mTvBackExplain.setOnClickListener(this);

        mTvToPay = findViewById(R.id.tv_to_pay);
        mTvToPay.setOnClickListener(this);
    }

    /**
     * Does nothing, not even showing the loading indicator, when mId is null or empty.
     */
    private void sendOrderDetail() {
        if (!TextUtils.isEmpty(mId)) {
            showLoading();
            NetTool.sendOrderDetail(mId, new NetworkCallBack() {
                @Override
                public void success(JSONObject data) throws JSONException {
                    // getJSONObject throws JSONException if the response has no "data" object;
                    // success declares that exception, so the callback's caller gets to handle it.
                    hideLoading();
                    JSONObject orderJsonObject = data.getJSONObject("data");
                    Gson gson = new Gson();
                    // Gson maps the JSON fields onto Order by name, so a field missing from the
                    // response leaves the matching getter returning null.
                    mOrder = gson.fromJson(orderJsonObject.toString(), Order.class);
                    // setData is posted through runOnUiThread so every view update happens on the
                    // main thread, whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setData();
                        }
                    });

                }

                @Override
                public void tokenInvalid(String mag) {
                    hideLoading();
                    showNetToastUtil(mag);
                    // An invalid token shows the server message and opens the login screen; this
                    // activity stays on the back stack.
                    LoginActivity.startLoginActivity(OrderDetailActivity.this);
                }

                @Override
                public void error(String mag) {
                    hideLoading();
                    showNetToastUtil(mag);
                    // Hiding the status, rider and action views means no control from an earlier
                    // load stays on screen for an order that could not be read.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 处理错误情况，隐藏所有数据项
                            setTopRiderVisibility(View.GONE);
                            setBottomRiderVisibility(View.GONE);
                            mTvStatus.setVisibility(View.GONE);
                            mTvStatusIcon.setVisibility(View.GONE);
                            mLlCustomService.setVisibility(View.GONE);
                            mTvTimeStatus.setVisibility(View.GONE);
                            mTvTime.setVisibility(View.GONE);
                            mTvToTip.setVisibility(View.GONE);
                            mTvOrderAgain.setVisibility(View.GONE);
                            mTvComment.setVisibility(View.GONE);
                            mTvToPay.setVisibility(View.GONE);
                            mRightBtn.setVisibility(View.GONE);
                            mLlBack.setVisibility(View.GONE);
                            mTvBackExplain.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void networkUnavailable() {
                    // Only hides the loading indicator; any views from an earlier load stay as
                    // they were.
                    hideLoading();
                }
            });
        }
    }

    private void setData() {
        if (mOrder != null) {
            // Tip label is the icon glyph and the text joined by a space.
            mTvToTip.setText(getString(R.string.order_detail_to_tip_icon) + " " + getString(R.string.order_detail_to_tip));

            // Order matters: calculateTime sets mDValue, formatTime renders it once for the time
            // label, and removeMessage drops any tick left from an earlier load before the status
            // branch schedules a new one; without that, repeated loads would stack ticks that each
            // add five seconds.
            calculateTime();
            String time = formatTime();
            removeMessage();
            // 根据不用状态设置界面状态显示
            String status = mOrder.getStatus();
            // A failed load or an unknown status hid these; each known status shows them again.
            mTvStatus.setVisibility(View.VISIBLE);
            mTvStatusIcon.setVisibility(View.VISIBLE);
            // Status strings are matched against the Constant order codes; any other value falls
            // to default, which hides every status and action view.
            switch (status) {
                case Constant.ORDER_TO_PAY:
                    // 待支付
                    setFinishLayout(false);
                    mTvStatus.setText(R.string.order_item_to_pay);
                    mTvStatus.setTextColor(Util.getResColor(R.color.order_item_to_pay_color));
                    mTvStatusIcon.setText(R.string.order_item_to_pay_icon);
                    mTvStatusIcon.setTextColor(Util.getResColor(R.color.order_item_to_pay_color));

                    mLlCustomService.setVisibility(View.GONE);

                    mTvTimeStatus.setText(R.string.order_detail_time_to_pay);
                    mTvTime.setText(time);
                    mTvTime.setTextColor(Util.getResColor(R.color.order_item_to_pay_color));
                    setTopRiderVisibility(View.GONE);
                    setBottomRiderVisibility(View.GONE);

                    mTvToTip.setVisibility(View.GONE);
                    mTvToPay.setVisibility(View.VISIBLE);

                    mRightBtn.setVisibility(View.VISIBLE);

                    mLlBack.setVisibility(View.GONE);
                    mTvBackExplain.setVisibility(View.GONE);

                    // Starts the repeating elapsed-time tick; handleMessage re-posts it each time,
                    // so it runs until removeMessage.
                    mHandler.sendEmptyMessageDelayed(MSG_TIME, 1000 * COUNTING_SECOND);
                    break;
                case Constant.ORDER_TO_TAKE:
                    setFinishLayout(false);
                    // 待接单
                    mTvStatus.setText(R.string.order_item_to_take);
                    mTvStatus.setTextColor(Util.getResColor(R.color.order_item_to_take_color));
                    mTvStatusIcon.setText(R.string.order_item_to_take_icon);
                    mTvStatusIcon.setTextColor(Util.getResColor(R.color.order_item_to_take_color));

                    mLlCustomService.setVisibility(View.VISIBLE);

                    mTvTimeStatus.setText(R.string.order_detail_time_to_take);
                    mTvTime.setText(time);
                    mTvTime.setTextColor(Util.getResColor(R.color.order_item_to_take_color));
                    setTopRiderVisibility(View.GONE);
                    setBottomRiderVisibility(View.GONE);

                    mTvToTip.setVisibility(View.VISIBLE);
                    mTvToPay.setVisibility(View.GONE);

                    mRightBtn.setVisibility(View.VISIBLE);

                    mLlBack.setVisibility(View.GONE);
                    mTvBackExplain.setVisibility(View.GONE);

                    mHandler.sendEmptyMessageDelayed(MSG_TIME, 1000 * COUNTING_SECOND);
                    break;
                case Constant.ORDER_DELIVER:
                    // 配送中
                    setFinishLayout(false);
                    mTvStatus.setText(R.string.order_item_deliver);
                    mTvStatus.setTextColor(Util.getResColor(R.color.order_item_deliver_color));
                    mTvStatusIcon.setText(R.string.order_item_deliver_icon);
                    mTvStatusIcon.setTextColor(Util.getResColor(R.color.order_item_deliver_color));

                    mLlCustomService.setVisibility(View.GONE);

                    mTvTimeStatus.setText(R.string.order_detail_time_to_deliver);
                    mTvTime.setText(time);
                    mTvTime.setTextColor(Util.getResColor(R.color.order_item_deliver_color));
                    setTopRiderVisibility(View.VISIBLE);
                    setTopRiderData();
                    setBottomRiderVisibility(View.GONE);

                    mTvToTip.setVisibility(View.GONE);
                    mTvToPay.setVisibility(View.GONE);

                    mRightBtn.setVisibility(View.VISIBLE);

                    mLlBack.setVisibility(View.GONE);
                    mTvBackExplain.setVisibility(View.GONE);

                    mHandler.sendEmptyMessageDelayed(MSG_TIME, 1000 * COUNTING_SECOND);
                    break;
                case Constant.ORDER_RECEIVE:
                    // 待确认
                    setFinishLayout(false);
                    mTvStatus.setText(R.string.order_item_receive);
                    mTvStatus.setTextColor(Util.getResColor(R.color.order_item_receive_color));
                    mTvStatusIcon.setText(R.string.order_item_receive_icon);
                    mTvStatusIcon.setTextColor(Util.getResColor(R.color.order_item_receive_color));

                    mLlCustomService.setVisibility(View.GONE);

                    mTvTimeStatus.setText(R.string.order_detail_time_to_deliver);
                    mTvTime.setText(time);
                    mTvTime.setTextColor(Util.getResColor(R.color.order_item_receive_color));
                    setTopRiderVisibility(View.VISIBLE);
                    setTopRiderData();
                    setBottomRiderVisibility(View.GONE);

                    mTvToTip.setVisibility(View.GONE);
                    mTvToPay.setVisibility(View.GONE);

                    mRightBtn.setVisibility(View.GONE);

                    mLlBack.setVisibility(View.VISIBLE);
                    mTvBackExplain.setVisibility(View.GONE);

                    // Waiting for confirmation offers the return action (mLlBack) instead of
                    // cancel, and the time label reuses the delivering text.
                    mHandler.sendEmptyMessageDelayed(MSG_TIME, 1000 * COUNTING_SECOND);
                    break;
                case Constant.ORDER_FINISH:
                    // 已完成
                    setFinishLayout(true);
                    mTvStatus.setText("已完成");
                    mTvStatus.setTextColor(Util.getResColor(R.color.order_detail_finish_color));
                    mTvStatusIcon.setText(R.string.order_detail_finish_icon);
                    mTvStatusIcon.setTextColor(Util.getResColor(R.color.order_detail_finish_color));

                    mLlCustomService.setVisibility(View.GONE);

                    setTopRiderVisibility(View.GONE);
                    setBottomRiderVisibility(View.VISIBLE);
                    setBottomRider();

                    mTvToTip.setVisibility(View.GONE);
                    mTvToPay.setVisibility(View.GONE);

                    mRightBtn.setVisibility(View.GONE);

                    mLlBack.setVisibility(View.GONE);
                    mTvBackExplain.setVisibility(View.GONE);

                    // An empty evaluation is treated as "0", meaning not yet commented; any other
                    // value shows the already-commented style and makes the button unclickable.
                    String isComment = mOrder.getEvaluation();
                    if (TextUtils.isEmpty(isComment)) {
                        isComment = "0";
                    }
                    if ("0".equals(isComment)) {
                        // 没评论
                        mTvComment.setText(R.string.order_detail_comment);
                        mTvComment.setBackgroundResource(R.drawable.order_detail_comment_bg);
                        mTvComment.setClickable(true);
                    } else {
                        mTvComment.setText(R.string.order_detail_has_been_comment);
                        mTvComment.setBackgroundResource(R.drawable.order_detail_has_been_comment_bg);
                        mTvComment.setClickable(false);
                    }
                    break;
                default:
                    setTopRiderVisibility(View.GONE);
                    setBottomRiderVisibility(View.GONE);
                    mTvStatus.setVisibility(View.GONE);
                    mTvStatusIcon.setVisibility(View.GONE);
                    mTvTime.setVisibility(View.GONE);
                    mTvTimeStatus.setVisibility(View.GONE);
                    mTvComment.setVisibility(View.GONE);
                    mTvOrderAgain.setVisibility(View.GONE);

                    mLlCustomService.setVisibility(View.GONE);

                    mTvToTip.setVisibility(View.GONE);
                    mTvToPay.setVisibility(View.GONE);

                    mRightBtn.setVisibility(View.GONE);

                    mLlBack.setVisibility(View.GONE);
                    mTvBackExplain.setVisibility(View.GONE);

                    break;
            }

            // Order number shown here comes from getOrderid, while the comment and return requests
            // use getId.
            mTvOrderId.setText(mOrder.getOrderid());

            String tools = mOrder.getTools();
            if (TextUtils.isEmpty(tools)) {
                tools = "0";
            }
            // Empty or "0" tools means an electric scooter, any other value a car; the two icons
            // use different text sizes (15sp vs 25sp) so the glyphs look balanced.
            if ("0".equals(tools)) {
                // 电动车
                mTvOrderTools.setText("电动车");
                mTvOrderToolsIcon.setText(R.string.order_detail_tools_icon_electrombile);
                mTvOrderToolsIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                mTvOrderTools.setText("小汽车");
                mTvOrderToolsIcon.setText(R.string.order_detail_tools_icon_car);
                mTvOrderToolsIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            }

            mTvWeight.setText(getString(R.string.order_detail_weight_suffix, mOrder.getGoodweight()));

            String items = mOrder.getItems();
            // If items is null or not an integer, parseInt throws and the default index 1 is used.
            int intItems = 1; // 默认设置为1
            try {
                intItems = Integer.parseInt(items);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // ITEMS and ITEMS_ICON are indexed by the same value, so the type text and its icon
            // stay paired; for example items "2" picks entry 2 of each.
            mTvType.setText(Constant.ITEMS[intItems]);
            mTvTypeIcon.setText(getString(Constant.ITEMS_ICON[intItems]));

            String moneyWay = mOrder.getMoneyway();
            if (TextUtils.isEmpty(moneyWay)) {
                moneyWay = "0";
            }
            // Empty or "0" money way means online payment; any other value means pay on delivery,
            // which onClick later uses to block tipping.
            if ("0".equals(moneyWay)) {
                // 线上支付
                mIsPayOnDelivery = false;
                mTvPayWay.setText("线上支付");
            } else {
                // 到付
                mIsPayOnDelivery = true;
                mTvPayWay.setText("到付");
            }

            String distance = mOrder.getDistance();
            // Each amount below is parsed the same way: a null or non-numeric string makes
            // parseFloat throw, the exception is caught, and 0 is shown.
            float floatDistance = 0;
            try {
                floatDistance = Float.parseFloat(distance);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTvDistance.setText(getString(R.string.order_detail_distance_suffix, floatDistance));

            // Sender and receiver lines show the mobile number first, then the real name,
            // separated by a space.
            mTvDeliverPerson.setText(mOrder.getSendmoblie() + " " + mOrder.getSendrealname());
            mTvDeliverAddress.setText(mOrder.getAddress() + " " + mOrder.getSenddetail());
            mTvReceivePerson.setText(mOrder.getRecivemoblie() + " " + mOrder.getReciverealname());
            mTvReceiveAddress.setText(mOrder.getReciveaddress() + " " + mOrder.getRecivedetail());

            String basePrice = mOrder.getBase_fee();
            float floatBasePrice = 0;
            try {
                floatBasePrice = Float.parseFloat(basePrice);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTvBasePrice.setText(getString(R.string.order_detail_price_suffix, floatBasePrice));

            String morePrice = mOrder.getKmmoney();
            float floatMorePrice = 0;
            try {
                floatMorePrice = Float.parseFloat(morePrice);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Extra-distance charge, tip, car fee and weather surcharge all use the plus-prefixed
            // format, while the coupon uses the minus-prefixed one, so the list reads as base plus
            // extras minus discount.
            mTvMorePrice.setText(getString(R.string.order_detail_price_plus_suffix, floatMorePrice));

            String coupon = mOrder.getPreferential();
            float floatCoupon = 0;
            try {
                floatCoupon = Float.parseFloat(coupon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTvCoupon.setText(getString(R.string.order_detail_price_sub_suffix, floatCoupon));

            String tip = mOrder.getBountymoney();
            float floatTip = 0;
            try {
                floatTip = Float.parseFloat(tip);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTvTip.setText(getString(R.string.order_detail_price_plus_suffix, floatTip));

            // An empty car fee is turned into "0" first, so it parses to 0 without throwing.
            String carMoney = mOrder.getCarmoney();
            if (TextUtils.isEmpty(carMoney)) {
                carMoney = "0";
            }
            float floatCarMoney = 0;
            try {
                floatCarMoney = Float.parseFloat(carMoney);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTvToolsPrice.setText(getString(R.string.order_detail_price_plus_suffix, floatCarMoney));

            String stateWeather = mOrder.getStateweather();
            mTvWeatherType.setText(stateWeather);
            // Only these three weather strings load an image; any other value leaves mIvWeather as
            // it already was.
            if ("晴天".equals(stateWeather)) {
                Glide.with(this).load(R.drawable.sunny).into(mIvWeather);
            } else if ("小雨".equals(stateWeather) || "中雨".equals(stateWeather)) {
                Glide.with(this).load(R.drawable.rain).into(mIvWeather);
            }
            String weather = mOrder.getBadweather();
            float floatWeather = 0;
            try {
                floatWeather = Float.parseFloat(weather);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTvWeather.setText(getString(R.string.order_detail_price_plus_suffix, floatWeather));

            // Compares the raw items string, not the parsed index; items "4" shows a fixed
            // surcharge of 2, every other value shows 0.
            if ("4".equals(mOrder.getItems())) {
                mTvValuables.setText(getString(R.string.order_detail_price_plus_suffix, 2f));
            } else {
                mTvValuables.setText(getString(R.string.order_detail_price_plus_suffix, 0f));
            }

            // The total comes from the server rather than being summed here, and the same value
            // feeds both the total line and the pay button label.
            String total = mOrder.getTotal();
            float floatTotal = 0;
            try {
                floatTotal = Float.parseFloat(total);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mTvTotal.setText(getString(R.string.order_detail_price_suffix, floatTotal));

            mTvToPay.setText(getString(R.string.order_detail_to_pay, floatTotal));

            String message = mOrder.getMessage();
            // Empty or null remarks show a fixed no-remarks text instead of a blank line.
            if (TextUtils.isEmpty(message)) {
                mTvMsg.setText("该订单无备注");
            } else {
                mTvMsg.setText(message);
            }

        }
    }

    /**
     * Keeps the top rider block and its divider always shown or hidden together.
     */
    private void setTopRiderVisibility(int visibility) {
        mLlTopRider.setVisibility(visibility);
        mIvTopRiderDivider.setVisibility(visibility);
    }

    /**
     * Keeps the bottom rider title and its block always shown or hidden together.
     */
    private void setBottomRiderVisibility(int visibility) {
        mTvDeliverRider.setVisibility(visibility);
        mLlBottomRider.setVisibility(visibility);
    }

    /**
     * Without a head image URL the local portrait is loaded; with one, the portrait is the error
     * fallback. Both paths apply the circle transform, and the phone line has the call icon glyph
     * appended.
     */
    private void setTopRiderData() {
        String headImageUrl = mOrder.getHeadimgurl();
        if (TextUtils.isEmpty(headImageUrl)) {
            Glide.with(this)
                    .load(R.drawable.portrait)
                    .transform(new GlideCircleTransform(this))
                    .into(mIvTopHeadImage);
        } else {
            Glide.with(this)
                    .load(headImageUrl)
                    .error(R.drawable.portrait)
                    .transform(new GlideCircleTransform(this))
                    .into(mIvTopHeadImage);
        }
        mTvTopRealName.setText(mOrder.getRealname());
        mTvTopPhone.setText(mOrder.getPhone() + " " + getString(R.string.order_detail_rider_phone_icon));
    }

    /**
     * Same rider binding as setTopRiderData, but into the bottom block shown for finished orders.
     */
    private void setBottomRider() {
        String headImageUrl = mOrder.getHeadimgurl();
        if (TextUtils.isEmpty(headImageUrl)) {
            Glide.with(this)
                    .load(R.drawable.portrait)
                    .transform(new GlideCircleTransform(this))
                    .into(mIvBottomHeadImage);
        } else {
            Glide.with(this)
                    .load(headImageUrl)
                    .error(R.drawable.portrait)
                    .transform(new GlideCircleTransform(this))
                    .into(mIvBottomHeadImage);
        }
        mTvBottomRealName.setText(mOrder.getRealname());
        mTvBottomPhone.setText(mOrder.getPhone() + " " + getString(R.string.order_detail_rider_phone_icon));
    }

    /**
     * Create time is read as Unix seconds, matching currentTimeMillis divided by 1000; if it fails
     * to parse, 0 is used and mDValue becomes the whole current epoch in seconds.
     */
    private void calculateTime() {
        String createTime = mOrder.getCreatetime();
        long longCreateTime = 0;
        try {
            longCreateTime = Long.parseLong(createTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long currentTime = System.currentTimeMillis() / 1000;
        mDValue = currentTime - longCreateTime;
    }

    /**
     * Shows minutes and seconds within the hour, as mm:ss; for example mDValue 3725 gives 3725 %
     * 3600 = 125, so minute 2 and second 5, giving "02:05", and the full hour is not shown.
     */
    private String formatTime() {

        long minute = (mDValue % 3600) / 60;
        long second = mDValue % 60;
        // A create time later than now makes mDValue negative, and Java's % keeps the sign, so
        // both parts are clamped to 0 and the label shows "00:00".
        if (minute < 0) {
            minute = 0;
        }
        if (second < 0) {
            second = 0;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Zero-padding keeps two digits per part; for example 7 minutes 3 seconds gives "07:03".
        if (minute < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(minute).append(":");
        if (second < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(second);

        return stringBuilder.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_right:
                // 取消订单
                if (mOrder != null) {
                    // Cancellation is keyed by the order number from getOrderid and only starts
                    // once an order has loaded.
                    OrderCancelActivity.startCancelOrderActivity(this, mOrder.getOrderid());
                }
                break;
            case R.id.tv_to_pay:
                // Payment uses mId and a request code; onActivityResult fetches the order again
                // only when payment returns RESULT_CANCELED.
                OrderPayActivity.startOrderPayActivityForResult(this, mId, ORDER_PAY_REQUEST_CODE);
                break;
            case R.id.ll_custom_service:
                showCallCustomServiceDialog();
                break;
            case R.id.ll_back:
                showOrderBackDialog();
                break;
            case R.id.tv_back_explain:
                ToastUtils.showLongToast("查看返回说明");
                break;
            case R.id.tv_top_rider_phone:
            case R.id.tv_bottom_rider_phone:
                showContactRiderDialog();
                break;
            case R.id.tv_order_again:
                // Hands the loaded Order to the place-order screen so it can fill in a new order
                // from this one.
                PlaceOrderActivity.startPlaceOrderActivity(this, mOrder);
                break;
            case R.id.tv_comment:
                if (mOrder != null) {
                    // Comment uses the order's getId; a RESULT_OK return triggers a refetch so the
                    // button switches to the already-commented style.
                    OrderCommentActivity.startOrderCommentActivityForResult(this, mOrder.getId(), COMMENT_REQUEST_CODE);
                }
                break;
            case R.id.tv_to_tip:
            case R.id.ll_top_tip_rider:
            case R.id.ll_bottom_tip_rider:
                // 限制对到付订单的打赏
                if (!mIsPayOnDelivery || mOrder.getStatus().equals(Constant.ORDER_FINISH)) {
                    TipPayActivity.startTipPayActivityForResult(this, mId, TIP_PAY_REQUEST_CODE);
                } else {
                    ToastUtils.showShortToast("抱歉，到付订单不可以打赏！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The positive button starts the return request; the negative button has a null listener, so
     * it only dismisses the dialog.
     */
    private void showOrderBackDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("返程将会把物品送回发货地，产生费用由您来承担。是否返程？")
                .setPositiveButton("立即返程", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendOrderBack();
                    }
                })
                .setNegativeButton("取消返程", null)
                .show();

    }

    /**
     * The server answers with an order whose id replaces mId, so later refetches from onNewIntent
     * or onActivityResult load that order; payment for it is started without a request code, so
     * its result does not reach onActivityResult.
     */
    private void sendOrderBack() {
        showLoading();
        NetTool.sendOrderBack(mOrder.getId(), new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                JSONObject d = data.getJSONObject("data");
                Gson gson = new Gson();
                Order order = gson.fromJson(d.toString(), Order.class);
                mId = order.getId();
                OrderPayActivity.startOrderPayActivity(OrderDetailActivity.this, mId);
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(OrderDetailActivity.this);
            }

            @Override
            public void error(String mag) {
                hideLoading();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable() {
                hideLoading();
            }
        });
    }

    /**
     * Shows the rider's phone and name, and the call button dials the same phone through the
     * permission check.
     */
    private void showContactRiderDialog() {
        new AlertDialog.Builder(this)
                .setTitle("联系骑手")
                .setMessage(mOrder.getPhone() + " " + mOrder.getRealname())
                .setPositiveButton("呼出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callPhoneWithPermission(mOrder.getPhone());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The customer service number is read from CacheUtils each time, both for the message and for
     * dialing.
     */
    private void showCallCustomServiceDialog() {
        new AlertDialog.Builder(this)
                .setTitle("呼叫客服")
                .setMessage(CacheUtils.getCustomerService() + " 客服")
                .setPositiveButton("呼出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callPhoneWithPermission(CacheUtils.getCustomerService());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * CALL_PHONE is requested at runtime through BaseActivity; the call starts only on grant, and
     * a denial only shows a toast.
     */
    private void callPhoneWithPermission(final String phone) {
        requestRuntimePermission(new String[]{Manifest.permission.CALL_PHONE}, new BaseActivity.PermissionListener() {
            @Override
            public void onGranted() {
                Util.startCallPhone(OrderDetailActivity.this, phone);
            }

            @Override
            public void onDenied(List<String> deniedPermissionList) {
                ToastUtils.showShortToast("打电话权限被拒绝，拨打电话失败");
            }
        });
    }

    /**
     * Switches between the finished layout (order-again and comment shown, clock hidden) and the
     * in-progress layout (the reverse); every known status calls it so these four views never keep
     * the state from an earlier load.
     */
    private void setFinishLayout(boolean isFinish) {
        if (isFinish) {
            mTvTime.setVisibility(View.GONE);
            mTvTimeStatus.setVisibility(View.GONE);
            mTvOrderAgain.setVisibility(View.VISIBLE);
            mTvComment.setVisibility(View.VISIBLE);
        } else {
            mTvTime.setVisibility(View.VISIBLE);
            mTvTimeStatus.setVisibility(View.VISIBLE);
            mTvOrderAgain.setVisibility(View.GONE);
            mTvComment.setVisibility(View.GONE);
        }
    }

    /**
     * initData is not run again here, so the refetch uses the current mId rather than an id
     * carried by the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sendOrderDetail();
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it is tied to that
     * thread's looper and its messages run on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_TIME:
                    // Each tick adds COUNTING_SECOND instead of recomputing from the create time,
                    // so the clock moves in five-second steps; for example 125 becomes 130 and the
                    // label goes from "02:05" to "02:10".
                    mDValue += COUNTING_SECOND;
                    if (mTvTime != null) {
                        mTvTime.setText(formatTime());
                    }
                    // Re-posting from inside the handler is what keeps the tick going; only
                    // removeMessage stops it.
                    mHandler.sendEmptyMessageDelayed(MSG_TIME, 1000 * COUNTING_SECOND);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Comment and tip screens trigger a refetch only on RESULT_OK, while the payment screen
        // triggers one only on RESULT_CANCELED; other request codes are ignored.
        switch (requestCode) {
            case COMMENT_REQUEST_CODE:
            case TIP_PAY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    sendOrderDetail();
                }
                break;
            case ORDER_PAY_REQUEST_CODE:
                if (resultCode == RESULT_CANCELED) {
                    sendOrderDetail();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancels the pending tick so the handler stops re-posting after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeMessage();
    }

    /**
     * Removes every queued MSG_TIME message, so at most one tick chain exists after setData
     * schedules a new one.
     */
    private void removeMessage() {
        if (mHandler.hasMessages(MSG_TIME)) {
            mHandler.removeMessages(MSG_TIME);
        }
    }

    /**
     * Passes the order id under Constant.KEY_ID, the extra initData reads.
     */
    public static void startOrderDetailActivity(BaseActivity baseActivity, String id) {
        Intent intent = new Intent(baseActivity, OrderDetailActivity.class);
        intent.putExtra(Constant.KEY_ID, id);
        baseActivity.startActivity(intent);
    }

    /**
     * Same launch as startOrderDetailActivity, but it accepts any Context instead of a
     * BaseActivity.
     */
    public static void startOrderDetailActivityFromWX(Context context, String id) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra(Constant.KEY_ID, id);
        context.startActivity(intent);
    }
}
