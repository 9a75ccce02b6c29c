/*
 * Holds one BannerBean and a list of TurnimgBean values behind plain getters and setters; both
 * fields stay null until a setter runs.
 */
package com.mirivik.cmpoints.entity;

import java.util.List;

public class IndexEntity {

    private BannerBean banner;
    private List<TurnimgBean> turnimg;

    public BannerBean getBanner() {
        return banner;
    }

    public void setBanner(BannerBean banner) {
        this.banner = banner;
    }

    public List<TurnimgBean> getTurnimg() {
        return turnimg;
    }

    public void setTurnimg(List<TurnimgBean> turnimg) {
        this.turnimg = turnimg;
    }

}
