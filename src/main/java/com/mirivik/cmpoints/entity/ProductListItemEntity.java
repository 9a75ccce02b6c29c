/*
 * Holds a summary of one product for list display. It is Parcelable, so an item can be passed
 * through a Parcel, for example as an Intent extra.
 */
package com.mirivik.cmpoints.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品的列表项（商品概览）
 */
public class ProductListItemEntity implements Parcelable {

    public String imgurl;
    public String title;
    public String dsc;
    /**
     * Unlike PropertyBean.points, this is a String, so it goes through writeString and readString
     * rather than the int calls.
     */
    public String points;
    public String productID;
    public int type;
    public int favorite;
    public int sales;

    @Override
    public String toString() {
        // The label reads imgUrl, although the field is named imgurl.
        return "ProductListItemEntity{" +
                "imgUrl='" + imgurl + '\'' +
                ", title='" + title + '\'' +
                ", dsc='" + dsc + '\'' +
                ", points='" + points + '\'' +
                ", productID='" + productID + '\'' +
                ", type=" + type +
                ", favorite=" + favorite +
                ", sales=" + sales +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five strings and then three ints written here must be read back in the same order by
        // the Parcel constructor. A new field has to go at the same position in both methods.
        dest.writeString(this.imgurl);
        dest.writeString(this.title);
        dest.writeString(this.dsc);
        dest.writeString(this.points);
        dest.writeString(this.productID);
        dest.writeInt(this.type);
        dest.writeInt(this.favorite);
        dest.writeInt(this.sales);
    }

    public ProductListItemEntity() {
    }

    protected ProductListItemEntity(Parcel in) {
        this.imgurl = in.readString();
        this.title = in.readString();
        this.dsc = in.readString();
        this.points = in.readString();
        this.productID = in.readString();
        this.type = in.readInt();
        this.favorite = in.readInt();
        this.sales = in.readInt();
    }

    /**
     * Android looks up CREATOR by this exact name through reflection when unparceling, so it must
     * stay public static final.
     */
    public static final Parcelable.Creator<ProductListItemEntity> CREATOR = new Parcelable.Creator<ProductListItemEntity>() {
        @Override
        public ProductListItemEntity createFromParcel(Parcel source) {
            return new ProductListItemEntity(source);
        }

        @Override
        public ProductListItemEntity[] newArray(int size) {
            return new ProductListItemEntity[size];
        }
    };
}
