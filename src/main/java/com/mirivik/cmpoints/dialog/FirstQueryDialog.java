/*
 * Shows the dialog_firstquery layout as a popup that either of two views inside it, the query text
 * or the image, closes when tapped.
 */
package com.mirivik.cmpoints.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.mirivik.cmpoints.R;

public class FirstQueryDialog extends Dialog {

    public FirstQueryDialog(Context context){
        super(context);
        setupViews();
    }

    private void setupViews(){
        // Touches outside are ignored, but back still cancels, since cancelable keeps its default.
        setCanceledOnTouchOutside(false);
        // Clearing the window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_firstquery);

        findViewById(R.id.firstquery_tv_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.firstquery_iv_cd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }



}
