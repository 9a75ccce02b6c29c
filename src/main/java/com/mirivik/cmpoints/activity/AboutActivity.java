/*
 * Sets up the about screen: the bar title, the name-and-version line from AppContext, a row that
 * opens the version description and a row that starts the update check.
 */
package com.mirivik.cmpoints.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.base.BaseActivity;
import com.mirivik.cmpoints.update.UpdateChecker;

/**
 * 关于我们: the app's version, the version description and the update check.
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The bar's edit text has no use here, so it is hidden; the home icon stays and gets the
        // base's listener.
        findViewById(R.id.action_bar_edit).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.actionbar_tv_title)).setText("关于我们");
        ((TextView) findViewById(R.id.about_tv_version)).setText(AppContext.getAppInfo());
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.about_rl_versiondsc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(VersiondscActivity.class);
            }
        });
        findViewById(R.id.about_rl_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs with this screen as its context; its results are handled inside
                // UpdateChecker.
                UpdateChecker.checkUpdate(AboutActivity.this);
            }
        });
    }
}
