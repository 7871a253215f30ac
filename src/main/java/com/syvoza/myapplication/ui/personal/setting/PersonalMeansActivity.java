/*
 * Shows the signed-in user's profile and a completion percentage, and lets the user edit each
 * field. On create it fetches the profile from the server and stores it with UserInfo. It then
 * renders every field from UserInfo rather than from the response. Birthday and sex are edited in
 * place through a picker or dialog and sent straight to the server. Nickname, real name and ID
 * card open PersonalMeansChangeActivity and are re-read from UserInfo when it returns RESULT_OK. A
 * new portrait comes from the camera base class's crop step and takes two requests, an upload and
 * then a head-image change, with the loading indicator held across both.
 */
package com.syvoza.myapplication.ui.personal.setting;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.icon.IconFontTypeFace;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseCameraActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.utils.GlideCircleTransform;
import com.syvoza.myapplication.utils.Util;
import com.syvoza.myapplication.view.ChooseDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMeansActivity extends BaseCameraActivity implements View.OnClickListener
{
    /**
     * Holds the completion percentage written by setPerfectNum; it is refreshed after every
     * successful edit, not only on load.
     */
    private TextView mTvPerfectNum;
    /**
     * Each mTvIcon* view gets the icon-font typeface in initViews, and each mLl* row is a click
     * target routed through onClick.
     */
    private TextView mTvIconPerfect;
    private LinearLayout mLlPortrait;
    private ImageView mIvPortrait;
    private TextView mTvIconPortrait;
    private LinearLayout mLlNickName;
    private TextView mTvNickName;
    private TextView mTvIconNickName;
    private LinearLayout mLlPhone;
    private TextView mTvPhone;
    private TextView mTvIconPhone;
    private LinearLayout mLlRealName;
    private TextView mTvRealName;
    private TextView mTvIconRealName;
    private LinearLayout mLlBirthday;
    private TextView mTvBirthday;
    private TextView mTvIconBirthday;
    private LinearLayout mLlSex;
    private TextView mTvSex;
    private TextView mTvIconSex;
    private LinearLayout mLlIdCard;
    private TextView mTvIdCard;
    private TextView mTvIconIdCard;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_personal_means;
    }

    @Override
    protected boolean canBack()
    {
        return true;
    }

    /**
     * initViews must run before setUserPersonalMeans, because the fetch's success path writes into
     * the views that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
        setUserPersonalMeans();
    }

    /**
     * Looks up every row, attaches this activity as click listener to each mLl* row and applies
     * one shared icon typeface to all icon text views.
     */
    private void initViews()
    {
        mTitle.setText("个人资料");
        Typeface icon = IconFontTypeFace.getTypeface();
        mTvPerfectNum = findViewById(R.id.tv_perfect_num);
        mTvIconPerfect = findViewById(R.id.tv_icon_perfect);
        mTvIconPerfect.setTypeface(icon);
        mLlPortrait = findViewById(R.id.ll_portrait);
        mLlPortrait.setOnClickListener(this);
        mIvPortrait = findViewById(R.id.iv_portrait);
        mTvIconPortrait = findViewById(R.id.tv_icon_portrait);
        mTvIconPortrait.setTypeface(icon);
        mLlNickName = findViewById(R.id.ll_nick_name);
        mLlNickName.setOnClickListener(this);
        mTvNickName = findViewById(R.id.tv_nick_name);
        mTvIconNickName = findViewById(R.id.tv_icon_nick_name);
        mTvIconNickName.setTypeface(icon);
        mLlPhone = findViewById(R.id.ll_phone);
        mLlPhone.setOnClickListener(this);
        mTvPhone = findViewById(R.id.tv_phone);
        mTvIconPhone = findViewById(R.id.tv_icon_phone);
        mTvIconPhone.setTypeface(icon);
        mLlRealName = findViewById(R.id.ll_real_name);
        mLlRealName.setOnClickListener(this);
        mTvRealName = findViewById(R.id.tv_real_name);
        mTvIconRealName = findViewById(R.id.tv_icon_real_name);
        mTvIconRealName.setTypeface(icon);
        mLlBirthday = findViewById(R.id.ll_birthday);
        mLlBirthday.setOnClickListener(this);
        mTvBirthday = findViewById(R.id.tv_birthday);
        mTvIconBirthday = findViewById(R.id.tv_icon_birthday);
        mTvIconBirthday.setTypeface(icon);
        mLlSex = findViewById(R.id.ll_sex);
        mLlSex.setOnClickListener(this);
        mTvSex = findViewById(R.id.tv_sex);
        mTvIconSex = findViewById(R.id.tv_icon_sex);
        mTvIconSex.setTypeface(icon);
        mLlIdCard = findViewById(R.id.ll_id_card);
        mLlIdCard.setOnClickListener(this);
        mTvIdCard = findViewById(R.id.tv_id_card);
        mTvIconIdCard = findViewById(R.id.tv_icon_id_card);
        mTvIconIdCard.setTypeface(icon);
    }

    /**
     * Loads the full profile from the server, caches it in UserInfo and then renders it; every
     * callback branch hides the loading indicator that is shown first.
     */
    private void setUserPersonalMeans()
    {
        showLoading();
        NetTool.sendUserPersonalMeans(new NetworkCallBack()
        {
            @Override
            public void success(JSONObject data) throws JSONException
            {
                hideLoading();
                // The profile sits two levels deep, under "data" inside "data"; if either level is
                // missing getJSONObject throws JSONException, which success declares and passes
                // on.
                JSONObject userInfoJson = data.getJSONObject("data").getJSONObject("data");
                UserInfo.saveUserInfo(userInfoJson);
                // setData posts its view work through runOnUiThread, so it can be called from this
                // callback whatever thread the callback runs on.
                setData();
            }

            // An invalid token shows the server message and opens the login screen; this activity
            // is left open underneath.
            @Override
            public void tokenInvalid(String mag)
            {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(PersonalMeansActivity.this);
            }

            @Override
            public void error(String mag)
            {
                hideLoading();
                showNetToastUtil(mag);
            }

            // No network only clears the loading indicator and shows no message.
            @Override
            public void networkUnavailable()
            {
                hideLoading();
            }
        });
    }

    /**
     * Renders all seven fields plus the completion text from the UserInfo cache, so it reflects
     * whatever saveUserInfo last stored.
     */
    private void setData()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setPerfectNum();
                // A null or empty URL loads the bundled portrait; otherwise the remote URL loads
                // with the same drawable as fallback on error, and both paths crop to a circle.
                if (TextUtils.isEmpty(UserInfo.currentHeadImageUrl()))
                {
                    Glide.with(PersonalMeansActivity.this).load
                            (R.drawable.portrait).transform
                            (new GlideCircleTransform(PersonalMeansActivity.this)).into(mIvPortrait);
                }
                else
                {
                    Glide.with(PersonalMeansActivity.this).load
                            (UserInfo.currentHeadImageUrl()).transform
                            (new GlideCircleTransform(PersonalMeansActivity.this)).error
                            (R.drawable.portrait).into(mIvPortrait);
                }
                mTvNickName.setText(UserInfo.currentNickName());
                mTvPhone.setText(UserInfo.currentPhone());
                mTvRealName.setText(UserInfo.currentRealName());
                mTvBirthday.setText(UserInfo.currentBirthday());
                mTvSex.setText(UserInfo.currentSex());
                // The ID number passes through Util.formatIdCard before display, so the shown text
                // can differ from the stored value.
                mTvIdCard.setText(Util.formatIdCard(UserInfo.currentIdCard()));
            }
        });
    }

    /**
     * Counts how many of the seven profile fields are non-empty and shows that as a percentage of
     * seven.
     */
    private void setPerfectNum()
    {
        int count = 0;
        if (!TextUtils.isEmpty(UserInfo.currentHeadImageUrl()))
            count++;
        if (!TextUtils.isEmpty(UserInfo.currentNickName()))
            count++;
        if (!TextUtils.isEmpty(UserInfo.currentPhone()))
            count++;
        if (!TextUtils.isEmpty(UserInfo.currentRealName()))
            count++;
        if (!TextUtils.isEmpty(UserInfo.currentBirthday()))
            count++;
        if (!TextUtils.isEmpty(UserInfo.currentSex()))
            count++;
        if (!TextUtils.isEmpty(UserInfo.currentIdCard()))
            count++;
        // The 100.0f keeps the division in float: with 5 fields filled, 5 * 100.0f / 7 gives about
        // 71.43, where integer math would give 71. The string resource decides how the value is
        // formatted.
        mTvPerfectNum.setText(getString(R.string.personal_means_perfect_num, (count * 100.0f / 7)));
    }

    /**
     * Routes row clicks: birthday and sex open local pickers, portrait opens the base class's
     * choose dialog, and the three text fields open the change screen.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_birthday:
                showBirthdayDialog();
                break;
            case R.id.ll_id_card:
                // The field type constant is used as the request code, which onActivityResult
                // switches on to know which row to refresh.
                PersonalMeansChangeActivity.startPersonalMeansChangeActivity
                        (PersonalMeansActivity.this, Constant.TYPE_ID_CARD);
                break;
            case R.id.ll_nick_name:
                PersonalMeansChangeActivity.startPersonalMeansChangeActivity
                        (PersonalMeansActivity.this, Constant.TYPE_NICK_NAME);
                break;
            case R.id.ll_portrait:
                startChooseDialog();
                break;
            case R.id.ll_real_name:
                PersonalMeansChangeActivity.startPersonalMeansChangeActivity
                        (PersonalMeansActivity.this, Constant.TYPE_REAL_NAME);
                break;
            case R.id.ll_sex:
                showSexChangeDialog();
                break;
            // The phone row shares the default branch and takes no action.
            case R.id.ll_phone:
            default:
                break;
        }
    }

    /**
     * Hook from the camera base class that receives the cropped image file; it goes straight to
     * upload.
     */
    @Override
    protected void cropResult(File cropFile)
    {
        uploadPortrait(cropFile);
    }

    /**
     * First of two chained requests for a new portrait. This one uploads the file; its success
     * starts sendChangeHeadImageUrl.
     */
    private void uploadPortrait(File cropFile)
    {
        showLoading();
        NetTool.sendUploadFile(cropFile, new NetworkCallBack()
        {
            @Override
            public void success(JSONObject data) throws JSONException
            {
                // Takes the first string in the response's "data" array as the uploaded image's
                // URL; an empty or missing array throws JSONException.
                String imageUrl = data.getJSONArray("data").getString(0);
                // Loading is deliberately not hidden here; it stays visible until the next
                // request's callbacks hide it.
                sendChangeHeadImageUrl(imageUrl);
            }

            @Override
            public void tokenInvalid(String mag)
            {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(PersonalMeansActivity.this);
            }

            @Override
            public void error(String mag)
            {
                hideLoading();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable()
            {
                hideLoading();
            }
        });
    }

    /**
     * Second step of the portrait change, so it does not call showLoading itself; it relies on the
     * indicator uploadPortrait already showed.
     */
    private void sendChangeHeadImageUrl(String imageUrl)
    {
        NetTool.sendChangeHeadImageUrl(imageUrl, new NetworkCallBack()
        {
            @Override
            public void success(JSONObject data) throws JSONException
            {
                hideLoading();
                // The returned "data" object is turned back into a string before saving, unlike
                // the initial fetch, which passes the nested JSONObject.
                String userInfo = data.getJSONObject("data").toString();
                // "mag" carries the server's message, which is shown as a toast on success as well
                // as on failure.
                String mag = data.getString("mag");
                showNetToastUtil(mag);
                UserInfo.saveUserInfo(userInfo);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Only the completion text and the portrait are refreshed; other rows are
                        // left as they were.
                        setPerfectNum();
                        if (TextUtils.isEmpty(UserInfo.currentHeadImageUrl()))
                        {
                            Glide.with(PersonalMeansActivity.this).load
                                    (R.drawable.portrait).transform
                                    (new GlideCircleTransform(PersonalMeansActivity.this)).into(mIvPortrait);
                        }
                        else
                        {
                            Glide.with(PersonalMeansActivity.this).load
                                    (UserInfo.currentHeadImageUrl()).transform
                                    (new GlideCircleTransform(PersonalMeansActivity.this)).error
                                    (R.drawable.portrait).into(mIvPortrait);
                        }
                    }
                });
            }

            @Override
            public void tokenInvalid(String mag)
            {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(PersonalMeansActivity.this);
            }

            @Override
            public void error(String mag)
            {
                hideLoading();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable()
            {
                hideLoading();
            }
        });
    }

    /**
     * Opens a date picker starting at today. Picking a date sends it to the server at once, with
     * no further confirmation.
     */
    private void showBirthdayDialog()
    {
        TimePickerView timePickerView = new TimePickerView.Builder(this,
                new TimePickerView.OnTimeSelectListener()
                {
                    @Override
                    public void onTimeSelect(Date date, View v)
                    {
                        sendChangeBirthday(formatDate(date));
                    }
                }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .setTitleText("请选择日期")
                .build();
        timePickerView.setDate(Calendar.getInstance());
        timePickerView.show();
    }

    /**
     * Formats with the pattern yyyy.MM.dd, so month and day are zero-padded, for example month 3
     * becomes "03". A new formatter is built per call.
     */
    private String formatDate(Date date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Sends the formatted birthday. On success it saves the returned profile and refreshes only
     * the completion text and the birthday row.
     */
    private void sendChangeBirthday(String dateTime)
    {
        showLoading();
        NetTool.sendChangeBirthday(dateTime, new NetworkCallBack()
        {
            @Override
            public void success(JSONObject data) throws JSONException
            {
                hideLoading();
                String userInfo = data.getJSONObject("data").toString();
                String mag = data.getString("mag");
                showNetToastUtil(mag);
                UserInfo.saveUserInfo(userInfo);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setPerfectNum();
                        mTvBirthday.setText(UserInfo.currentBirthday());
                    }
                });
            }

            @Override
            public void tokenInvalid(String mag)
            {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(PersonalMeansActivity.this);
            }

            @Override
            public void error(String mag)
            {
                hideLoading();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable()
            {
                hideLoading();
            }
        });
    }

    /**
     * The top choice sends "男" and the bottom choice sends "女". These are the same literals shown
     * as the dialog titles, so the server receives the displayed text.
     */
    private void showSexChangeDialog()
    {
        new ChooseDialog(this).setTitles(new String[]{"男", "女"})
                .setOnItemClickListener(new ChooseDialog.OnItemClickListener()
                {
                    @Override
                    public void onTopClick()
                    {
                        sendChangeSex("男");
                    }

                    @Override
                    public void onBottomClick()
                    {
                        sendChangeSex("女");
                    }
                }).showChooseDialog();
    }

    /**
     * Same request pattern as the birthday change; on success only the completion text and the sex
     * row are refreshed.
     */
    private void sendChangeSex(String sex)
    {
        showLoading();
        NetTool.sendChangeSex(sex, new NetworkCallBack()
        {
            @Override
            public void success(JSONObject data) throws JSONException
            {
                hideLoading();
                String userInfo = data.getJSONObject("data").toString();
                String mag = data.getString("mag");
                showNetToastUtil(mag);
                UserInfo.saveUserInfo(userInfo);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setPerfectNum();
                        mTvSex.setText(UserInfo.currentSex());
                    }
                });
            }

            @Override
            public void tokenInvalid(String mag)
            {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(PersonalMeansActivity.this);
            }

            @Override
            public void error(String mag)
            {
                hideLoading();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable()
            {
                hideLoading();
            }
        });
    }

    /**
     * Only RESULT_OK refreshes anything; backing out leaves the rows unchanged. The change screen
     * has already saved the new profile to UserInfo, so nothing is read from the returned Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                // These cases match because startPersonalMeansChangeActivity uses the field type
                // as the request code.
                case Constant.TYPE_ID_CARD:
                    setPerfectNum();
                    mTvIdCard.setText(Util.formatIdCard(UserInfo.currentIdCard()));
                    break;
                case Constant.TYPE_NICK_NAME:
                    setPerfectNum();
                    mTvNickName.setText(UserInfo.currentNickName());
                    break;
                case Constant.TYPE_REAL_NAME:
                    setPerfectNum();
                    mTvRealName.setText(UserInfo.currentRealName());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the screen with no extras; the profile is fetched fresh in onCreate.
     */
    public static void startPersonalMeansActivity(BaseActivity baseActivity)
    {
        Intent intent = new Intent(baseActivity, PersonalMeansActivity.class);
        baseActivity.startActivity(intent);
    }
}
