/*
 * A modal spinner with a message, made only through Builder because the constructor is private.
 * create() applies one cancelable flag to both the back key and outside touches. The dialog keeps
 * the builder object itself rather than a copy of its fields, so a later setMessage on that
 * builder changes what the next show() displays.
 */
package com.selbelia.iroot.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.selbelia.iroot.R;

/**
 * 加载中对话框：转圈和提示文字
 */
public class LoadingDialog extends Dialog {

    private Builder builder;
    private TextView txtMessage;

    /**
     * Private, so Builder.create is the only way to get an instance.
     */
    private LoadingDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before setContentView, as the window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        txtMessage = findViewById(R.id.txtMessage);
    }

    @Override
    public void show() {
        // onCreate runs inside the first super.show(), so the text is set after it. The builder's
        // current message is read each time, so a tip set after create() still shows.
        super.show();
        // A null message leaves the text empty.
        txtMessage.setText(builder.message);
    }

    public static class Builder {
        private Context context;
        private String message;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context, this);
            // One flag drives both the back key and outside taps; setCancelable(false) leaves the
            // dialog closable only from code.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
