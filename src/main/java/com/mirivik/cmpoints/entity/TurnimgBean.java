/*
 * A read-only carousel entry: there are no setters, so nothing in this class changes the three
 * values once they are filled.
 */
package com.mirivik.cmpoints.entity;

/**
 * 轮播图：图片地址；type "0" 时 data 为 "商品ID|商品类型"，否则 data 为网址
 */
public class TurnimgBean {
    private String imgurl;
    private String type;
    private String data;

    public String getImgurl() {
        return imgurl;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
