package com.mirivik.cmpoints.cascade.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 省市区选择 (to be written)
 */
public class CityPicker extends Dialog {
    private OnAddressSelectListener listener;

    public CityPicker(Context context) {
        super(context);
    }

    public void setOnAddressSelectListener(OnAddressSelectListener listener) {
        this.listener = listener;
    }

    public interface OnAddressSelectListener {
        void onCitySelected(String provinceName, String cityName, String areaName);
    }
}
