/*
 * Stores one consignee as a LitePal row; the full address joins the city and the street part.
 */
package com.mirivik.cmpoints.entity;

import org.litepal.crud.DataSupport;

/**
 * 收货人：姓名、手机号、城市、详细地址，以及是否为默认地址
 */
public class Consignee extends DataSupport {
    /**
     * LitePal maps these fields to columns by name.
     */
    private String name;
    private String number;
    private String city;
    private String address;
    /**
     * Marks the default consignee; this class does not keep it unique.
     */
    private boolean isDefault;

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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * The city, then the street address: the full address shown and sent.
     */
    public String getDetailAddress() {
        // A missing part counts as empty: city null and address X gives X, and both null give an
        // empty string.
        return (city == null ? "" : city) + (address == null ? "" : address);
    }
}
