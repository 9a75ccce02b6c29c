/*
 * Receives the points query's progress: the bar is shown, then hidden before either one result or
 * one failure message.
 */
package com.mirivik.cmpoints.contract;

import com.mirivik.cmpoints.entity.PointsEntity;

/**
 * 短信查询积分的界面
 */
public interface PointsQueryView {
    void showProgressBar();

    void hideProgressBar();

    void showSuccessResult(PointsEntity entity);

    void showFailureResult(String msg);
}
