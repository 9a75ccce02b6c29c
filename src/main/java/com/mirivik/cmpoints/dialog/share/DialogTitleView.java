/*
 * Dialog header that inflates view_dialog_header into itself and exposes its title, subtitle,
 * button row and divider as public fields for callers to fill.
 */
package com.mirivik.cmpoints.dialog.share;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivik.cmpoints.R;

public class DialogTitleView extends FrameLayout {
	public TextView titleText;
	public TextView subtitleText;
	public LinearLayout buttonWell;
	public View divider;

	public DialogTitleView(Context context) {
		super(context);
		initViews();
	}

	public DialogTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public DialogTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.view_dialog_header, this);
		titleText = (TextView) findViewById(R.id.title_tv);
		subtitleText = (TextView) findViewById(R.id.subtitle_tv);
		buttonWell = (LinearLayout) findViewById(R.id.button_well);
		divider = findViewById(R.id.title_divder);
	}

	/**
	 * Mode 1 empties and shows the button row, sets a 16dip title and halves the padding; any
	 * other mode sets 22dip and full padding and leaves the row alone.
	 */
	public void setMode(int mode) {
		int padding = (int) getContext().getResources().getDimension(
				R.dimen.global_dialog_padding);
		if (mode == 1) {
			buttonWell.removeAllViews();
			buttonWell.setVisibility(VISIBLE);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			// Integer division truncates: a 15px dimension gives 7px.
			padding = padding / 2;
		} else {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		}
		titleText.setPadding(padding, padding, padding, padding);
	}
}
