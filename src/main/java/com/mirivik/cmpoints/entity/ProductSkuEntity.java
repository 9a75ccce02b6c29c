/*
 * Bundles the product fields of ProductDetailEntity with one chosen PropertyBean, so a selected
 * variant can be parcelled as a single unit.
 */
package com.mirivik.cmpoints.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 用于兑换商品页面的实体
 */
public class ProductSkuEntity implements Parcelable {
    public String productID;
    public String title;
    public String dsc;
    public int sales;
    public int type;
    public String details;
    public List<String> pics;
    public ProductDetailEntity.PropertyBean propertyBean;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productID);
        dest.writeString(this.title);
        dest.writeString(this.dsc);
        dest.writeInt(this.sales);
        dest.writeInt(this.type);
        dest.writeString(this.details);
        // A null list is written as a length of -1, and createStringArrayList in the reader turns
        // that back into null rather than an empty list.
        dest.writeStringList(this.pics);
        // writeParcelable records the class name first, so the reader needs a class loader that
        // can find PropertyBean. A null propertyBean comes back as null.
        dest.writeParcelable(this.propertyBean, flags);
    }

    public ProductSkuEntity() {
    }

    protected ProductSkuEntity(Parcel in) {
        this.productID = in.readString();
        this.title = in.readString();
        this.dsc = in.readString();
        this.sales = in.readInt();
        this.type = in.readInt();
        this.details = in.readString();
        this.pics = in.createStringArrayList();
        this.propertyBean = in.readParcelable(ProductDetailEntity.PropertyBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProductSkuEntity> CREATOR = new Parcelable.Creator<ProductSkuEntity>() {
        @Override
        public ProductSkuEntity createFromParcel(Parcel source) {
            return new ProductSkuEntity(source);
        }

        @Override
        public ProductSkuEntity[] newArray(int size) {
            return new ProductSkuEntity[size];
        }
    };
}
