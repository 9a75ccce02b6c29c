/*
 * Base dialog built from the dialog_common layout, with a title header, a content frame, a divider
 * and two buttons that subclasses reach through protected fields. Content goes in through
 * setCustomView or setCustomViewPadded, which replace whatever the frame held; the setContentView
 * overloads do not install content. The dialog is not cancelable, so back is handled by an
 * explicit dismiss.
 */
package com.mirivik.cmpoints.dialog.share;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.mirivik.cmpoints.R;

public class CommonDialog extends Dialog {

	protected DialogTitleView titleView;
	protected FrameLayout contentContainer;
	protected View dividerView;
	protected Button positiveButton;
	protected Button negativeButton;
	protected View rootView;

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		initDialog(context);
	}

	/**
	 * Ready-made listener that subclasses can attach to close the dialog.
	 */
	protected OnClickListener cancelListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void initDialog(Context context) {
		setCancelable(false);
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = LayoutInflater.from(context).inflate(
				R.layout.dialog_common, null);
		titleView = (DialogTitleView) rootView.findViewById(R.id.dialog_header);
		contentContainer = (FrameLayout) rootView.findViewById(R.id.content_container);
		dividerView = rootView.findViewById(R.id.button_divder);
		positiveButton = (Button) rootView.findViewById(R.id.positive_bt);
		negativeButton = (Button) rootView.findViewById(R.id.negative_bt);
		// Calls Dialog's own setContentView, because this class's overrides don't install views.
		super.setContentView(rootView);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// With cancelling off, the base handler closes nothing; this dismiss does.
		dismiss();
	}

	/**
	 * getContext() is usable here because field initializers run after the Dialog constructor
	 * returns.
	 */
	private final int padding = (int) getContext().getResources().getDimension(
			R.dimen.global_dialog_padding);

	public void setCustomView(View customView) {
		setCustomViewPadded(customView, padding);
	}

	public void setCustomViewPadded(View customView, int padding) {
		// Only one custom view is kept; padding sits on the frame, so 0 lets content reach its
		// edges.
		contentContainer.removeAllViews();
		contentContainer.setPadding(padding, padding, padding, padding);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentContainer.addView(customView, params);
	}

	@Override
	public void setContentView(int layoutResId) {
		setCustomView(null);
	}

	@Override
	public void setContentView(View view) {
		// Ends in the Error thrown by the two-argument overload.
		setContentView(null, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		throw new Error("Dialog: User setContent (View view) instead!");
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getResources().getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		// A null or empty title hides the header entirely.
		if (title == null || title.length() <= 0) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.titleText.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
	}
}
