/*
 * Shows a dialog without a title, built from the dialog_trace_tip layout; its only wired control,
 * txtOK, closes it.
 */
package com.selbelia.iroot.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import com.selbelia.iroot.R;

/**
 * 轨迹回放操作提示对话框
 */
public class DlgTraceTip extends Dialog {

    public DlgTraceTip(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because asking for a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The tips themselves are the layout's text.
        setContentView(R.layout.dialog_trace_tip);
        findViewById(R.id.txtOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
