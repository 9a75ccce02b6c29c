package com.mirivik.cmpoints.activity;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.base.BaseActivity;

/**
 * (to be written)
 */
public class AddressActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_address;
    }
}
