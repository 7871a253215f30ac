/*
 * Runs a screen where the user rates one order by toggling six preset platform tags and six preset
 * rider tags, typing optional notes for each, choosing anonymity, and submitting. The static
 * launcher stores the order id in the intent; onCreate reads it, then binds views and gives every
 * tag label and icon the same click handler. Each tap flips an entry in a boolean array and swaps
 * that row's icon glyph and color. On commit the screen checks that both sections have content,
 * joins the chosen tags with a full-width comma, and sends them through NetTool; success returns
 * RESULT_OK and closes the screen.
 */
package com.syvoza.myapplication.ui.personal.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.utils.Util;
import com.syvoza.myapplication.view.IconTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：订单评价；
 */
public class OrderCommentActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * 平台评价TextView图标
     */
    private IconTextView mTvCommentPlatform1Icon;
    /**
     * 平台评价TextView
     */
    private TextView mTvCommentPlatform1;
    /**
     * 平台评价TextView图标
     */
    private IconTextView mTvCommentPlatform2Icon;
    /**
     * 平台评价TextView
     */
    private TextView mTvCommentPlatform2;
    /**
     * 平台评价TextView图标
     */
    private IconTextView mTvCommentPlatform3Icon;
    /**
     * 平台评价TextView
     */
    private TextView mTvCommentPlatform3;
    /**
     * 平台评价TextView图标
     */
    private IconTextView mTvCommentPlatform4Icon;
    /**
     * 平台评价TextView
     */
    private TextView mTvCommentPlatform4;
    /**
     * 平台评价TextView图标
     */
    private IconTextView mTvCommentPlatform5Icon;
    /**
     * 平台评价TextView
     */
    private TextView mTvCommentPlatform5;
    /**
     * 平台评价TextView图标
     */
    private IconTextView mTvCommentPlatform6Icon;
    /**
     * 平台评价TextView
     */
    private TextView mTvCommentPlatform6;
    /**
     * 平台评价补充说明
     */
    private EditText mEtPlatformExplain;
    /**
     * 骑手评价TextView图标
     */
    private IconTextView mTvCommentRider1Icon;
    /**
     * 骑手评价TextView
     */
    private TextView mTvCommentRider1;
    /**
     * 骑手评价TextView图标
     */
    private IconTextView mTvCommentRider2Icon;
    /**
     * 骑手评价TextView
     */
    private TextView mTvCommentRider2;
    /**
     * 骑手评价TextView图标
     */
    private IconTextView mTvCommentRider3Icon;
    /**
     * 骑手评价TextView
     */
    private TextView mTvCommentRider3;
    /**
     * 骑手评价TextView图标
     */
    private IconTextView mTvCommentRider4Icon;
    /**
     * 骑手评价TextView
     */
    private TextView mTvCommentRider4;
    /**
     * 骑手评价TextView图标
     */
    private IconTextView mTvCommentRider5Icon;
    /**
     * 骑手评价TextView
     */
    private TextView mTvCommentRider5;
    /**
     * 骑手评价TextView图标
     */
    private IconTextView mTvCommentRider6Icon;
    /**
     * 骑手评价TextView
     */
    private TextView mTvCommentRider6;
    /**
     * 骑手评价补充说明
     */
    private EditText mEtRiderExplain;
    /**
     * 匿名评价图标
     */
    private TextView mTvAnonymousIcon;
    /**
     * 匿名评价
     */
    private TextView mTvAnonymous;
    /**
     * 提交
     */
    private TextView mTvCommit;

    /**
     * 选择状态
     */
    private boolean[] mIsPlatformSelect = new boolean[6];
    /**
     * Index i stands for Constant.COMMENT_RIDER[i] and for the icon mTvCommentRider(i+1)Icon. The
     * length 6 matches the six rider rows, and getRiderComment loops over this length, so
     * COMMENT_RIDER needs at least six entries.
     */
    private boolean[] mIsRiderSelect = new boolean[6];
    /**
     * Starts false, which matches the unselected glyph set in initViews. sendComment sends it as
     * "1" when true and "0" when false.
     */
    private boolean mIsAnonymous = false;

    /**
     * 订单id
     */
    private String mOrderId;

    /**
     * The layout id given to the base class; initViews looks up every view in it by id.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_comment;
    }

    /**
     * Returns true to the base class's back-navigation hook for this screen.
     */
    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before initViews because mTitle, which initViews sets, belongs to the base class.
        super.onCreate(savedInstanceState);

        // Nothing in view setup reads mOrderId; it is first used when the comment is sent.
        initData();
        initViews();
    }

    /**
     * 描述：处理数据
     */
    private void initData() {
        // getStringExtra returns null when the extra is absent, so a launch that skips
        // startOrderCommentActivityForResult leaves the id null.
        mOrderId = getIntent().getStringExtra(Constant.KEY_ID);
    }

    /**
     * 描述：初始化视图
     */
    private void initViews() {
        // The six platform rows follow. Each row's icon and label are both registered with this
        // activity, so a tap on either toggles the same selection.
        mTitle.setText("评价订单");


        mTvCommentPlatform1Icon = findViewById(R.id.tv_comment_platform_1_icon);
        mTvCommentPlatform1Icon.setOnClickListener(this);

        mTvCommentPlatform1 = findViewById(R.id.tv_comment_platform_1);
        mTvCommentPlatform1.setOnClickListener(this);

        mTvCommentPlatform2Icon = findViewById(R.id.tv_comment_platform_2_icon);
        mTvCommentPlatform2Icon.setOnClickListener(this);

        mTvCommentPlatform2 = findViewById(R.id.tv_comment_platform_2);
        mTvCommentPlatform2.setOnClickListener(this);

        mTvCommentPlatform3Icon = findViewById(R.id.tv_comment_platform_3_icon);
        mTvCommentPlatform3Icon.setOnClickListener(this);

        mTvCommentPlatform3 = findViewById(R.id.tv_comment_platform_3);
        mTvCommentPlatform3.setOnClickListener(this);

        mTvCommentPlatform4Icon = findViewById(R.id.tv_comment_platform_4_icon);
        mTvCommentPlatform4Icon.setOnClickListener(this);

        mTvCommentPlatform4 = findViewById(R.id.tv_comment_platform_4);
        mTvCommentPlatform4.setOnClickListener(this);

        mTvCommentPlatform5Icon = findViewById(R.id.tv_comment_platform_5_icon);
        mTvCommentPlatform5Icon.setOnClickListener(this);

        mTvCommentPlatform5 = findViewById(R.id.tv_comment_platform_5);
        mTvCommentPlatform5.setOnClickListener(this);

        mTvCommentPlatform6Icon = findViewById(R.id.tv_comment_platform_6_icon);
        mTvCommentPlatform6Icon.setOnClickListener(this);

        mTvCommentPlatform6 = findViewById(R.id.tv_comment_platform_6);
        mTvCommentPlatform6.setOnClickListener(this);

        // Every icon starts with the unselected glyph, which matches the all-false
        // mIsPlatformSelect. The label at row n shows COMMENT_PLATFORM[n-1], the same index
        // getPlatformComment reads back.
        mTvCommentPlatform1Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvCommentPlatform1.setText(Constant.COMMENT_PLATFORM[0]);

        mTvCommentPlatform2Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvCommentPlatform2.setText(Constant.COMMENT_PLATFORM[1]);

        mTvCommentPlatform3Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvCommentPlatform3.setText(Constant.COMMENT_PLATFORM[2]);

        mTvCommentPlatform4Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvCommentPlatform4.setText(Constant.COMMENT_PLATFORM[3]);

        mTvCommentPlatform5Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvCommentPlatform5.setText(Constant.COMMENT_PLATFORM[4]);

        mTvCommentPlatform6Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvCommentPlatform6.setText(Constant.COMMENT_PLATFORM[5]);

        // The note field has no listener; its text is read only in checkSelect.
        mEtPlatformExplain = findViewById(R.id.et_platform_explain);


        // Rider rows repeat the platform pattern, backed by mIsRiderSelect and
        // Constant.COMMENT_RIDER.
        mTvCommentRider1Icon = findViewById(R.id.tv_comment_rider_1_icon);
        mTvCommentRider1Icon.setOnClickListener(this);

        mTvCommentRider1 = findViewById(R.id.tv_comment_rider_1);
        mTvCommentRider1.setOnClickListener(this);

        mTvCommentRider2Icon = findViewById(R.id.tv_comment_rider_2_icon);
        mTvCommentRider2Icon.setOnClickListener(this);

        mTvCommentRider2 = findViewById(R.id.tv_comment_rider_2);
        mTvCommentRider2.setOnClickListener(this);

        mTvCommentRider3Icon = findViewById(R.id.tv_comment_rider_3_icon);
        mTvCommentRider3Icon.setOnClickListener(this);

        mTvCommentRider3 = findViewById(R.id.tv_comment_rider_3);
        mTvCommentRider3.setOnClickListener(this);

        mTvCommentRider4Icon = findViewById(R.id.tv_comment_rider_4_icon);
        mTvCommentRider4Icon.setOnClickListener(this);

        mTvCommentRider4 = findViewById(R.id.tv_comment_rider_4);
        mTvCommentRider4.setOnClickListener(this);

        mTvCommentRider5Icon = findViewById(R.id.tv_comment_rider_5_icon);
        mTvCommentRider5Icon.setOnClickListener(this);

        mTvCommentRider5 = findViewById(R.id.tv_comment_rider_5);
        mTvCommentRider5.setOnClickListener(this);

        mTvCommentRider6Icon = findViewById(R.id.tv_comment_rider_6_icon);
        mTvCommentRider6Icon.setOnClickListener(this);

        mTvCommentRider6 = findViewById(R.id.tv_comment_rider_6);
        mTvCommentRider6.setOnClickListener(this);

        // Rider icons also start unselected, matching the all-false mIsRiderSelect. Label n shows
        // COMMENT_RIDER[n-1].
        mTvCommentRider1Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvCommentRider1.setText(Constant.COMMENT_RIDER[0]);

        mTvCommentRider2Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvCommentRider2.setText(Constant.COMMENT_RIDER[1]);

        mTvCommentRider3Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvCommentRider3.setText(Constant.COMMENT_RIDER[2]);

        mTvCommentRider4Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvCommentRider4.setText(Constant.COMMENT_RIDER[3]);

        mTvCommentRider5Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvCommentRider5.setText(Constant.COMMENT_RIDER[4]);

        mTvCommentRider6Icon.setText(R.string.order_cancel_reason_unselect_icon);
        mTvCommentRider6.setText(Constant.COMMENT_RIDER[5]);


        // Read only in checkSelect, like the platform note.
        mEtRiderExplain = findViewById(R.id.et_rider_explain);


        // Both the anonymous icon and its label toggle mIsAnonymous in onClick.
        mTvAnonymousIcon = findViewById(R.id.tv_anonymous_icon);
        mTvAnonymousIcon.setOnClickListener(this);

        // Only the glyph is set here; the color changes only after the first toggle.
        mTvAnonymousIcon.setText(R.string.order_cancel_reason_unselect_icon);

        mTvAnonymous = findViewById(R.id.tv_anonymous);
        mTvAnonymous.setOnClickListener(this);


        // Submitting goes through checkSelect, which validates before any network call.
        mTvCommit = findViewById(R.id.tv_commit);
        mTvCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each label id and its icon id fall through to one case. The Icon view is always passed,
        // even when the label was tapped, because the icon is what shows the selected state. The
        // index passed is the row number minus one.
        switch (v.getId()) {
            case R.id.tv_comment_platform_1:
            case R.id.tv_comment_platform_1_icon:
                setPlatformSelect(mTvCommentPlatform1Icon, 0);
                break;
            case R.id.tv_comment_platform_2:
            case R.id.tv_comment_platform_2_icon:
                setPlatformSelect(mTvCommentPlatform2Icon, 1);
                break;
            case R.id.tv_comment_platform_3:
            case R.id.tv_comment_platform_3_icon:
                setPlatformSelect(mTvCommentPlatform3Icon, 2);
                break;
            case R.id.tv_comment_platform_4:
            case R.id.tv_comment_platform_4_icon:
                setPlatformSelect(mTvCommentPlatform4Icon, 3);
                break;
            case R.id.tv_comment_platform_5:
            case R.id.tv_comment_platform_5_icon:
                setPlatformSelect(mTvCommentPlatform5Icon, 4);
                break;
            case R.id.tv_comment_platform_6:
            case R.id.tv_comment_platform_6_icon:
                setPlatformSelect(mTvCommentPlatform6Icon, 5);
                break;
            case R.id.tv_comment_rider_1:
            case R.id.tv_comment_rider_1_icon:
                setRiderSelect(mTvCommentRider1Icon, 0);
                break;
            case R.id.tv_comment_rider_2:
            case R.id.tv_comment_rider_2_icon:
                setRiderSelect(mTvCommentRider2Icon, 1);
                break;
            case R.id.tv_comment_rider_3:
            case R.id.tv_comment_rider_3_icon:
                setRiderSelect(mTvCommentRider3Icon, 2);
                break;
            case R.id.tv_comment_rider_4:
            case R.id.tv_comment_rider_4_icon:
                setRiderSelect(mTvCommentRider4Icon, 3);
                break;
            case R.id.tv_comment_rider_5:
            case R.id.tv_comment_rider_5_icon:
                setRiderSelect(mTvCommentRider5Icon, 4);
                break;
            case R.id.tv_comment_rider_6:
            case R.id.tv_comment_rider_6_icon:
                setRiderSelect(mTvCommentRider6Icon, 5);
                break;
            case R.id.tv_anonymous:
            case R.id.tv_anonymous_icon:
                // Toggles in place, like the tag rows, with the same select and unselect glyphs
                // and colors.
                if (mIsAnonymous) {
                    mIsAnonymous = false;
                    mTvAnonymousIcon.setText(R.string.order_cancel_reason_unselect_icon);
                    mTvAnonymousIcon.setTextColor(Util.getResColor(R.color.cancel_order_unselect_color));
                } else {
                    mIsAnonymous = true;
                    mTvAnonymousIcon.setText(R.string.order_cancel_reason_select_icon);
                    mTvAnonymousIcon.setTextColor(Util.getResColor(R.color.cancel_order_select_color));
                }
                break;
            case R.id.tv_commit:
                checkSelect();
                break;
            default:
                break;
        }
    }

    /**
     * 描述：选择平台评价
     *
     * @param iconTextView: TextView
     * @param position:     选择
     */
    private void setPlatformSelect(IconTextView iconTextView, int position) {
        // Flips the flag and redraws the icon to match, so the array and the screen stay in step.
        // For example, a first tap on platform row 3 sets index 2 true and shows the select glyph;
        // a second tap sets it false again.
        if (!mIsPlatformSelect[position]) {
            mIsPlatformSelect[position] = true;

            iconTextView.setText(R.string.order_cancel_reason_select_icon);
            iconTextView.setTextColor(Util.getResColor(R.color.cancel_order_select_color));
        } else {
            mIsPlatformSelect[position] = false;

            iconTextView.setText(R.string.order_cancel_reason_unselect_icon);
            iconTextView.setTextColor(Util.getResColor(R.color.cancel_order_unselect_color));
        }
    }

    /**
     * 描述：选择骑手评价
     *
     * @param iconTextView: TextView
     * @param position:     选择
     */
    private void setRiderSelect(IconTextView iconTextView, int position) {
        // Same toggle as setPlatformSelect, on mIsRiderSelect.
        if (!mIsRiderSelect[position]) {
            mIsRiderSelect[position] = true;

            iconTextView.setText(R.string.order_cancel_reason_select_icon);
            iconTextView.setTextColor(Util.getResColor(R.color.cancel_order_select_color));
        } else {
            mIsRiderSelect[position] = false;

            iconTextView.setText(R.string.order_cancel_reason_unselect_icon);
            iconTextView.setTextColor(Util.getResColor(R.color.cancel_order_unselect_color));
        }
    }


    /**
     * 描述：检查是否选择
     */
    private void checkSelect() {

        // A section passes if it has at least one chosen tag or a non-empty note.
        // TextUtils.isEmpty only tests length, so a note made only of spaces counts as content.
        String platformComment = getPlatformComment();
        String platformExplain = mEtPlatformExplain.getText().toString();
        if (!TextUtils.isEmpty(platformComment) || !TextUtils.isEmpty(platformExplain)) {
            // The rider section is checked only after the platform section passes. With both
            // empty, only the platform prompt shows.
            String riderComment = getRiderComment();
            String riderExplain = mEtRiderExplain.getText().toString();
            if (!TextUtils.isEmpty(riderComment) || !TextUtils.isEmpty(riderExplain)) {

                sendComment(platformComment, platformExplain, riderComment, riderExplain);
            } else {
                ToastUtils.showShortToast("请您对骑手进行评价");
            }
        } else {
            ToastUtils.showShortToast("请您对本平台进行评价");
        }
    }

    /**
     * 描述：发送评价
     *
     * @param platformComment: 平台评价
     * @param platformExplain: 补充说明
     * @param riderComment:    骑手评价
     * @param riderExplain:    补充说明
     */
    private void sendComment(String platformComment, String platformExplain, String riderComment, String riderExplain) {
        // Each of the four callbacks calls hideLoading, so the indicator is cleared on every
        // outcome.
        showLoading();
        // Worked example: with anonymity toggled on once, mIsAnonymous is true and the flag sent
        // is "1".
        String anonymousFlag = mIsAnonymous ? "1" : "0";
        // The tag strings are the comma-joined labels from getPlatformComment and getRiderComment.
        // Either may be "" when that section passed on its note alone.
        NetTool.sendOrderComment(mOrderId, platformComment, platformExplain, riderComment, riderExplain, anonymousFlag, platformExplain, new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                // getString throws JSONException when the "mag" key is missing. The callback's
                // success method declares that exception, so the rest of this method is skipped in
                // that case.
                String mag = data.getString("mag");
                showNetToastUtil(mag);
                // Tells the caller that started this screen with a request code that the comment
                // was accepted.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                // The comment screen stays open under the login screen; it is not finished here.
                LoginActivity.startLoginActivity(OrderCommentActivity.this);
            }

            @Override
            public void error(String mag) {
                hideLoading();
                showNetToastUtil(mag);
            }

            // Only the loading indicator is cleared; no message is shown on this path.
            @Override
            public void networkUnavailable() {
                hideLoading();
            }
        });
    }

    /**
     * 描述：获取平台评论
     *
     * @return: 以“，”连接的已选评价
     */
    private String getPlatformComment() {
        // Appends each selected label in index order. A separator goes before every label except
        // the first, and the builder's emptiness decides which case applies. Example: with indices
        // 0 and 2 selected, the result is COMMENT_PLATFORM[0] + "，" + COMMENT_PLATFORM[2]. With
        // nothing selected it returns "", which checkSelect treats as no tags.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mIsPlatformSelect.length; i++) {
            if (mIsPlatformSelect[i]) {
                if (TextUtils.isEmpty(stringBuilder)) {
                    stringBuilder.append(Constant.COMMENT_PLATFORM[i]);
                } else {
                    stringBuilder.append("，").append(Constant.COMMENT_PLATFORM[i]);
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * 描述：获取骑手评论
     *
     * @return: 以“，”连接的已选评价
     */
    private String getRiderComment() {
        // Same joining as getPlatformComment, over mIsRiderSelect and COMMENT_RIDER. Example: only
        // index 4 selected gives COMMENT_RIDER[4] with no separator.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mIsRiderSelect.length; i++) {
            if (mIsRiderSelect[i]) {
                if (TextUtils.isEmpty(stringBuilder)) {
                    stringBuilder.append(Constant.COMMENT_RIDER[i]);
                } else {
                    stringBuilder.append("，").append(Constant.COMMENT_RIDER[i]);
                }
            }
        }

        return stringBuilder.toString();
    }


    /**
     * 描述：启动；
     *
     * @param requestCode：请求码
     * @param baseActivity：Activity
     * @param orderId：id
     */
    public static void startOrderCommentActivityForResult(BaseActivity baseActivity, String orderId, int requestCode) {
        // Stores orderId under Constant.KEY_ID, the key initData reads. The caller gets RESULT_OK
        // with requestCode only after a successful submit.
        Intent intent = new Intent(baseActivity, OrderCommentActivity.class);
        intent.putExtra(Constant.KEY_ID, orderId);
        baseActivity.startActivityForResult(intent, requestCode);
    }
}
