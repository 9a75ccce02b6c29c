/*
 * Groups the turnimg list with three ProductListItemEntity lists (recommendForMe, hot and
 * recommend) for one home screen response. They are exposed through plain getters and setters.
 */
package com.mirivik.cmpoints.entity;

import java.util.List;

/**
 * 短信查积分的首页实体
 */
public class SMSHomeEntity {

    private List<TurnimgBean> turnimg;
    /**
     * All four lists are null until set. Getters return the stored list itself, so a caller that
     * changes it changes this entity's contents.
     */
    private List<ProductListItemEntity> recommendForMe;
    private List<ProductListItemEntity> hot;
    private List<ProductListItemEntity> recommend;

    public List<TurnimgBean> getTurnimg() {
        return turnimg;
    }

    public void setTurnimg(List<TurnimgBean> turnimg) {
        this.turnimg = turnimg;
    }

    public List<ProductListItemEntity> getRecommendForMe() {
        return recommendForMe;
    }

    public void setRecommendForMe(List<ProductListItemEntity> recommendForMe) {
        this.recommendForMe = recommendForMe;
    }

    public List<ProductListItemEntity> getHot() {
        return hot;
    }

    public void setHot(List<ProductListItemEntity> hot) {
        this.hot = hot;
    }

    public List<ProductListItemEntity> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<ProductListItemEntity> recommend) {
        this.recommend = recommend;
    }

}
