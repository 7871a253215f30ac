/*
 * Collects one sender or receiver contact for an order (address, detail, name and phone) in one of
 * two modes chosen by an int extra. On create the mode is read first, then the views are bound,
 * then the fields are filled from the launch intent: either a full info object or a bare address.
 * If no address arrives that way, the address picker opens at once. A later address delivered to
 * this same instance comes through onNewIntent into setAddress, and a picked contact comes back
 * through onActivityResult into handleContact. Save checks the inputs, builds a fresh model for
 * the current mode and hands it to PlaceOrderActivity.
 */
package com.syvoza.myapplication.ui.placeorder;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.CommonReceiveAddress;
import com.syvoza.myapplication.model.CommonSendAddress;
import com.syvoza.myapplication.model.ReceiveInfo;
import com.syvoza.myapplication.model.SendInfo;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.utils.Util;

import java.util.List;

public class PerfectInfoActivity extends BaseTitleActivity
        implements View.OnClickListener {

    /**
     * Request code for the contact picker, so onActivityResult can pick out its result.
     */
    public static final int CONTACTS_REQUEST_CODE = 123;

    private TextView mTvTitle;
    private EditText mEtAddress;
    private EditText mEtDetail;
    private EditText mEtName;
    private EditText mEtPhone;
    private TextView mTvContact;
    private TextView mTvSave;

    /**
     * Full address taken from the address model, not the short text shown in mEtAddress; save
     * reads this field, so typing into mEtAddress changes nothing that is saved. It stays null
     * until an address arrives, and save rejects that.
     */
    private String mAddress;
    /**
     * Coordinates start as empty strings and go into the saved model unchanged if no address
     * source overwrites them.
     */
    private String mLat = "";
    private String mLong = "";

    /**
     * Mode for the whole screen; it falls back to TYPE_SEND when the launch intent has no type
     * extra.
     */
    private int mType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_perfect_info;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: setView branches on mType set by initData and writes into views bound by
        // initViews.
        initData();
        initViews();
        setView();

        // Runs after prefill, so the picker opens only when neither the info extra nor the address
        // extra supplied an address.
        if (TextUtils.isEmpty(mEtAddress.getText())) {
            AddressActivity.startAddressActivity(this, mType);
        }

    }

    private void initData() {
        mType = getIntent().getIntExtra(Constant.KEY_INFO_TYPE, Constant.TYPE_SEND);
    }

    private void initViews() {
        mTvTitle = findViewById(R.id.tv_title);
        mEtAddress = findViewById(R.id.et_address);
        mEtAddress.setOnClickListener(this);
        mEtDetail = findViewById(R.id.et_detail);
        mEtName = findViewById(R.id.et_name);
        mEtPhone = findViewById(R.id.et_phone);
        mTvContact = findViewById(R.id.tv_contact);
        mTvContact.setOnClickListener(this);
        mTvSave = findViewById(R.id.tv_save);
        mTvSave.setOnClickListener(this);
    }

    private void setView() {
        Intent intent = getIntent();
        // A type matching neither constant gets no title, hints or prefill here, while setAddress
        // and save treat any non-send value as the receive mode.
        if (mType == Constant.TYPE_SEND) {
            mTitle.setText("发货人信息");
            mTvTitle.setText(R.string.perfect_info_send_title);
            mEtName.setHint(R.string.perfect_info_send_name_hint);
            mEtPhone.setHint(R.string.perfect_info_send_phone_hint);

            // In both modes a full info under "key_info" wins over a bare address under
            // "key_address".
            SendInfo sendInfo = (SendInfo) intent.getSerializableExtra(Constant.KEY_INFO);
            // If the info carries no address, only name and phone are filled; the address box
            // stays empty and onCreate then opens the picker.
            if (sendInfo != null) {
                CommonSendAddress sendAddress = sendInfo.getCommonSendAddress();
                if (sendAddress != null) {
                    mAddress = sendAddress.getAddress();
                    mEtAddress.setText(sendAddress.getShortSendAddress());
                    mEtDetail.setText(sendAddress.getSenddetail());
                    // 光标默认显示在末尾
                    mEtDetail.setSelection(sendAddress.getSenddetail().length());
                    mLat = sendAddress.getAddlat();
                    mLong = sendAddress.getAddlng();
                }
                mEtName.setText(sendInfo.getSendName());
                mEtPhone.setText(sendInfo.getSendPhone());
            } else {
                setAddress(intent);
            }
        } else if (mType == Constant.TYPE_RECEIVE) {
            mTitle.setText("收货人信息");
            mTvTitle.setText(R.string.perfect_info_receive_title);
            mEtName.setHint(R.string.perfect_info_receive_name_hint);
            mEtPhone.setHint(R.string.perfect_info_receive_phone_hint);

            ReceiveInfo receiveInfo = (ReceiveInfo) intent.getSerializableExtra(Constant.KEY_INFO);
            if (receiveInfo != null) {
                CommonReceiveAddress receiveAddress = receiveInfo.getCommonReceiveAddress();
                if (receiveAddress != null) {
                    mAddress = receiveAddress.getReciveaddress();
                    mEtAddress.setText(receiveAddress.getShortReceiveAddress());
                    mEtDetail.setText(receiveAddress.getRecivedetail());
                    // 光标默认显示在末尾
                    mEtDetail.setSelection(receiveAddress.getRecivedetail().length());
                    mLat = receiveAddress.getRecivelat();
                    mLong = receiveAddress.getRecivelng();
                }
                mEtName.setText(receiveInfo.getReceiveName());
                mEtPhone.setText(receiveInfo.getReceivePhone());
            } else {
                setAddress(intent);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_address:
                // The address box works as a button that reopens the picker in the current mode.
                AddressActivity.startAddressActivity(this, mType);
                break;
            case R.id.tv_contact:
                // The base class asks for the permission; the picker is launched only from
                // onGranted, and a refusal just shows a long toast.
                requestRuntimePermission(new String[]{Manifest.permission.READ_CONTACTS}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        // Picks a single contact; its content URI comes back as the result data,
                        // which handleContact reads.
                        Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, CONTACTS_REQUEST_CODE);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissionList) {
                        ToastUtils.showLongToast("权限被拒绝，读取联系人失败");
                    }
                });
                break;
            case R.id.tv_save:
                // 将输入框中的值传出去
                String address = mAddress;
                String detail = mEtDetail.getText().toString();
                String name = mEtName.getText().toString();
                String phone = mEtPhone.getText().toString();

                // Checks run in order: address, name, empty phone, then phone format. The first
                // failure shows its toast and breaks out, so only one message shows per tap.
                // Detail is never checked and may be empty.
                if (TextUtils.isEmpty(address)) {
                    ToastUtils.showShortToast("请选择地址");
                    break;
                }

                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShortToast("请输入姓名");
                    break;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShortToast("请输入手机号");
                    break;
                }

                if (!Util.isMobileNO(phone)) {
                    ToastUtils.showShortToast("请输入正确的手机号");
                    break;
                }

                // A new model is built from the current inputs each time, and the mode decides
                // whether a send or a receive model is passed on.
                if (mType == Constant.TYPE_SEND) {
                    CommonSendAddress commonSendAddress = new CommonSendAddress(address, detail, mLat, mLong);
                    SendInfo sendInfo = new SendInfo(commonSendAddress,name, phone);
                    PlaceOrderActivity.startPlaceOrderActivity(this, sendInfo);
                } else {
                    CommonReceiveAddress commonReceiveAddress = new CommonReceiveAddress(address, detail, mLat, mLong);
                    ReceiveInfo receiveInfo = new ReceiveInfo(commonReceiveAddress, name, phone);
                    PlaceOrderActivity.startPlaceOrderActivity(this, receiveInfo);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CONTACTS_REQUEST_CODE:
                // A cancelled pick or a missing result intent is ignored, leaving the fields as
                // they were.
                if (resultCode == RESULT_OK && null != data) {
                    handleContact(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the first row of the picked contact and fills the name if it is non-empty. If the
     * contact reports a phone number, it runs a second query on the phone table filtered by that
     * contact's id and uses only the first number, with spaces removed, so "12 34 56" becomes
     * "123456". An empty number leaves the phone box unchanged.
     */
    private void handleContact(Intent data) {
        Uri uri = data.getData();
        Cursor cursor = getContentResolver().query(uri, null,
                null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String contactName =
                    cursor.getString(cursor.getColumnIndex
                            (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            if (!TextUtils.isEmpty(contactName)) {
                mEtName.setText(contactName);
                // 光标默认显示在末尾
                mEtName.setSelection(contactName.length());
            }
            // A value above zero means the contact has at least one number; zero skips the second
            // query.
            int numCount = cursor.getInt(cursor.getColumnIndex
                    (ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));

            if (numCount > 0) {
                int numId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null
                        , ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + numId, null, null);
                if (phones != null && phones.moveToFirst()) {
                    String phone = phones.getString(phones.getColumnIndex
                            (ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "");
                    if (!TextUtils.isEmpty(phone)) {
                        mEtPhone.setText(phone);
                        // 光标默认显示在末尾
                        mEtPhone.setSelection(phone.length());
                    }
                }
                // The phone cursor is closed whether or not it had a row.
                if (phones != null) {
                    phones.close();
                }
            }
        }
        // Closed even when moveToFirst found no row.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the address extra of the new intent is read; mType is not re-read, so the mode
        // stays the one set at creation.
        setAddress(intent);
    }

    /**
     * Fills the address fields from a bare address under "key_address", read as the type for
     * mType's mode.
     */
    private void setAddress(Intent intent) {
        if (mType == Constant.TYPE_SEND) {
            CommonSendAddress sendAddress = (CommonSendAddress) intent.getSerializableExtra(Constant.KEY_ADDRESS);
            if (sendAddress != null) {
                mAddress = sendAddress.getAddress();
                mEtAddress.setText(sendAddress.getShortSendAddress());
                mEtDetail.setText(sendAddress.getSenddetail());
                // 光标默认显示在末尾
                mEtDetail.setSelection(sendAddress.getSenddetail().length());
                mLat = sendAddress.getAddlat();
                mLong = sendAddress.getAddlng();
            }
        } else {
            CommonReceiveAddress receiveAddress = (CommonReceiveAddress)
                    intent.getSerializableExtra(Constant.KEY_ADDRESS);
            if (receiveAddress != null) {
                mAddress = receiveAddress.getReciveaddress();
                mEtAddress.setText(receiveAddress.getShortReceiveAddress());
                mEtDetail.setText(receiveAddress.getRecivedetail());
                // 光标默认显示在末尾
                mEtDetail.setSelection(receiveAddress.getRecivedetail().length());
                mLat = receiveAddress.getRecivelat();
                mLong = receiveAddress.getRecivelng();
            }
        }
    }

    /**
     * Starts the send mode with a bare address, which setView reaches through setAddress.
     */
    public static void startPerfectInfoActivity(BaseActivity baseActivity, CommonSendAddress commonSendAddress) {
        Intent intent = new Intent(baseActivity, PerfectInfoActivity.class);
        intent.putExtra(Constant.KEY_INFO_TYPE, Constant.TYPE_SEND);
        intent.putExtra(Constant.KEY_ADDRESS, commonSendAddress);
        baseActivity.startActivity(intent);
    }

    /**
     * Receive-mode counterpart of the launcher above.
     */
    public static void startPerfectInfoActivity(BaseActivity baseActivity, CommonReceiveAddress commonReceiveAddress) {
        Intent intent = new Intent(baseActivity, PerfectInfoActivity.class);
        intent.putExtra(Constant.KEY_INFO_TYPE, Constant.TYPE_RECEIVE);
        intent.putExtra(Constant.KEY_ADDRESS, commonReceiveAddress);
        baseActivity.startActivity(intent);
    }

    /**
     * Passes only the mode, so no prefill happens and onCreate opens the address picker right
     * away.
     */
    public static void startPerfectInfoActivity(BaseActivity baseActivity, int key) {
        Intent intent = new Intent(baseActivity, PerfectInfoActivity.class);
        intent.putExtra(Constant.KEY_INFO_TYPE, key);
        baseActivity.startActivity(intent);
    }

    /**
     * Starts the send mode with a full sender info under the info key, which setView reads before
     * any bare address.
     */
    public static void startPerfectInfoActivity(BaseActivity baseActivity, SendInfo sendInfo) {
        Intent intent = new Intent(baseActivity, PerfectInfoActivity.class);
        intent.putExtra(Constant.KEY_INFO_TYPE, Constant.TYPE_SEND);
        intent.putExtra(Constant.KEY_INFO, sendInfo);
        baseActivity.startActivity(intent);
    }

    /**
     * Receive-mode counterpart of the launcher above, filling name, phone and address from the
     * receive info.
     */
    public static void startPerfectInfoActivity(BaseActivity baseActivity, ReceiveInfo receiveInfo) {
        Intent intent = new Intent(baseActivity, PerfectInfoActivity.class);
        intent.putExtra(Constant.KEY_INFO_TYPE, Constant.TYPE_RECEIVE);
        intent.putExtra(Constant.KEY_INFO, receiveInfo);
        baseActivity.startActivity(intent);
    }

}
