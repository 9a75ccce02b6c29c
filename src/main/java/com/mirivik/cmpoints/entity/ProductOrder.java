/*
 * Holds one exchange order on top of the product data inherited from ProductItem: who receives it,
 * at which number and address, when it was placed and how far the exchange has got. Apart from
 * plain getters and setters, the only derived value is the order number, built from the placing
 * time and the product ID.
 */
package com.mirivik.cmpoints.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 兑换订单：商品、属性、收货信息，以及兑换的阶段(phases)、状态(status: 0 兑换中, 1 成功, 2 失败, 3 等待中)和说明
 */
public class ProductOrder extends ProductItem {
    private String name;
    private String number;
    private String address;
    /**
     * When the order was placed, in milliseconds since the epoch, since getOrderNumber reads it
     * through new Date(time).
     */
    private long time;
    private int status;
    private String statusMsg;
    private int phases;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public int getPhases() {
        return phases;
    }

    public void setPhases(int phases) {
        this.phases = phases;
    }

    /**
     * The order's number, from the time it was placed and its product: e.g. 20161205143000 and
     * product 12 give "2016120514300012".
     */
    public String getOrderNumber() {
        // The time is formatted in the device's default time zone and the product ID follows the
        // 14 date digits with no separator.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(time)) + getProductID();
    }
}
