/*
 * Home screen that starts CMService, shows the points query view, three product sections and an
 * image carousel, and hosts a left slide menu. readArguments creates the loading dialog and starts
 * the service. initViews and bindListeners wire the widgets. initData attaches the carousel
 * adapter and indicator before the first request, so its callback can fill them. Back closes an
 * open menu or else exits the app. onDestroy releases the menu, the SMS query registration and the
 * service.
 */
package com.mirivik.cmpoints.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.instabug.library.Instabug;
import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.adapter.SMSHomePagerAdapter;
import com.mirivik.cmpoints.base.BaseActivity;
import com.mirivik.cmpoints.util.ExitHelper;
import com.mirivik.cmpoints.dialog.LoadingDialog;
import com.mirivik.cmpoints.engine.ApiClient;
import com.mirivik.cmpoints.entity.SMSHomeEntity;
import com.mirivik.cmpoints.entity.User;
import com.mirivik.cmpoints.service.CMService;
import com.mirivik.cmpoints.widgets.CarouselPager;
import com.mirivik.cmpoints.widgets.CirclePageIndicator;
import com.mirivik.cmpoints.widgets.ProductListView;
import com.mirivik.cmpoints.widgets.SMSHomeMenu;
import com.mirivik.cmpoints.widgets.SMSPointsQueryView;
import com.mirivik.cmpoints.widgets.SlideLayout;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

public class SMSHomeActivity extends BaseActivity {
    private AppBarLayout appBarLayout;

    private SMSPointsQueryView pointsQueryView;

    private ProductListView recommendList;

    private ProductListView hotList;

    private ProductListView boutiqueList;

    private SlideLayout slideLayout;

    private SMSHomeMenu menu;

    private ImageView feedbackIcon;

    private ImageView slideMenuIcon;

    private ImageView indexIcon;

    private CarouselPager carousel;

    private CirclePageIndicator indicator;

    private SMSHomePagerAdapter pagerAdapter;
    /**
     * Set only on a non-null success, so a failed or null reply leaves the earlier sections on
     * screen.
     */
    private SMSHomeEntity homeEntity;

    private LoadingDialog loadingDialog;

    /**
     * The flag is read only in onNewIntent, where true closes the left menu without animation;
     * nothing reads it on a fresh launch.
     */
    public static void start(Context ctx, boolean isSlidemenuOpen){
        Intent intent = new Intent(ctx,SMSHomeActivity.class);
        intent.putExtra("SLIDEMENU_STATUS",isSlidemenuOpen);
        ctx.startActivity(intent);
    }

    /**
     * Kept so onDestroy stops the same service that readArguments started.
     */
    private Intent serviceIntent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smshome;
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("SLIDEMENU_STATUS",false)){
            slideLayout.closeLeftMenu(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // getCurrent gives the drawable now in use, so a wrapped frame animation is found. The
        // animation runs only while the window has focus.
        Drawable drawable = feedbackIcon.getDrawable().getCurrent();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            if (hasFocus) {
                ((AnimationDrawable) drawable).start();
            } else {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("加载中...");

        serviceIntent = new Intent(this, CMService.class);
        startService(serviceIntent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        pointsQueryView = (SMSPointsQueryView) findViewById(R.id.smshome_points_query);
        recommendList = (ProductListView) findViewById(R.id.smshome_productlist_recommend);
        hotList = (ProductListView) findViewById(R.id.smshome_productlist_bangdan);
        boutiqueList = (ProductListView) findViewById(R.id.smshome_productlist_jingpin);
        slideLayout = (SlideLayout) findViewById(R.id.smshome_sl_menu);
        menu = (SMSHomeMenu) findViewById(R.id.smshome_menu);
        feedbackIcon = (ImageView) findViewById(R.id.smshome_iv_fk);
        slideMenuIcon = (ImageView) findViewById(R.id.smshome_iv_slidemenu);
        indexIcon= (ImageView) findViewById(R.id.smshome_iv_index);
        carousel = (CarouselPager) findViewById(R.id.smshome_viewpager);
        indicator = (CirclePageIndicator) findViewById(R.id.smshome_indicator);
    }

    @Override
    protected void bindListeners() {
        // pointsQueryView listens for app bar offset changes, so it is told as the bar collapses
        // and expands.
        appBarLayout.addOnOffsetChangedListener(pointsQueryView);

        // The three sections open ProductListActivity with types 0, 1 and 2, which match its three
        // titles.
        recommendList.setMoreOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductListActivity.start(SMSHomeActivity.this,0);
            }
        });

        hotList.setMoreOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductListActivity.start(SMSHomeActivity.this,1);
            }
        });

        boutiqueList.setMoreOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductListActivity.start(SMSHomeActivity.this,2);
            }
        });

        feedbackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Instabug.invoke();
            }
        });

        slideMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideLayout.openLeftMenu(true);
            }
        });

        indexIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pointsQueryView.smsQuery();
            }
        });

        menu.setExitOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideLayout.closeLeftMenu(true);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        pagerAdapter = new SMSHomePagerAdapter();
        carousel.setAdapter(pagerAdapter);
        indicator.setViewPager(carousel);
        // The dialog stays up until the requestHomeData callback hides it; initPoints is called
        // right after the request is sent, not from its callback.
        showLoading();
        loadHomeData();
        pointsQueryView.initPoints();
    }

    public void loadHomeData(){
        // TextUtils.isEmpty treats null and "" alike, so both take the default branch below.
        String pointsCount=User.getInstance().getPointsEntity().getPointsCount();
        if (!TextUtils.isEmpty(pointsCount)){
            requestHomeData(pointsCount);
        } else {
            //如果没有本地缓存积分，那么就传默认积分进行请求
            requestHomeData("1");
        }
    }

    /**
     * 获取手机首页数据
     */
    private void requestHomeData(String points){
        // Both callbacks hide the dialog first. An error only shows a toast and a null value is
        // ignored, so the sections keep what they showed. The indicator is notified after the
        // carousel images change, so it redraws for the new pages.
        ApiClient.requestHome(points, this, new ApiClient.ResultCallback<SMSHomeEntity>() {
            @Override
            public void onError(Exception e) {
                hideLoading();
                showNetworkError();
            }

            @Override
            public void onSuccess(SMSHomeEntity value) {
                hideLoading();
                if (value!=null){
                    homeEntity=value;
                    recommendList.setDatas(homeEntity.getRecommendForMe());
                    hotList.setDatas(homeEntity.getHot());
                    boutiqueList.setDatas(homeEntity.getRecommend());
                    pagerAdapter.setTurnImages(homeEntity.getTurnimg());
                    indicator.notifyDataSetChanged();
                }
            }
        });
    }

    private void showNetworkError(){
        Toast.makeText(this,"网络连接失败",Toast.LENGTH_SHORT).show();
    }

    private void showLoading(){
        loadingDialog.show();
    }

    private void hideLoading(){
        // The guard makes a call with no dialog showing do nothing.
        if (loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down what this screen set up: the menu, pointsQueryView's SMS query registration,
        // and the CMService started in readArguments with the same intent.
        menu.onDestroy();
        pointsQueryView.unregisterSMSQuery();
        stopService(serviceIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back while the menu is open or opening closes it; otherwise it calls
            // ExitHelper.exitApp with the application context instead of only finishing this
            // screen. Both branches consume the key, so the default back handling never runs.
            if (slideLayout.isState(SlideLayout.STATE_OPEN, SlideLayout.STATE_OPENING)) {
                slideLayout.closeLeftMenu(true);
                return true;
            } else {
                ExitHelper.exitApp(AppContext.context);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reached through SMSHomeActivity$$PermissionProxy when request code 1 is granted.
     */
    @PermissionGrant(1)
    public void onSmsPermissionGranted() {
        pointsQueryView.sendSmsSuccess();
    }

    @PermissionDenied(1)
    public void onSmsPermissionDenied() {
        Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions gets the result first, so code 1 reaches the annotated methods before the
        // default handling runs.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Carousel autoplay runs only between onResume and onPause.
        if (carousel!=null){
            carousel.startPlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (carousel!=null){
            carousel.stopPlay();
        }
    }
}
