package com.mirivik.cmpoints.entity;

/**
 * 横幅：与轮播图同样的字段（图片地址、type、data）
 */
public class BannerBean extends TurnimgBean {
}
