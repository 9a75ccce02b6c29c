/*
 * Adds a check state to a stored item; the cart's total and select-all box follow the selected
 * items.
 */
package com.mirivik.cmpoints.entity;

/**
 * 购物车项目：商品、所选属性与积分，以及是否选中
 */
public class ProductCart extends ProductItem {
    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
