/*
 * Success screen shown after an order is submitted, displaying the total points passed in through
 * start. Both buttons open the next screen and finish this one, so it does not stay on the back
 * stack.
 */
package com.mirivik.cmpoints.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.base.BaseActivity;

public class OrderActivity extends BaseActivity {
    public ImageView backImage;

    public TextView editButton;

    public TextView titleView;

    public Button backButton;

    public Button orderListButton;

    private TextView pointsView;

    private int totalPoints;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }

    /**
     * Launch helper; the extra key must match the one read in initData.
     */
    public static void start(Context context,int totalPoints){
        Intent intent = new Intent(context,OrderActivity.class);
        intent.putExtra("KEY_SUBMIT_TOTALPOINTS",totalPoints);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Falls back to 0 when launched without the extra.
        totalPoints=getIntent().getIntExtra("KEY_SUBMIT_TOTALPOINTS",0);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        backImage = (ImageView) findViewById(R.id.actionbar_iv_home);
        editButton = (TextView) findViewById(R.id.action_bar_edit);
        titleView = (TextView) findViewById(R.id.actionbar_tv_title);
        backButton = (Button) findViewById(R.id.submit_btn_back);
        orderListButton = (Button) findViewById(R.id.submit_btn_orderlist);
        pointsView=(TextView) findViewById(R.id.submit_tv_points);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        editButton.setVisibility(View.GONE);
        backImage.setVisibility(View.GONE);
        titleView.setText("提交成功");
        // Appending an empty string turns the int into text; passing the int alone would be taken
        // as a string resource id.
        pointsView.setText(totalPoints+"");
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the SMS home and finishes, so pressing back there does not return here.
                openActivity(SMSHomeActivity.class);
                finish();
            }
        });
        orderListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(OrderListActivity.class);
                finish();
            }
        });
    }


}
