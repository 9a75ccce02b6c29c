/*
 * Shows the stored points and how long ago they were queried, and runs a new query by SMS through
 * a PointsQuery presenter built with this view. A tap on the round background, or the dismissal of
 * the first-query dialog, requests the SMS and phone-state permissions, and sendSmsSuccess starts
 * the presenter's query. The PointsQueryView methods spin the loading icon, fade a result label in
 * and out and save a successful result, while notifyPointsChanged refreshes the texts from User.
 * The owner calls initPoints after construction and unregisterSMSQuery when done. The context must
 * be an SMSHomeActivity, since several methods cast it.
 */
package com.mirivik.cmpoints.widgets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.constant.PointsKeys;
import com.mirivik.cmpoints.activity.SMSHomeActivity;
import com.mirivik.cmpoints.contract.PointsQueryView;
import com.mirivik.cmpoints.util.DebugLog;
import com.mirivik.cmpoints.util.DensityUtil;
import com.mirivik.cmpoints.util.PrefsUtil;
import com.mirivik.cmpoints.dialog.FirstQueryDialog;
import com.mirivik.cmpoints.engine.PointsQuery;
import com.mirivik.cmpoints.entity.PointsEntity;
import com.mirivik.cmpoints.entity.User;
import com.zhy.m.permission.MPermissions;

public class SMSPointsQueryView extends RelativeLayout implements AppBarLayout.OnOffsetChangedListener, PointsQueryView, User.PointsChangedListener {
    /**
     * One full turn of the loading spinner takes this many milliseconds, repeated until the
     * animation is cleared.
     */
    private static final long LOADING_ANIMATION_DURATION = 2500;
    /**
     * A result is stale only when its age in whole days is more than this, so 31 days brings a new
     * query and 30 does not.
     */
    private static final long QUERY_TIMEOUT_DAYS = 30;
    private static final int PERMISSION_REQUEST_CODE = 1;//短信读取权限
    /**
     * Delay after the result label starts fading in before its fade-out begins.
     */
    private static final long RESULT_SHOW_DELAYMILLIS = 2000;
    public static final float LOADING_PIVOTX = 8.5f;
    public static final float LOADING_PIVOTY = 92.5f;
    /**
     * Distances in dp that each part travels once the app bar is fully collapsed; onOffsetChanged
     * scales them by the collapse ratio.
     */
    public static final int POINTS_TV_MOVE_DES_X = 89;
    public static final int POINTS_TV_MOVE_DES_Y = 45;
    public static final int TIME_TV_MOVE_DES_X = 83;
    public static final int TIME_TV_MOVE_DES_Y = 106;
    public static final int POINTS_COUNT_MOVE_DES_Y = 72;

    private View mRootView;
    private TextView mTvSMSHomePoints;
    private TextView mTvSMSHomeQueryTime;
    private TextView mTvSMSHomePointsCount;
    private ImageView mIvSMSHomeBg;
    private ImageView mIvSMSHomeLoading;
    private TextView mSmsQueryMsg;
    private TextView mSmsQueryResult;
    private RelativeLayout mRlNote;
    private TextView mTvNote;

    private PointsQuery mQueryPresenter;

    private RotateAnimation mRotateAnimation;
    private PointsEntity mPointsEntity;
    private FirstQueryDialog mFirstQueryDialog;

    public SMSPointsQueryView(Context context) {
        this(context, null);
    }

    public SMSPointsQueryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRootView = LayoutInflater.from(context).inflate(R.layout.view_smsquery, this);
        // Created here, and again in sendSmsSuccess after unregisterSMSQuery has released it.
        mQueryPresenter = new PointsQuery(this);

        mTvSMSHomePoints = (TextView) mRootView.findViewById(R.id.smshome_tv_points);
        mTvSMSHomeQueryTime = (TextView) mRootView.findViewById(R.id.smshome_tv_query_time);
        mTvSMSHomePointsCount = (TextView) mRootView.findViewById(R.id.smshome_tv_points_count);
        mIvSMSHomeBg = (ImageView) mRootView.findViewById(R.id.smshome_iv_round);
        mIvSMSHomeLoading = (ImageView) mRootView.findViewById(R.id.smshome_iv_loading);
        // These lookups go through this view rather than mRootView; both find the same children,
        // because inflate returns the root it was given.
        mSmsQueryMsg = (TextView) findViewById(R.id.smsquery_tv_msg);
        mSmsQueryResult = (TextView) findViewById(R.id.smsquery_tv_result);
        mRlNote = (RelativeLayout) findViewById(R.id.smshome_rl_note);
        mTvNote = (TextView) findViewById(R.id.smshome_tv_note);
        // The hide icon only closes the note panel; it does not stop a running query.
        findViewById(R.id.smshome_iv_hide).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mRlNote.setVisibility(GONE);
            }
        });
        mFirstQueryDialog = new FirstQueryDialog(context);

        initData();
    }

    /**
     * Formats an age in whole hours with integer division: 30 hours ago gives 30, which is at
     * least 24, so the label is 30 / 24 = 1 with the days suffix; 5 hours gives 5 with the hours
     * suffix. Under an hour, or a time in the future, keeps the first label, and a non-positive
     * time gives an empty string.
     */
    public static String dateFormat(long time) {
        if (time <= 0) return "";
        long diff = System.currentTimeMillis() - time;
        diff = diff / 1000 / 60 / 60;
        String hour = "刚刚";
        if (diff >= 1) {
            if (diff >= 24) {
                hour = diff / 24 + "天前";
            } else {
                hour = diff + "小时前";
            }
        }
        return hour;
    }

    /**
     * Age in whole days, truncated: 47 hours gives 1, 23 hours gives 0. A non-positive or future
     * time gives 0, so an entity with no time is never stale by age.
     */
    public static long dateFormatToDays(long time) {
        long diff = 0;
        if (time > 0) {
            diff = System.currentTimeMillis() - time;
            diff = diff / 1000 / 60 / 60;
            diff = diff / 24;
            if (diff < 1) diff = 0;
        }

        return diff;
    }

    private void initData() {
        // The loading parts stay hidden and the result label fully transparent until a query
        // begins, so the later alpha animations fade in from nothing.
        mIvSMSHomeLoading.setVisibility(INVISIBLE);
        mSmsQueryMsg.setVisibility(INVISIBLE);
        mSmsQueryResult.setAlpha(0);
        mIvSMSHomeBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                smsQuery();
                // The background stays disabled until hideProgressBar re-enables it, so repeated
                // taps during a query do not start another one.
                mIvSMSHomeBg.setEnabled(false);
            }
        });
    }

    public void initPoints() {
        // Listening starts before the stored entity is read, so later saves to User reach
        // notifyPointsChanged.
        User.getInstance().addPointsChangedListener(this);
        mPointsEntity = User.getInstance().getPointsEntity();
        // Query again on first use or when the stored result is too old
        if (!PrefsUtil.getBoolean(getContext(), PointsKeys.firstQueryKey)
                || dateFormatToDays(User.getInstance().getPointsEntity().getTime()) > QUERY_TIMEOUT_DAYS) {
            mFirstQueryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    smsQuery();
                }
            });
            mFirstQueryDialog.show();
            // The flag is stored as soon as the dialog shows, so the first-use case fires once;
            // after that only a stale result brings the dialog back.
            PrefsUtil.putBoolean(getContext(), PointsKeys.firstQueryKey, true);
        } else {
            // Only this branch fills in the count and age; otherwise they wait for a query result.
            mTvSMSHomePointsCount.setText(mPointsEntity.getPointsCount());
            mTvSMSHomeQueryTime.setText(dateFormat(mPointsEntity.getTime()));
        }

    }

    /**
     * Starts the presenter's query; the null check rebuilds a presenter that unregisterSMSQuery
     * released.
     */
    public void sendSmsSuccess() {
        if (mQueryPresenter == null) {
            mQueryPresenter = new PointsQuery(this);
        }
        mQueryPresenter.query();
    }

    public void smsQuery() {
        // Casts the context to Activity. The permission result comes back through that Activity
        // under PERMISSION_REQUEST_CODE.
        MPermissions.requestPermissions((Activity) getContext(), PERMISSION_REQUEST_CODE, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The null guard keeps a second call from releasing the presenter twice, while the User
     * listener is removed on every call.
     */
    public void unregisterSMSQuery() {
        if (mQueryPresenter != null) {
            mIvSMSHomeLoading.clearAnimation();
            mQueryPresenter.release();
            mQueryPresenter = null;
        }
        User.getInstance().removePointsChangedListener(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        // verticalOffset runs from 0 (expanded) to -totalScrollRange (collapsed), so the ratio
        // runs from 0 to 1. With a range of 300 and an offset of -150, the points text moves half
        // of 89 dp left and half of 45 dp up.
        float offsetRatio = Math.abs(verticalOffset) / (float) totalScrollRange;
        float offsetPointsX = offsetRatio * DensityUtil.dp2px(getContext(), POINTS_TV_MOVE_DES_X);
        float offsetPointsY = offsetRatio * DensityUtil.dp2px(getContext(), POINTS_TV_MOVE_DES_Y);
        float offsetTimeX = offsetRatio * DensityUtil.dp2px(getContext(), TIME_TV_MOVE_DES_X);
        float offsetTimeY = offsetRatio * DensityUtil.dp2px(getContext(), TIME_TV_MOVE_DES_Y);
        float offsetPointsCountY = offsetRatio * DensityUtil.dp2px(getContext(), POINTS_COUNT_MOVE_DES_Y);
        float offsetLoadingY = offsetRatio * DensityUtil.dp2px(getContext(), 137);
        // Signs set direction: the points text moves left and up, the query time right and up, and
        // the background up while the loading icon moves down by the same amount.
        mTvSMSHomePoints.setTranslationY(-offsetPointsY);
        mTvSMSHomePoints.setTranslationX(-offsetPointsX);
        mTvSMSHomeQueryTime.setTranslationX(offsetTimeX);
        mTvSMSHomeQueryTime.setTranslationY(-offsetTimeY);
        mTvSMSHomePointsCount.setTranslationY(-offsetPointsCountY);
        mSmsQueryResult.setTranslationY(-offsetLoadingY);
        mSmsQueryMsg.setTranslationY(-offsetLoadingY);
        mIvSMSHomeBg.setTranslationY(-offsetPointsCountY);
        mIvSMSHomeLoading.setTranslationY(offsetPointsCountY);
        // The background fades linearly with the collapse; the loading icon is opaque only when
        // the bar is fully expanded and invisible at any collapse.
        mIvSMSHomeBg.setAlpha(1 - offsetRatio);
        mIvSMSHomeLoading.setAlpha(offsetRatio == 0 ? 1 : 0);
    }

    @Override
    public void showProgressBar() {
        if (mRotateAnimation == null) {
            // Built once and reused. Going from 360 to 1 degrees turns the icon counter-clockwise
            // about its own centre, and the linear interpolator keeps the speed even across
            // repeats.
            mRotateAnimation = new RotateAnimation(360, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setDuration(LOADING_ANIMATION_DURATION);
            mRotateAnimation.setRepeatCount(Animation.INFINITE);
            mRotateAnimation.setInterpolator(new LinearInterpolator());
        }

        mIvSMSHomeLoading.startAnimation(mRotateAnimation);
        // The query time stays hidden after loading ends; hideProgressBar does not restore it,
        // only notifyPointsChanged does.
        mTvSMSHomeQueryTime.setVisibility(INVISIBLE);
        mIvSMSHomeLoading.setVisibility(VISIBLE);
        mSmsQueryMsg.setVisibility(VISIBLE);
        mTvNote.setText(getContext().getString(R.string.string_smsquery_note));
        mRlNote.setVisibility(VISIBLE);
    }

    @Override
    public void showFailureResult(String message) {
        // The message goes into the note panel while the short label fades in over 800 ms, so the
        // label is fully shown for about 1200 ms before the delayed fade-out starts.
        mTvNote.setText(message);
        mRlNote.setVisibility(VISIBLE);
        mSmsQueryResult.setText("查询失败");
        mSmsQueryResult.animate().alpha(1).setDuration(800).start();
        slowDismissQueryResult();
    }

    private void slowDismissQueryResult() {
        // Posted on the shared main-thread handler, so the fade-out runs on the UI thread after
        // RESULT_SHOW_DELAYMILLIS and takes 800 ms.
        AppContext.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSmsQueryResult.animate().alpha(0).setDuration(800).start();
            }
        }, RESULT_SHOW_DELAYMILLIS);
    }

    @Override
    public void showSuccessResult(PointsEntity entity) {
        // The new points are saved to User before the host activity reloads its data.
        User.getInstance().savePointsEntity(entity);
        mSmsQueryResult.setText("查询成功");
        // This 2000 ms fade-in equals RESULT_SHOW_DELAYMILLIS, so the fade-out begins just as the
        // label becomes fully visible.
        mSmsQueryResult.animate().alpha(1).setDuration(2000).start();
        slowDismissQueryResult();
        SMSHomeActivity activity = (SMSHomeActivity) getContext();
        activity.loadHomeData();
    }

    @Override
    public void hideProgressBar() {
        // Reverses showProgressBar and re-enables the background, ending the lock its click
        // handler set.
        mIvSMSHomeLoading.setVisibility(INVISIBLE);
        mSmsQueryMsg.setVisibility(INVISIBLE);
        mRlNote.setVisibility(GONE);
        mIvSMSHomeLoading.clearAnimation();
        mIvSMSHomeBg.setEnabled(true);
    }

    @Override
    public void notifyPointsChanged(PointsEntity entity) {
        DebugLog.log(entity.getPointsCount());
        // Updates both texts from the changed entity, shows the query time again after
        // showProgressBar hid it, and asks the host activity to reload.
        mTvSMSHomePointsCount.setText(entity.getPointsCount());
        mTvSMSHomeQueryTime.setText(dateFormat(entity.getTime()));
        mTvSMSHomeQueryTime.setVisibility(VISIBLE);
        SMSHomeActivity activity = (SMSHomeActivity) getContext();
        activity.loadHomeData();

    }
}
