/*
 * Stores one product choice as a LitePal row; cart and favourite entries extend it with their
 * check state.
 */
package com.mirivik.cmpoints.entity;

import org.litepal.crud.DataSupport;

/**
 * 商品项目：购物车、收藏与订单共有的商品、积分和所选属性
 */
public class ProductItem extends DataSupport {
    private String productID;
    private String title;
    /**
     * Holds one picture address; the cart turns it into a picture list with one entry.
     */
    private String pic;
    /**
     * Copied unchanged into the SKU that the cart sends to order confirm.
     */
    private int type;
    /**
     * Whole points for one item; the cart shows the selected items' points as its total.
     */
    private int points;
    private String specification;
    private String style;
    /**
     * The code that begins an SMS exchange; it is carried into the SKU's property bean together
     * with points, specification and style.
     */
    private String exchangeCode;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }
}
