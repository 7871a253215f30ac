/*
 * Fills a BaseTitleActivity through its hooks with the about layout and a back button, then, once
 * super.onCreate has run, sets the title and the version line.
 */
package com.syvoza.myapplication.ui.personal.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.utils.Util;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mTitle comes from BaseTitleActivity and is touched only after super.onCreate returns.
        mTitle.setText("关于我们");
        TextView tvVersion = findViewById(R.id.tv_version);
        // If the package lookup fails, getVersionName returns an empty string, and the line shows
        // only the prefix.
        tvVersion.setText("版本 " + Util.getVersionName(this));
    }

    /**
     * Starts the screen from any BaseActivity with no extras.
     */
    public static void startAboutActivity(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, AboutActivity.class);
        baseActivity.startActivity(intent);
    }
}
