/*
 * Launch screen that shows the app info, asks for SMS and phone-state permissions under request
 * code 1, and moves on after 2.5 seconds whatever the permission result. The next screen is
 * GuideActivity when the cached version code is below the installed one, otherwise
 * SMSHomeActivity.
 */
package com.mirivik.cmpoints.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.base.BaseActivity;
import com.mirivik.cmpoints.util.AppVersionUtil;
import com.mirivik.cmpoints.util.DebugLog;
import com.mirivik.cmpoints.util.PrefsUtil;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MPermissions.requestPermissions(this, 1, Manifest.permission.SEND_SMS,Manifest.permission.READ_SMS,Manifest.permission.READ_PHONE_STATE);
        // The jump is posted on the app's main handler, not on a view, so onDestroy must remove
        // it; without that it would still open the next screen after this one is gone.
        AppContext.mainHandler.postDelayed(jumpRunnable, 2500);
        TextView versionText = (TextView) findViewById(R.id.splash_tv_version);
        versionText.setText(AppContext.getAppInfo());
    }

    @PermissionGrant(1)
    public void onPermissionGranted() {
        DebugLog.log("success");
    }

    @PermissionDenied(1)
    public void onPermissionDenied() {
        DebugLog.log("fail");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private Runnable jumpRunnable = new Runnable() {
        public void run() {
            // A missing CACHE_VERSIONCODE reads as -1, below any installed version code, so a
            // first install shows the guide. For example, cached 3 with installed 4 shows the
            // guide, while cached 4 goes home.
            if (PrefsUtil.getInt(AppContext.context, "CACHE_VERSIONCODE", -1) < AppVersionUtil.getVersionCode(AppContext.context)) {
                startActivity(new Intent(SplashActivity.this, GuideActivity.class));
            } else {
                startActivity(new Intent(SplashActivity.this, SMSHomeActivity.class));
            }
            // finish removes the splash from the back stack, so back from the next screen does not
            // return here.
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.mainHandler.removeCallbacks(jumpRunnable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }
}
