package com.mirivik.cmpoints.constant;

/**
 * 积分查询的存储键
 */
public class PointsKeys {
    /**
     * Set once the first query has been offered.
     */
    public static final String firstQueryKey = "first_query";
}
