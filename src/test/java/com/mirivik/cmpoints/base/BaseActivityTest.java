/*
 * Verifies that BaseActivity, during Robolectric setup, calls each subclass hook exactly once and
 * in a fixed order, and that its action bar home icon starts SMSHomeActivity. HookScreen logs hook
 * names into a list that the test compares after setup returns.
 */
package com.mirivik.cmpoints.base;

import android.os.Bundle;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.activity.SMSHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Overrides every hook only to log its name; getLayoutId returns a real layout so the home
     * icon view exists for the click.
     */
    public static class HookScreen extends BaseActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            calls.add("getLayoutId");
            return R.layout.activity_versiondsc;
        }

        @Override
        protected void readArguments(Bundle args) {
            calls.add("readArguments");
        }

        @Override
        protected void initViews(Bundle savedInstanceState) {
            calls.add("initViews");
        }

        @Override
        protected void initData(Bundle savedInstanceState) {
            calls.add("initData");
        }

        @Override
        protected void initView(Bundle savedInstanceState) {
            calls.add("initView");
        }

        @Override
        protected void setupViews(Bundle savedInstanceState) {
            calls.add("setupViews");
        }

        @Override
        protected void loadData(Bundle savedInstanceState) {
            calls.add("loadData");
        }

        @Override
        protected void setListeners() {
            // Unlike the other hooks it calls the base first, so whatever BaseActivity does in
            // setListeners stays in place.
            super.setListeners();
            calls.add("setListeners");
        }

        @Override
        protected void bindListeners() {
            calls.add("bindListeners");
        }
    }

    @Test
    public void hooksRunInOrderAndTheHomeIconGoesHome() {
        // setup() runs create, start and resume, so every hook has already fired when get()
        // returns.
        HookScreen screen = Robolectric.buildActivity(HookScreen.class).setup().get();
        assertEquals(Arrays.asList("getLayoutId", "readArguments", "initViews", "initData", "initView",
                "setupViews", "loadData", "setListeners", "bindListeners"), screen.calls);
        // the content view is set before the first hook, so hooks can look views up
        screen.findViewById(R.id.actionbar_iv_home).performClick();
        // Robolectric captures the click's intent instead of launching it, and
        // getNextStartedActivity pops it.
        assertEquals(SMSHomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
