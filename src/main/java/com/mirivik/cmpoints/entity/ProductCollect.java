/*
 * Adds the check state that edit mode uses for select all and for deleting the selected
 * favourites.
 */
package com.mirivik.cmpoints.entity;

/**
 * 收藏项目
 */
public class ProductCollect extends ProductItem {
    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
