/*
 * Adds nothing to ProgressDialog; the constructor only forwards the Context.
 */
package com.mirivik.cmpoints.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
	}

}
