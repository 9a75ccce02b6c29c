/*
 * Shows a fixed-size popup from the dialog_donation layout whose one wired control, the donation
 * button, closes it. The constructor clears the window background and sets its width and height
 * from DensityUtil.dp2px applied to 340 and 490.
 */
package com.mirivik.cmpoints.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.util.DensityUtil;

public class DonationDialog extends Dialog {
    private Button donationButton;

	public DonationDialog(Context context) {
		// Theme 0 makes Dialog fall back to the context's default dialog theme.
		this(context, 0);
	}

	public DonationDialog(Context context, int themeResId) {
		super(context, themeResId);
        setContentView(R.layout.dialog_donation);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(DensityUtil.dp2px(context, 340.0F),DensityUtil.dp2px(context, 490.0F));
        donationButton = (Button) findViewById(R.id.donation_btn);
        donationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
	}
}
