/*
 * Gives every screen one fixed start-up sequence and a few shared helpers. The layout is set
 * first, then the hooks run in onCreate, and the base wires the home icon in setListeners just
 * before the screen's own bindListeners.
 */
package com.mirivik.cmpoints.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.activity.SMSHomeActivity;

/**
 * Base of the app's screens. onCreate sets the layout of getLayoutId, then runs the hooks in this
 * order: readArguments, initViews, initData, initView, setupViews, loadData, setListeners,
 * bindListeners. Each hook is empty unless a screen overrides it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before any hook runs, so every hook can look up its views.
        setContentView(getLayoutId());
        // readArguments gets the saved state, not the intent; screens read intent extras
        // themselves.
        readArguments(savedInstanceState);
        initViews(savedInstanceState);
        initData(savedInstanceState);
        initView(savedInstanceState);
        setupViews(savedInstanceState);
        loadData(savedInstanceState);
        setListeners();
        // Runs last, so a screen can replace the base's home listener by setting its own.
        bindListeners();
    }

    protected void readArguments(Bundle args) {
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void initView(Bundle savedInstanceState) {
    }

    protected void setupViews(Bundle savedInstanceState) {
    }

    protected void loadData(Bundle savedInstanceState) {
    }

    /**
     * The base's own listeners: the shared action bar's home icon, where the layout has one,
     * returns to the home screen with its menu closed, as the screens' own home buttons do.
     */
    protected void setListeners() {
        View homeIcon = findViewById(R.id.actionbar_iv_home);
        // Layouts without the shared action bar return null here and get no listener.
        if (homeIcon != null) {
            homeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SMSHomeActivity.start(BaseActivity.this, true);
                }
            });
        }
    }

    protected void bindListeners() {
    }

    protected void openActivity(Class<?> clazz) {
        // Starts the screen with a plain intent, with no extras and no result expected.
        startActivity(new Intent(this, clazz));
    }
}
