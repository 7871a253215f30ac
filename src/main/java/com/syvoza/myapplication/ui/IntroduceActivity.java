/*
 * First-run introduction pager that opens the main screen when the user keeps dragging past the
 * last page. The three callbacks share three flags: onPageSelected marks the last page,
 * onPageScrollStateChanged marks an active drag, and onPageScrolled acts when both hold.
 */
package com.syvoza.myapplication.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.IntroduceAdapter;
import com.syvoza.myapplication.ui.base.BaseActivity;

public class IntroduceActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_introduce;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private boolean mIsLastPage = false;
    private boolean mIsDragPage = false;
    /**
     * mCanJump makes the jump happen once, since onPageScrolled keeps firing for the rest of the
     * drag.
     */
    private boolean mCanJump = true;

    private void initViews() {
        ViewPager viewPager = findViewById(R.id.view_pager);
        IntroduceAdapter introduceAdapter = new IntroduceAdapter();
        viewPager.setAdapter(introduceAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // On the last page a drag toward a further page cannot move it, so the pixel
                // offset stays 0 while dragging; that combination is read as a swipe past the end.
                if(mIsLastPage && mIsDragPage && positionOffsetPixels == 0) {
                    if(mCanJump) {
                        mCanJump = false;
                        MainActivity.startMainActivity(IntroduceActivity.this);
                        finish();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Index 2 is treated as the last page, so the pager is expected to hold three
                // pages.
                mIsLastPage = (position == 2);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mIsDragPage = (state == ViewPager.SCROLL_STATE_DRAGGING);
            }
        });
    }

    public static void startIntroduceActivity(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, IntroduceActivity.class);
        baseActivity.startActivity(intent);
    }
}
