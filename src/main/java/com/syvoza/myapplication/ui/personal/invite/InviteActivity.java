/*
 * Shows the user's invite QR code and lets them save it, share an invite link to WeChat, or open
 * their invite records. onCreate registers the WeChat API, wires the views and requests the QR
 * code path from the server; the success callback stores the full address in mQrcodePath and loads
 * it into the image with Glide. Saving asks for confirmation, then for storage permission, and
 * only then hands mQrcodePath to SaveImageTask. All four clickable views share one listener,
 * dispatched by view id.
 */
package com.syvoza.myapplication.ui.personal.invite;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvoza.myapplication.R;
import com.syvoza.myapplication.icon.IconFontTypeFace;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.utils.SaveImageTask;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.utils.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseTitleActivity implements View.OnClickListener {

    private ImageView mIvQrcode;
    private TextView mTvSave;
    private TextView mTvIconWeixin;
    private TextView mTvIconTimeline;

    /**
     * Null until the QR request succeeds; saveImage passes whatever value it holds at that moment.
     */
    private String mQrcodePath;
    /**
     * Created and registered in onCreate, before any share click can reach shareWeixin.
     */
    private IWXAPI iwxapi;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with a null app id; the id is supplied by the registerApp call that follows.
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");

        initViews();
        sendInviteQrcode();
    }

    private void initViews() {
        Typeface icon = IconFontTypeFace.getTypeface();
        mTitle.setText("有偿邀请");
        mRightBtn.setText("邀请记录");
        mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The activity itself is the listener for this button and the three views below; onClick
        // tells them apart by id.
        mRightBtn.setOnClickListener(this);
        mIvQrcode = findViewById(R.id.iv_qrcode);
        mTvSave = findViewById(R.id.tv_save);
        mTvSave.setOnClickListener(this);
        mTvIconWeixin = findViewById(R.id.tv_icon_weixin);
        // Both share buttons use the icon font so their text glyphs render as icons.
        mTvIconWeixin.setTypeface(icon);
        mTvIconWeixin.setOnClickListener(this);
        mTvIconTimeline = findViewById(R.id.tv_icon_timeline);
        mTvIconTimeline.setTypeface(icon);
        mTvIconTimeline.setOnClickListener(this);
    }

    // 请求邀请二维码
    private void sendInviteQrcode() {
        // Every callback path below calls hideLoading, so the indicator never stays on after a
        // reply.
        showLoading();
        NetTool.sendInviteQrcode(new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                // Expects a reply shaped as {"data":{"qrcode":...}}; a missing key throws
                // JSONException out of success, leaving mQrcodePath unset. The loading indicator
                // is already hidden by then.
                String qrcode = data.getJSONObject("data").getString("qrcode");
                // The server returns a path relative to the base, so a value like /q.png becomes
                // NetTool.http followed by /q.png.
                mQrcodePath = NetTool.http + qrcode;
                setQrcodeImage();
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                // After the toast, the user is sent to the login screen.
                LoginActivity.startLoginActivity(InviteActivity.this);
            }

            @Override
            public void error(String mag) {
                hideLoading();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable() {
                // Only the indicator is cleared here; no message is shown in this activity.
                hideLoading();
            }
        });
    }

    private void setQrcodeImage() {
        Log.d("chqi", "qrcode path = " + mQrcodePath);
        // Posted to the UI thread so Glide and the ImageView are touched there, whichever thread
        // runs the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(InviteActivity.this).load(mQrcodePath).into(mIvQrcode);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_right:
                // 邀请记录
                InviteRecordActivity.startInviteRecordActivity(this);
                break;
            case R.id.tv_save:
                // 保存二维码到相册
                showSaveDialog();
                break;
            case R.id.tv_icon_weixin:
                // 微信好友
                shareWeixin(false);
                break;
            case R.id.tv_icon_timeline:
                // 朋友圈
                shareWeixin(true);
                break;
        }
    }

    /**
     * The negative button has no listener, so cancelling only dismisses the dialog.
     */
    private void showSaveDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("保存二维码到相册")
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveImageWithPermission();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // 请求读写权限保存二维码图片
    private void saveImageWithPermission() {
        // saveImage runs only after WRITE_EXTERNAL_STORAGE is granted; a denial just shows a
        // toast.
        requestRuntimePermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new BaseActivity.PermissionListener() {
            @Override
            public void onGranted() {
                saveImage();
            }

            @Override
            public void onDenied(List<String> deniedPermissionList) {
                ToastUtils.showShortToast("存储权限被拒绝，无法保存二维码");
            }
        });
    }

    private void saveImage() {
        // The task receives the full remote address, not a local file.
        new SaveImageTask(this).execute(mQrcodePath);
    }

    private void shareWeixin(boolean isTimeLine) {
        // Checked first so no message is built when WeChat is absent.
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtils.showShortToast("未安装微信，无法分享");
            return;
        }

        WXWebpageObject webPage = new WXWebpageObject();
        // The shared link carries the current user's id as the id query parameter.
        webPage.webpageUrl = NetTool.http + "/demo/file/index.html?push=1&id=" + UserInfo.currentId();
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = "【示例配送平台】诚邀您的加入";
        msg.description = "全城配送，1小时送达，送货上门！新户注册领10元红包！";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The thumbnail is the launcher icon, decoded and converted to bytes.
        msg.thumbData = Util.bmpToByteArray(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // true sends to the timeline (moments), false to a chat session.
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so "webpage" becomes "webpage"
        // followed by that number; a null type gives the number alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /***
     * 启动InviteActivity
     * @param baseActivity 启动所需传入的Activity
     */
    public static void startInviteActivity(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, InviteActivity.class);
        baseActivity.startActivity(intent);
    }

}
