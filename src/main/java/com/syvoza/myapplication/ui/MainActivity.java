/*
 * Main home screen: a map that finds the device's location, turns the centre of the camera into a
 * street address, and fetches the number of nearby riders and the current weather for that point,
 * plus a side drawer holding the user's account, balance and shortcuts. The coordinates
 * mLatitude/mLongitude are shared state. Each successful location fix and each finished camera
 * move overwrites them, and they are written to SharedPreferencesUtil. The refresh button and the
 * place-order button read them. The drawer reloads the user's personal data from the server each
 * time it opens. Most drawer entries first check UserInfo.hasLogin().
 */
package com.syvoza.myapplication.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvoza.myapplication.R;
import com.syvoza.myapplication.config.Config;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.constant.WebPageConstant;
import com.syvoza.myapplication.icon.IconFontTypeFace;
import com.syvoza.myapplication.model.CommonSendAddress;
import com.syvoza.myapplication.model.HomeCouponItemBean;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.net.SimpleNetworkCallback;
import com.syvoza.myapplication.receiver.NetworkChangReceiver;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.ui.personal.AssociatorActivity;
import com.syvoza.myapplication.ui.personal.CouponActivity;
import com.syvoza.myapplication.ui.personal.SignInActivity;
import com.syvoza.myapplication.ui.personal.WebActivity;
import com.syvoza.myapplication.ui.personal.invite.InviteActivity;
import com.syvoza.myapplication.ui.personal.message.MessageCenterActivity;
import com.syvoza.myapplication.ui.personal.order.OrderActivity;
import com.syvoza.myapplication.ui.personal.recharge.FineBalanceActivity;
import com.syvoza.myapplication.ui.personal.recharge.RechargeActivity;
import com.syvoza.myapplication.ui.personal.setting.PersonalMeansActivity;
import com.syvoza.myapplication.ui.personal.setting.SettingActivity;
import com.syvoza.myapplication.ui.placeorder.PlaceOrderActivity;
import com.syvoza.myapplication.utils.CacheUtils;
import com.syvoza.myapplication.utils.GlideCircleTransform;
import com.syvoza.myapplication.utils.SharedPreferencesUtil;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.utils.Util;
import com.syvoza.myapplication.view.GraphicButton;
import com.syvoza.myapplication.view.HomeCouponDialog;
import com.syvoza.myapplication.view.MyMapView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own camera-change, geocode-search and click listener. Only tv_point, tv_sign_in and
 * tv_to_rider are wired to the shared onClick below; every other view gets its own anonymous
 * listener.
 */
public class MainActivity extends BaseTitleActivity implements AMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {
    private MyMapView mMapView;
    private DrawerLayout mDrawerLayout;
    private ImageView mIvWeather;
    private TextView mTvRider;
    private TextView mTvNum;
    private TextView mTvDeliver;
    private TextView mTvAddress;
    private TextView mTvRefresh;
    private TextView mTvLocation;
    private TextView mTvHelp;
    private TextView mTvNoLogin;
    private LinearLayout mLlNoLogin;
    private LinearLayout mLlLogin;
    private ImageView mIvLoginHeaderImage;
    private TextView mTvLoginRight;
    private TextView mTvLoginLevel;
    private TextView mTvLoginPhone;
    private TextView mTvPoint;
    private TextView mTvCurrentPoint;
    private TextView mTvBalanceText;
    private TextView mTvBalanceMoney;
    private TextView mTvRecharge;
    private TextView mTvCoupon;
    private TextView mTvInvite;
    private TextView mTvPrinciple;
    private TextView mTvToRider;
    private TextView mTvSignIn;
    private GraphicButton mBtnService;
    private GraphicButton mBtnMessage;
    private GraphicButton mBtnSettings;
    private GraphicButton mBtnOrderAll;
    private GraphicButton mBtnOrderPayment;
    private GraphicButton mBtnOrderOrders;
    private GraphicButton mBtnOrderDeliver;
    private GraphicButton mBtnOrderReceipt;

    /**
     * Both coordinates start at 0 and stay there until a location fix or a finished camera move
     * writes them, so a refresh or an order before either of those sends 0,0.
     */
    private double mLatitude = 0;
    private double mLongitude = 0;
    /**
     * Formatted address and building name from the last successful reverse-geocode. Both stay
     * empty until one arrives, and are handed to PlaceOrderActivity as they stand.
     */
    private String mAddress = "";
    private String mDetail = "";
    /**
     * Filled from the personal-data response and also stored through CacheUtils. The call dialog
     * and the call itself read the cached copy, not this field.
     */
    private String mCustomerService = "";
    /**
     * Sign-in state from the last personal-data response. It starts false, so the sign-in dialog
     * is offered until a response reports the day as signed.
     */
    private boolean mIsSignIn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean canBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer is looked up first because the header button and many click handlers call
        // mDrawerLayout. initPersonal must finish before the drawer can open, since initBalance
        // writes to views that initPersonal finds.
        initDrawerLayout();
        initMap(savedInstanceState);
        initHeader();
        initViews();
        initPersonal();

        // Location is only requested when a connection exists. Otherwise a toast is shown and the
        // coordinates keep their last values until the user taps the location button or moves the
        // map.
        if (NetworkChangReceiver.isConnectivity(Config.getInstance().getApplicationContext())) {
            startLocationWithPermission();
        } else {
            Toast.makeText(getApplicationContext(), "当前网络不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
        }
        // Only launches made through startWithCoupon carry key_coupon, so the coupon dialog
        // appears only for those, and only here in onCreate.
        if (getIntent().hasExtra("key_coupon")) {
            showHomeCouponDialog();
        }
    }

    /**
     * Fills the dialog from the startWithCoupon extras. A total that is not a number shows 0.
     */
    private void showHomeCouponDialog() {
        // The total arrives as text and is cut to an int. For example "12.8" parses to 12.8f and
        // casts to 12, while "abc" fails to parse and leaves 0.
        int total = 0;
        try {
            total = (int) Float.parseFloat(getIntent().getStringExtra("key_total"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The TypeToken keeps the generic element type, so Gson builds HomeCouponItemBean objects
        // rather than untyped maps.
        List<HomeCouponItemBean> itemBeanList = new Gson().fromJson(getIntent().getStringExtra("key_coupon"),
                new TypeToken<List<HomeCouponItemBean>>() {
                }.getType());
        new HomeCouponDialog(this)
                .setGivePrice(total)
                .setItemData(itemBeanList)
                .setOnCouponClickListener(new HomeCouponDialog.OnCouponClickListener() {
                    @Override
                    public void onCouponClick() {
                        CouponActivity.startCouponActivity(MainActivity.this);
                    }
                })
                .setOnUseClickListener(new HomeCouponDialog.OnUseClickListener() {
                    @Override
                    public void onUseClick() {
                        ToastUtils.showShortToast("use clicked");
                    }
                })
                .show();
    }

    private void initDrawerLayout() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Fires on every opening of the drawer, so balance, points and sign-in state are reloaded
        // each time rather than once.
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                initBalance();
            }
        });
    }

    private void initMap(Bundle savedInstanceState) {
        mMapView = findViewById(R.id.map_view);
        // Forwards the saved state to the map view; it is paired with onSaveInstanceState further
        // down. The next three calls register this activity for location fixes, camera moves and
        // reverse-geocode results.
        mMapView.onCreate(savedInstanceState);
        mMapView.initLocationClient(mAMapLocationListener);
        mMapView.setOnCameraChangeListener(this);
        mMapView.initGeocodeSearch(this);
    }

    /**
     * When logged out, this clears the balance and point labels and hides the sign-in label.
     * INVISIBLE keeps its layout space, so the drawer does not shift. When logged in, it fetches
     * fresh data.
     */
    private void initBalance() {
        if (!UserInfo.hasLogin()) {
            mTvBalanceMoney.setText("");
            mTvCurrentPoint.setText("");
            mTvSignIn.setVisibility(View.INVISIBLE);
        } else {
            sendPersonalMeans();
        }
    }

    /**
     * Expects a response of the shape data.data (the user record saved by UserInfo),
     * data.customerService and data.sign. A missing key throws JSONException out of success before
     * any view is touched. Parsing happens in the callback, and only the view updates are posted
     * with runOnUiThread.
     */
    private void sendPersonalMeans() {
        showLoading();
        NetTool.sendUserPersonalMeans(new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                JSONObject dataJsonObject = data.getJSONObject("data").getJSONObject("data");
                UserInfo.saveUserInfo(dataJsonObject);
                mCustomerService = data.getJSONObject("data").getString("customerService");
                CacheUtils.setCustomerService(mCustomerService);
                // Declared final so the UI runnable below can capture it.
                final String sign = data.getJSONObject("data").getString("sign");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String headImageUrl = UserInfo.currentHeadImageUrl();
                        // With no stored head image, the bundled portrait is shown. Otherwise the
                        // URL is loaded with the same portrait as the error image. Both paths
                        // apply the circular transform.
                        if (TextUtils.isEmpty(headImageUrl)) {
                            Glide.with(MainActivity.this)
                                    .load(R.drawable.portrait)
                                    .transform(new GlideCircleTransform(MainActivity.this))
                                    .into(mIvLoginHeaderImage);
                        } else {
                            Glide.with(MainActivity.this)
                                    .load(headImageUrl)
                                    .error(R.drawable.portrait)
                                    .transform(new GlideCircleTransform(MainActivity.this))
                                    .into(mIvLoginHeaderImage);
                        }
                        mTvLoginPhone.setText(UserInfo.currentPhone());

                        // Maps the four member levels to their labels plus the level icon glyph.
                        // Any other level leaves whatever text the label already had.
                        int level = UserInfo.currentLevel();
                        switch (level) {
                            case Constant.ASSOCIATOR_NORMAL:
                                mTvLoginLevel.setText("普通会员" + getString(R.string.personal_level_icon));
                                break;
                            case Constant.ASSOCIATOR_SLIVER:
                                mTvLoginLevel.setText("银卡会员" + getString(R.string.personal_level_icon));
                                break;
                            case Constant.ASSOCIATOR_GOLD:
                                mTvLoginLevel.setText("金卡会员" + getString(R.string.personal_level_icon));
                                break;
                            case Constant.ASSOCIATOR_BLACK:
                                mTvLoginLevel.setText("黑卡会员" + getString(R.string.personal_level_icon));
                                break;

                            default:
                                break;
                        }

                        mTvCurrentPoint.setText(UserInfo.currentIntagral() + "分");

                        // Only the exact string "0" marks today as signed and blocks the sign-in
                        // dialog. Any other value, including an empty one, shows the not-signed
                        // style and allows signing.
                        if ("0".equals(sign)) {
                            mTvSignIn.setText("今日已签到");
                            mTvSignIn.setBackgroundResource(R.drawable.personal_sign_in_bg);
                            mIsSignIn = true;
                        } else {
                            mTvSignIn.setText("每日签到赚积分");
                            mTvSignIn.setBackgroundResource(R.drawable.personal_sign_in_not_bg);
                            mIsSignIn = false;
                        }
                        mTvSignIn.setVisibility(View.VISIBLE);

                        // The balance is stored as text. For example "12.5" parses to 12.5f and is
                        // formatted through main_balance_suffix, while a value that is not a
                        // number shows 0.
                        float overplus = 0;
                        String over = UserInfo.currentOverplus();
                        try {
                            overplus = Float.parseFloat(over);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        mTvBalanceMoney.setText(getString(R.string.main_balance_suffix, overplus));
                    }
                });
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawers();
                    }
                });
                LoginActivity.startLoginActivity(MainActivity.this);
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
     * mTitle, mLeftBtn and mRightBtn come from BaseTitleActivity. Both buttons use the icon font,
     * so their texts are glyph strings. The left button opens the drawer from the start edge, and
     * the right one opens the order list or, when logged out, the login screen.
     */
    public void initHeader() {
        mTitle.setText(R.string.main_title);

        Typeface icon = IconFontTypeFace.getTypeface();
        mLeftBtn.setTypeface(icon);
        mLeftBtn.setText(R.string.main_title_icon_personal);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });

        mRightBtn.setTypeface(icon);
        mRightBtn.setText(R.string.main_title_icon_order);
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.hasLogin()) {
                    mDrawerLayout.closeDrawers();
                    OrderActivity.startOrderActivity(MainActivity.this);
                } else {
                    ToastUtils.showShortToast("您还没登录呢，请移步至登录页面");
                    LoginActivity.startLoginActivity(MainActivity.this);
                }
            }
        });
    }

    public void initViews() {
        mIvWeather = findViewById(R.id.iv_weather);
        mTvRider = findViewById(R.id.tv_rider);
        mTvNum = findViewById(R.id.tv_num);
        mTvDeliver = findViewById(R.id.tv_deliver);
        mTvAddress = findViewById(R.id.tv_address);
        mTvRefresh = findViewById(R.id.tv_refresh);
        // Refresh reuses the stored coordinates instead of asking for a new fix, so it reports for
        // the last fix or the last camera position.
        mTvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("刷新", "mLongitude:" + mLongitude + ", mLatitude:" + mLatitude);
                sendNearbyRidersAndWeather(mLongitude, mLatitude);
            }
        });
        mTvLocation = findViewById(R.id.tv_location);
        mTvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the full permission-and-locate flow again; a successful fix recentres the
                // map and overwrites the coordinates.
                startLocationWithPermission();
            }
        });
        mTvHelp = findViewById(R.id.tv_help);
        mTvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.hasLogin()) {
                    // Coordinates are converted to strings in the order address, detail, latitude,
                    // longitude. The address and detail are whatever the last reverse-geocode
                    // gave, possibly empty.
                    CommonSendAddress sendAddress = new CommonSendAddress(mAddress, mDetail,
                            String.valueOf(mLatitude), String.valueOf(mLongitude));
                    PlaceOrderActivity.startPlaceOrderActivity(MainActivity.this, sendAddress);
                } else {
                    ToastUtils.showShortToast("您还没登录呢，请移步至登录页面");
                    LoginActivity.startLoginActivity(MainActivity.this);
                }
            }
        });
    }

    /**
     * Finds and wires all drawer views. Entries behave in two ways when logged out: the order
     * buttons only show a toast and also open LoginActivity, while balance, recharge, coupon,
     * invite, messages and settings only show the toast.
     */
    public void initPersonal() {
        Typeface icon = IconFontTypeFace.getTypeface();
        mLlNoLogin = findViewById(R.id.header);
        mTvNoLogin = findViewById(R.id.login_registration);
        mTvNoLogin.setTypeface(icon);
        mTvNoLogin.setText("登录／注册  " + getString(R.string.personal_header_login_register));
        mLlNoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();
                LoginActivity.startLoginActivity(MainActivity.this);
            }
        });

        mLlLogin = findViewById(R.id.login_header);
        mIvLoginHeaderImage = findViewById(R.id.header_image);
        mTvLoginRight = findViewById(R.id.header_right);
        mTvLoginRight.setTypeface(icon);
        mTvLoginLevel = findViewById(R.id.user_level);
        mTvLoginLevel.setTypeface(icon);
        mTvLoginPhone = findViewById(R.id.user_phone);

        mLlLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();
                PersonalMeansActivity.startPersonalMeansActivity(MainActivity.this);
            }
        });

        mTvLoginLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();
                AssociatorActivity.startAssociatorActivity(MainActivity.this);
            }
        });
        // Must come after mLlNoLogin and mLlLogin are assigned above, because it toggles their
        // visibility.
        initLoginLayout();

        mTvPoint = findViewById(R.id.tv_point);
        mTvPoint.setOnClickListener(this);
        mTvPoint.setText("积分" + getString(R.string.personal_balance_recharge_icon));
        mTvCurrentPoint = findViewById(R.id.tv_current);
        mTvSignIn = findViewById(R.id.tv_sign_in);
        mTvSignIn.setOnClickListener(this);

        mTvBalanceText = findViewById(R.id.balance);
        mTvBalanceText.setTypeface(icon);
        mTvBalanceText.setText("余额" + getString(R.string.personal_balance_recharge_icon));
        mTvBalanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.hasLogin()) {
                    mDrawerLayout.closeDrawers();
                    FineBalanceActivity.startFineBalanceActivity(MainActivity.this);
                } else {
                    ToastUtils.showShortToast("您还没登录呢，请移步至登录页面");
                }
            }
        });
        mTvBalanceMoney = findViewById(R.id.balance_money);
        mTvRecharge = findViewById(R.id.tv_recharge);
        mTvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.hasLogin()) {
                    mDrawerLayout.closeDrawers();
                    RechargeActivity.startRechargeActivity(MainActivity.this);
                } else {
                    ToastUtils.showShortToast("您还没登录呢，请移步至登录页面");
                }
            }
        });
        // Each of the five order buttons opens OrderActivity on its own page constant, so adding a
        // tab means adding a constant and a button here.
        mBtnOrderAll = findViewById(R.id.order_all);
        mBtnOrderAll.setImageResource(R.drawable.full);
        mBtnOrderAll.setButtonText("全部订单");
        mBtnOrderAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.hasLogin()) {
                    mDrawerLayout.closeDrawers();
                    OrderActivity.startOrderActivity(MainActivity.this, Constant.PAGE_ALL);
                } else {
                    ToastUtils.showShortToast("您还没登录呢，请移步至登录页面");
                    LoginActivity.startLoginActivity(MainActivity.this);
                }
            }
        });
        mBtnOrderPayment = findViewById(R.id.order_payment);
        mBtnOrderPayment.setImageResource(R.drawable.payment);
        mBtnOrderPayment.setButtonText("待支付");
        mBtnOrderPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.hasLogin()) {
                    mDrawerLayout.closeDrawers();
                    OrderActivity.startOrderActivity(MainActivity.this, Constant.PAGE_TO_PAY);
                } else {
                    ToastUtils.showShortToast("您还没登录呢，请移步至登录页面");
                    LoginActivity.startLoginActivity(MainActivity.this);
                }
            }
        });
        mBtnOrderOrders = findViewById(R.id.order_orders);
        mBtnOrderOrders.setImageResource(R.drawable.waiting);
        mBtnOrderOrders.setButtonText("待接单");
        mBtnOrderOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.hasLogin()) {
                    mDrawerLayout.closeDrawers();
                    OrderActivity.startOrderActivity(MainActivity.this, Constant.PAGE_TO_TAKE);
                } else {
                    ToastUtils.showShortToast("您还没登录呢，请移步至登录页面");
                    LoginActivity.startLoginActivity(MainActivity.this);
                }
            }
        });
        mBtnOrderDeliver = findViewById(R.id.order_deliver);
        mBtnOrderDeliver.setImageResource(R.drawable.pickup);
        mBtnOrderDeliver.setButtonText("待发货");
        mBtnOrderDeliver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.hasLogin()) {
                    mDrawerLayout.closeDrawers();
                    OrderActivity.startOrderActivity(MainActivity.this, Constant.PAGE_DELIVER);
                } else {
                    ToastUtils.showShortToast("您还没登录呢，请移步至登录页面");
                    LoginActivity.startLoginActivity(MainActivity.this);
                }
            }
        });
        mBtnOrderReceipt = findViewById(R.id.order_receipt);
        mBtnOrderReceipt.setImageResource(R.drawable.transit);
        mBtnOrderReceipt.setButtonText("待收货");
        mBtnOrderReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.hasLogin()) {
                    mDrawerLayout.closeDrawers();
                    OrderActivity.startOrderActivity(MainActivity.this, Constant.PAGE_RECEIVE);
                } else {
                    ToastUtils.showShortToast("您还没登录呢，请移步至登录页面");
                    LoginActivity.startLoginActivity(MainActivity.this);
                }
            }
        });
        mTvCoupon = findViewById(R.id.tv_coupon);
        mTvCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.hasLogin()) {
                    mDrawerLayout.closeDrawers();
                    CouponActivity.startCouponActivity(MainActivity.this);
                } else {
                    ToastUtils.showShortToast("您还没登录呢，请移步至登录页面");
                }
            }
        });
        mTvInvite = findViewById(R.id.tv_invite);
        mTvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.hasLogin()) {
                    mDrawerLayout.closeDrawers();
                    InviteActivity.startInviteActivity(MainActivity.this);
                } else {
                    ToastUtils.showShortToast("您还没登录呢，请移步至登录页面");
                }
            }
        });
        mTvPrinciple = findViewById(R.id.tv_deliver_principle);
        mTvPrinciple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed web page with no login check; the rider link in onClick behaves
                // the same way.
                WebActivity.startWebActivity(MainActivity.this, WebPageConstant.MERCHANTS_DISTRIBUTION_RULE);
            }
        });
        mTvToRider = findViewById(R.id.tv_to_rider);
        mTvToRider.setOnClickListener(this);
        mBtnService = findViewById(R.id.btn_service);
        mBtnService.setImageResource(R.drawable.service);
        mBtnService.setButtonText("呼叫客服");
        mBtnService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Available while logged out too. The dialog then shows whatever number CacheUtils
                // holds.
                showCallPhoneDialog();
            }
        });
        mBtnMessage = findViewById(R.id.btn_message);
        mBtnMessage.setImageResource(R.drawable.notice);
        mBtnMessage.setButtonText("消息通知");
        mBtnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.hasLogin()) {
                    mDrawerLayout.closeDrawers();
                    MessageCenterActivity.startMessageCenterActivity(MainActivity.this);
                } else {
                    ToastUtils.showShortToast("您还没登录呢，请移步至登录页面");
                }
            }
        });
        mBtnSettings = findViewById(R.id.btn_setting);
        mBtnSettings.setImageResource(R.drawable.set);
        mBtnSettings.setButtonText("设置");
        mBtnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.hasLogin()) {
                    mDrawerLayout.closeDrawers();
                    SettingActivity.startSettingActivity(MainActivity.this);
                } else {
                    ToastUtils.showShortToast("您还没登录呢，请移步至登录页面");
                }
            }
        });
    }

    /**
     * The message and the later call both read CacheUtils.getCustomerService(), which
     * sendPersonalMeans fills. The positive button does not dial directly; it goes through the
     * permission request.
     */
    private void showCallPhoneDialog() {
        new AlertDialog.Builder(this)
                .setTitle("联系客服")
                .setMessage(CacheUtils.getCustomerService() + " 客服")
                .setPositiveButton("呼出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callPhoneWithPermission();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * CALL_PHONE is requested at runtime. When granted, Util.startCallPhone dials the cached
     * number; when denied, only a toast is shown.
     */
    private void callPhoneWithPermission() {
        requestRuntimePermission(new String[]{
                Manifest.permission.CALL_PHONE,
        }, new BaseActivity.PermissionListener() {
            @Override
            public void onGranted() {
                Util.startCallPhone(MainActivity.this, CacheUtils.getCustomerService());
            }

            @Override
            public void onDenied(List<String> deniedPermissionList) {
                ToastUtils.showShortToast("打电话权限被拒绝，联系客服失败");
            }
        });
    }

    /**
     * Exactly one of the two drawer headers is visible at any time. It is re-run from onNewIntent
     * so that a login elsewhere is reflected when this screen comes back.
     */
    private void initLoginLayout() {
        if (UserInfo.hasLogin()) {
            mLlNoLogin.setVisibility(View.GONE);
            mLlLogin.setVisibility(View.VISIBLE);
        } else {
            mLlNoLogin.setVisibility(View.VISIBLE);
            mLlLogin.setVisibility(View.GONE);
        }
    }

    /**
     * The spinner starts before the permission request. It is hidden in onLocationChanged after a
     * grant, or in onDenied. The phone-state and storage permissions are requested together with
     * the two location permissions.
     */
    private void startLocationWithPermission() {
        showLoading();
        requestRuntimePermission(new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new BaseActivity.PermissionListener() {
            @Override
            public void onGranted() {
                mMapView.startLocation();
            }

            @Override
            public void onDenied(List<String> deniedPermissionList) {
                // Builds the toast from the denied permissions. ACCESS_COARSE_LOCATION has no
                // case, so it adds nothing. For example, denying fine location and storage lists
                // the location label, then the storage label, then the fixed suffix.
                StringBuilder stringBuilder = new StringBuilder();
                for (String permission : deniedPermissionList) {
                    switch (permission) {
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            stringBuilder.append("定位权限 ");
                            break;

                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            stringBuilder.append("存储权限 ");
                            break;

                        case Manifest.permission.READ_PHONE_STATE:
                            stringBuilder.append("读取手机状态权限 ");
                            break;
                    }
                }
                stringBuilder.append("被拒绝，无法完成定位，请打开相应权限！");
                ToastUtils.showLongToast(stringBuilder.toString());
                hideLoading();
            }
        });
    }

    /**
     * hideLoading runs on every callback, even a null one. Error code 0 is the only success path:
     * it stores the fix in the fields and preferences, recentres the map and stops location, so
     * each start yields at most one successful fix.
     */
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            Log.d("appdebug", "onLocationChanged");
            hideLoading();
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    mLatitude = amapLocation.getLatitude();
                    mLongitude = amapLocation.getLongitude();
                    Log.d("appdebug", "AMapLocationListener");
                    Log.d("appdebug", "lat = " + mLatitude);
                    Log.d("appdebug", "long = " + mLongitude);
                    SharedPreferencesUtil.setLat(mLatitude);
                    SharedPreferencesUtil.setLong(mLongitude);
                    mMapView.changeTheCenterPointOfTheMap(amapLocation.getLatitude(), amapLocation.getLongitude());
                    mMapView.stopLocation();
                } else {
                    // On failure, location is not stopped, so later callbacks from the same
                    // request can still arrive.
                    ToastUtils.showLongToast("定位失败");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view's lifecycle calls are forwarded from each matching activity callback, in
        // the same order as the activity's own super calls.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Left empty so that only the settled position triggers geocoding and network calls, not every
     * intermediate frame of a drag.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Reverse-geocodes the new centre, with the result arriving in onRegeocodeSearched. It then
     * overwrites the shared coordinates and preferences and fetches riders and weather. Note that
     * the request takes longitude before latitude.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng target = cameraPosition.target;
        LatLonPoint latLonPoint = new LatLonPoint(target.latitude, target.longitude);
        mMapView.coordinateRotationAddress(latLonPoint);

        mLatitude = target.latitude;
        mLongitude = target.longitude;
        Log.d("appdebug", "onCameraChangeFinish()");
        Log.d("appdebug", "lat = " + mLatitude);
        Log.d("appdebug", "long = " + mLongitude);
        SharedPreferencesUtil.setLat(mLatitude);
        SharedPreferencesUtil.setLong(mLongitude);
        sendNearbyRidersAndWeather(target.longitude, target.latitude);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Only result code 1000 is treated as success; any other code shows a toast and leaves the
        // address label and fields unchanged.
        if (i == 1000) {
            RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
            mAddress = regeocodeAddress.getFormatAddress();
            mDetail = regeocodeAddress.getBuilding();

            String addressText;
            // Keeps the text after the first occurrence of the district character. For example, an
            // address of the form City + District + "Road 1" with building "Tower B" displays as
            // "Road 1Tower B". The full mAddress is still kept for the order.
            if (mAddress.contains("区")) {
                String substring = mAddress.substring(mAddress.indexOf("区") + 1);
                addressText = substring + mDetail;
            } else {
                addressText = mAddress + mDetail;
            }
            mTvAddress.setText(addressText);
            Log.d("appdebug", "onRegeocodeSearched：address = " + mAddress + " detail = " + mDetail);
        } else {
            ToastUtils.showLongToast("无法获得该地理信息");
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Sends the coordinates as strings. The success path sleeps 300 ms on the callback thread
     * before hiding the spinner. It reads the weather text from "freight", the period from "day"
     * and the rider count from "data", each as a string.
     */
    private void sendNearbyRidersAndWeather(double longitude, double latitude) {
        showLoading();
        NetTool.sendNearbyRidersAndWeather(String.valueOf(longitude), String.valueOf(latitude), new SimpleNetworkCallback() {
            @Override
            public void success(JSONObject data) throws JSONException {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                hideLoading();
                JSONObject dataJsonObject = data.getJSONObject("data");
                final String weather = dataJsonObject.getString("freight");
                final String day = dataJsonObject.getString("day");
                final String digit = dataJsonObject.getString("data");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvNum.setText(digit + "位");
                        // Day "1" with sunny or light/moderate rain uses the day icons and black
                        // text, and day "2" uses the night icons and white text. Any other
                        // combination leaves both the previous icon and the previous text colour
                        // unchanged.
                        if ("晴天".equals(weather) && "1".equals(day)) {
                            mIvWeather.setImageResource(R.drawable.sunny);
                            changeTextColor(R.color.black);
                        } else if (("中雨".equals(weather) || "小雨".equals(weather)) && "1".equals(day)) {
                            mIvWeather.setImageResource(R.drawable.rain);
                            changeTextColor(R.color.black);
                        } else if ("晴天".equals(weather) && "2".equals(day)) {
                            mIvWeather.setImageResource(R.drawable.night);
                            changeTextColor(R.color.white);
                        } else if (("中雨".equals(weather) || "小雨".equals(weather)) && "2".equals(day)) {
                            mIvWeather.setImageResource(R.drawable.nightrain);
                            changeTextColor(R.color.white);
                        }
                    }
                });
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
     * Recolours the four labels drawn over the weather background so they stay readable against
     * day or night art.
     */
    private void changeTextColor(int colorId) {
        mTvRider.setTextColor(Util.getResColor(colorId));
        mTvNum.setTextColor(Util.getResColor(colorId));
        mTvDeliver.setTextColor(Util.getResColor(colorId));
        mTvAddress.setTextColor(Util.getResColor(colorId));
    }

    /**
     * Runs when an existing instance is brought forward by a new start. It refreshes the header
     * and locates again but does not re-read coupon extras, so the coupon dialog appears only on
     * creation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initLoginLayout();
        startLocationWithPermission();
    }

    /**
     * Handles the three views registered with this activity. Points and sign-in need a login,
     * while the rider page does not.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_point:
                if (UserInfo.hasLogin()) {
                    mDrawerLayout.closeDrawers();
                    SignInActivity.startSignInActivity(this);
                } else {
                    ToastUtils.showShortToast("您还没登录呢，请移步至登录页面");
                }
                break;
            case R.id.tv_sign_in:
                if (UserInfo.hasLogin()) {
                    toSignInDialog();
                } else {
                    ToastUtils.showShortToast("您还没登录呢，请移步至登录页面");
                }
                break;
            case R.id.tv_to_rider:
                WebActivity.startWebActivity(this, WebPageConstant.RUNNER);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing once today is already signed. The dialog cannot be cancelled, so the user must
     * choose a button.
     */
    private void toSignInDialog() {
        if (!mIsSignIn) {
            new AlertDialog.Builder(this)
                    .setTitle("签到")
                    .setMessage("现在签到，赚取积分？")
                    .setPositiveButton("签到", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toSignIn();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show();

        }
    }

    /**
     * A successful sign-in calls sendPersonalMeans on the UI thread, which reloads points and
     * flips the sign-in label through the sign field.
     */
    private void toSignIn() {
        showLoading();
        NetTool.sendSignIn(new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendPersonalMeans();
                    }
                });
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(MainActivity.this);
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
     * Plain start from another activity in this app; no extras are added, so no coupon dialog is
     * shown.
     */
    public static void startMainActivity(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, MainActivity.class);
        baseActivity.startActivity(intent);
    }

    /**
     * Opens the main screen with the coupon dialog; couponJson is a JSON array of
     * HomeCouponItemBean.
     */
    public static void startWithCoupon(BaseActivity activity, String total, String couponJson) {
        // Both extras are read in showHomeCouponDialog; key_coupon alone decides whether the
        // dialog is shown.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("key_total", total);
        intent.putExtra("key_coupon", couponJson);
        activity.startActivity(intent);
    }

    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required by Android when startActivity is called from a
        // Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
