package com.mirivik.cmpoints.engine;

import com.mirivik.cmpoints.contract.PointsQueryView;

/**
 * 短信查询积分 (to be written: the SMS conversation with the operator)
 */
public class PointsQuery {
    private PointsQueryView view;

    public PointsQuery(PointsQueryView view) {
        this.view = view;
    }

    public void query2() {
    }

    public void release() {
        view = null;
    }
}
