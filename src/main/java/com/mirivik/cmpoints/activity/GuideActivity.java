/*
 * Runs a three-page image guide in a ViewPager and opens SMSHomeActivity from the last page.
 * initPages builds one FIT_XY ImageView per entry in guideImages and hands the views to
 * GuidePagerAdapter. onPageSelected then toggles the start button and the declaration row and
 * swaps the indicator image. enterApp stores the current version code in preferences before
 * finishing.
 */
package com.mirivik.cmpoints.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.adapter.GuidePagerAdapter;
import com.mirivik.cmpoints.util.AppVersionUtil;
import com.mirivik.cmpoints.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页面
 *
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private Button startButton;
    private List<ImageView> pageViews;
    private ImageView indicatorIcon;
    private LinearLayout declareLayout;
    private TextView declareText;

    /**
     * The page count comes from this array. onPageSelected handles positions 0 and 1 explicitly
     * and shows the third indicator image for every other position.
     */
    private int[] guideImages = {R.drawable.guide_1,R.drawable.guide_2,R.drawable.guide_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
        initPages();
        bindListeners();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_gudie);
        startButton = (Button) findViewById(R.id.guide_btn_start);
        indicatorIcon = (ImageView) findViewById(R.id.guide_iv_indicator);
        declareLayout = (LinearLayout) findViewById(R.id.guide_ll_declare);
        declareText = (TextView) findViewById(R.id.guide_tv_declare);
    }

    private void initPages() {
        pageViews = new ArrayList<>();
        for(int i = 0;i < guideImages.length;i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(guideImages[i]);
            pageViews.add(imageView);
        }

        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(this,pageViews);
        viewPager.setAdapter(pagerAdapter);
    }

    public void bindListeners() {
        viewPager.addOnPageChangeListener(this);
        startButton.setOnClickListener(this);
        declareText.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The start button and the declaration row show only on the last page, which is position 2
        // of 3 here. ViewPager calls this only when the page changes, so the first page's state
        // comes from the layout.
        if(position == pageViews.size() - 1) {
            startButton.setVisibility(View.VISIBLE);
            declareLayout.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
            declareLayout.setVisibility(View.GONE);
        }

        if(position == 0){
            indicatorIcon.setImageResource(R.drawable.guide_indicator_1);
        } else if(position == 1) {
            indicatorIcon.setImageResource(R.drawable.guide_indicator_2);
        } else {
            indicatorIcon.setImageResource(R.drawable.guide_indicator_3);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if(v == startButton) {
            enterApp();
        } else if(v == declareText) {
            // The declaration screen opens on top, and the guide stays underneath it.
            startActivity(new Intent(this,DeclareActivity.class));
        }
    }

    /** 进入主界面 */
    private void enterApp() {
        // The version code is saved under "CACHE_VERSIONCODE" after home is launched. finish
        // removes the guide so that back does not return to it.
        startActivity(new Intent(this,SMSHomeActivity.class));
        PrefsUtil.put(this, "CACHE_VERSIONCODE", AppVersionUtil.getVersionCode(AppContext.instance));
        finish();
    }
}
