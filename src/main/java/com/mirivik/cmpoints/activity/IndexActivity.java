/*
 * Home screen that shows an image carousel and a clickable banner loaded from the index request,
 * plus a slide-out left menu with update check, version description and share entries. setupViews
 * shows the loading dialog and calls refreshData; the callback hides it, feeds the carousel
 * adapter and indicator, starts auto-play and wires the banner click to the stored indexEntity.
 * The carousel plays after data arrives and on each resume, and is stopped in onPause. The back
 * key closes the slide menu first and only otherwise goes to the base activity.
 */
package com.mirivik.cmpoints.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.adapter.IndexPagerAdapter;
import com.mirivik.cmpoints.util.BrowserUtils;
import com.mirivik.cmpoints.dialog.LoadingDialog;
import com.mirivik.cmpoints.dialog.share.ShareDialog;
import com.mirivik.cmpoints.engine.ApiClient;
import com.mirivik.cmpoints.engine.ImageLoader;
import com.mirivik.cmpoints.entity.IndexEntity;
import com.mirivik.cmpoints.entity.ProductListItemEntity;
import com.mirivik.cmpoints.update.UpdateChecker;
import com.mirivik.cmpoints.widgets.CarouselPager;
import com.mirivik.cmpoints.widgets.CirclePageIndicator;
import com.mirivik.cmpoints.widgets.DepthPageTransformer;
import com.mirivik.cmpoints.widgets.SlideLayout;

public class IndexActivity extends RefreshBaseActivity {

    /**
     * Root of the main content; the carousel, its indicator and the SMS home entry are looked up
     * inside this view rather than the whole window.
     */
    private View indexContentView;

    private View slideView;

    private CarouselPager carouselPager;

    private CirclePageIndicator carouselIndicator;

    private LinearLayout smsHomeLayout;

    private ImageView feedbackImage;

    private ImageView slideImage;

    private SlideLayout slideLayout;

    private ImageView exitImage;

    /**
     * Holds the carousel image list, replaced through setTurnImages on each successful index
     * response.
     */
    private IndexPagerAdapter pagerAdapter;

    private ImageView bannerImage;

    private View newView;

    private RelativeLayout verdscLayout;

    private RelativeLayout checkUpdateLayout;

    private RelativeLayout shareLayout;

    private ShareDialog shareDialog;

    private LoadingDialog loadingDialog;

    private LinearLayout loginLayout;

    /**
     * Last successful index response; the banner click handler reads it at click time, so a later
     * refresh changes where the banner leads without rebinding the listener.
     */
    private IndexEntity indexEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Created here so that showLoading in setupViews has a dialog to show; hideLoading still
        // checks for null.
        loadingDialog=new LoadingDialog(this);
        loadingDialog.setMessage("加载中...");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        indexContentView = findViewById(R.id.index_content);
        slideView = findViewById(R.id.index_slide);
        // Content view
        carouselPager = (CarouselPager) indexContentView.findViewById(R.id.index_context_vp);
        smsHomeLayout=(LinearLayout) indexContentView.findViewById(R.id.index_content_smshome);
        carouselIndicator = (CirclePageIndicator) indexContentView
                .findViewById(R.id.index_carousel_indicator);
        feedbackImage = (ImageView) findViewById(R.id.index_iv_fk);
        slideImage = (ImageView) findViewById(R.id.index_iv_slide);
        slideLayout = (SlideLayout) findViewById(R.id.index_sl_slide);
        exitImage = (ImageView) findViewById(R.id.index_iv_exit);
        bannerImage = (ImageView) findViewById(R.id.index_iv_banner);
        newView = findViewById(R.id.index_rl_new);
        verdscLayout = (RelativeLayout) findViewById(R.id.index_rl_verdsc);
        checkUpdateLayout = (RelativeLayout) findViewById(R.id.index_rl_check_update);
        shareLayout = (RelativeLayout)findViewById(R.id.index_rl_share);
        loginLayout=(LinearLayout) findViewById(R.id.index_ll_login);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // Relies on initView having already filled carouselPager and carouselIndicator.
        pagerAdapter = new IndexPagerAdapter();
        carouselPager.setAdapter(pagerAdapter);
        carouselIndicator.setViewPager(carouselPager);
        carouselPager.setPageTransformer(true, new DepthPageTransformer());
        // Only this first load shows the dialog; both callback paths end in hideLoading, which
        // also clears the base class's refreshLayout indicator, so the same method serves later
        // refreshes.
        showLoading();
        refreshData();
    }

    @Override
    public void refreshData() {
        // Both callbacks begin with hideLoading, so neither the dialog nor the refresh indicator
        // stays up after a reply or a failure; a failure only shows a toast and leaves earlier
        // carousel and banner content in place.
        ApiClient.requestIndex(this, new ApiClient.ResultCallback<IndexEntity>() {
            @Override
            public void onError(Exception e) {
                hideLoading();
                showNetworkError();
            }

            @Override
            public void onSuccess(IndexEntity entity) {
                hideLoading();
                // A null entity is ignored after hiding the loader, keeping whatever content was
                // already shown.
                if (entity != null) {
                    indexEntity=entity;
                    pagerAdapter.setTurnImages(entity.getTurnimg());
                    // The indicator is told to redraw because the adapter's page list has just
                    // been replaced.
                    carouselIndicator.notifyDataSetChanged();
                    if (carouselPager != null) {
                        // Starts auto-play once images exist; onResume also starts it, so play
                        // picks up again when the screen returns.
                        carouselPager.startPlay();
                    }
                    ImageLoader.loadImage(IndexActivity.this, entity.getBanner().getImgurl(),
                            bannerImage);
                    bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    bannerImage.setBackgroundColor(Color.WHITE);
                    bannerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Empty banner data makes the click do nothing.
                            if (!TextUtils.isEmpty(indexEntity.getBanner().getData())) {
                                // Type "0" means data names a product as "productId|type"; any
                                // other type treats data as a URL to open in the browser.
                                if(indexEntity.getBanner().getType().equals("0")){
                                    // split takes a regex, so the pipe is escaped to split on the
                                    // literal character.
                                    String[] temp=indexEntity.getBanner().getData().split("\\|");
                                    String productId=temp[0];
                                    int type=0;
                                    //容错机制
                                    try{
                                        // Example: "12345|2" gives product 12345 with type 2;
                                        // "12345" has no second part, so temp[1] throws and the
                                        // catch keeps type 0; "12345|x" fails parsing and also
                                        // stays 0.
                                        if(!TextUtils.isEmpty(temp[1])){
                                            type=Integer.parseInt(temp[1]);
                                        }
                                    }catch(Exception e){
                                    }
                                    // Only productID and type are filled before the item is handed
                                    // to DetailsActivity.
                                    ProductListItemEntity itemEntity=new ProductListItemEntity();
                                    itemEntity.productID=productId;
                                    itemEntity.type=type;
                                    DetailsActivity.start(v.getContext(),itemEntity);
                                }else{
                                    BrowserUtils.openUrl(v.getContext(),indexEntity.getBanner().getData());
                                }
                            }
                        }
                    });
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
        // Dismisses the dialog only while it is showing, then turns off the refreshing state of
        // the refreshLayout inherited from RefreshBaseActivity.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        if(refreshLayout != null){
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels through UpdateChecker any update task started from the menu's check-update entry
        // when this screen is destroyed.
        UpdateChecker.cancelUpdateTask();
    }

    @Override
    protected void bindListeners() {
        smsHomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SMSHomeActivity.class);
            }
        });
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login entry opens a fixed web page in the browser instead of an in-app
                // screen.
                BrowserUtils.openUrl(v.getContext(),"http://jf.10086.cn/m/");
            }
        });
        feedbackImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        slideImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slideLayout.openLeftMenu(true);
            }
        });

        exitImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slideLayout.closeLeftMenu(true);
            }
        });

        checkUpdateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
        verdscLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(VersiondscActivity.class);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
    }

    protected void showShareDialog() {
        // The dialog is built once and reused; its cancel options, title and share content are set
        // again on every call.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setTitle(R.string.share_to);
        shareDialog.setShareData("移动快兑",
                "移动快兑APP，实时管理您的中国移动积分。快加入我们的队伍，一起愉快地兑换礼品吧！http://www.share-app.example/",
                "http://www.share-app.example/", R.mipmap.ic_launcher);
        shareDialog.show();
        // After showing the dialog, the same title and text are also passed to
        // ShareDialog.shareText.
        ShareDialog.shareText(this, "移动快兑",
                "移动快兑APP，实时管理您的中国移动积分。快加入我们的队伍，一起愉快地兑换礼品吧！http://www.share-app.example/");
    }

    private void checkUpdate() {
        // onUpdateFinished runs straight after checkUpdate returns.
        UpdateChecker.checkUpdate(this);
        onUpdateFinished();
    }

    private void onUpdateFinished() {
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean handle = true;
        if (keycode == KeyEvent.KEYCODE_BACK) {
            // Back while the menu is open or still opening closes it and reports the key as
            // handled, so the activity stays; in every other case the base handling decides.
            if (slideLayout.isState(SlideLayout.STATE_OPEN, SlideLayout.STATE_OPENING)) {
                slideLayout.closeLeftMenu(true);
            } else {
                handle = super.onKeyDown(keycode, event);
            }
        } else {
            handle = super.onKeyDown(keycode, event);
        }
        return handle;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts auto-play when the screen comes back to the foreground.
        if (carouselPager != null) {
            carouselPager.startPlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops auto-play so the carousel does not keep advancing while the screen is paused.
        if (carouselPager != null) {
            carouselPager.stopPlay();
        }
    }

}
