/*
 * Describes one product through public fields and nests PropertyBean, a single variant of that
 * product. Only PropertyBean is Parcelable, so a variant can travel in a Parcel on its own, as
 * ProductSkuEntity does. The outer class cannot be parcelled.
 */
package com.mirivik.cmpoints.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 产品详情实体
 */
public class ProductDetailEntity {

    /**
     * These two values are declared here, but nothing in this class reads them or checks type
     * against them.
     */
    public static final int PHYSICAL_PRODUCT = 1;
    public static final int VIRTUAL_PRODUCT = 0;

    public String productID;
    public String title;
    public String dsc;
    public int sales;
    public int type;
    public String details;
    public List<String> pics;
    /**
     * Holds one PropertyBean per variant, and each has its own points, store and exchangeCode
     * values.
     */
    public List<PropertyBean> property;

    @Override
    public String toString() {
        return "ProductDetailEntity{" +
                "productID='" + productID + '\'' +
                ", title='" + title + '\'' +
                ", dsc='" + dsc + '\'' +
                ", sales=" + sales +
                ", type=" + type +
                ", details='" + details + '\'' +
                ", pics=" + pics +
                ", property=" + property +
                '}';
    }

    public static class PropertyBean implements Parcelable {

        public String specification;
        public String style;
        public int points;
        public int store;
        public String exchangeCode;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The fields must be written in the same order the Parcel constructor reads them. A
            // Parcel carries no field names, so swapping two strings would silently swap their
            // values.
            dest.writeString(this.specification);
            dest.writeString(this.style);
            dest.writeInt(this.points);
            dest.writeInt(this.store);
            dest.writeString(this.exchangeCode);
        }

        public PropertyBean() {
        }

        protected PropertyBean(Parcel in) {
            this.specification = in.readString();
            this.style = in.readString();
            this.points = in.readInt();
            this.store = in.readInt();
            this.exchangeCode = in.readString();
        }

        public static final Parcelable.Creator<PropertyBean> CREATOR = new Parcelable.Creator<PropertyBean>() {
            @Override
            public PropertyBean createFromParcel(Parcel source) {
                return new PropertyBean(source);
            }

            @Override
            public PropertyBean[] newArray(int size) {
                return new PropertyBean[size];
            }
        };
    }
}
