/*
 * Asks whether to download an update. The constructor stores the title, url and description, and
 * onCreate shows the title and description. OK hands the url to the system DownloadManager and
 * then closes the dialog; Cancel only closes it. The download runs in the system service, so it
 * carries on after the dialog is gone.
 */
package com.selbelia.iroot.ui;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selbelia.iroot.R;
import com.selbelia.iroot.utils.LogTool;

/**
 * 版本更新对话框：确定后把安装包下载到外部存储的下载目录
 */
public class DlgUpdate extends Dialog implements View.OnClickListener {

    Context context;
    String title, url, description;
    TextView txtTitle, txtDesc, txtOK, txtCancel;

    public DlgUpdate(@NonNull Context context, String title, String url, String description) {
        super(context);
        this.context = context;
        this.title = title;
        this.url = url;
        this.description = description;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        txtTitle = findViewById(R.id.txtTitle);
        txtDesc = findViewById(R.id.tv_desc);
        txtOK = findViewById(R.id.txtOK);
        txtCancel = findViewById(R.id.txtCancel);
        txtTitle.setText(title);
        txtDesc.setText(description);
        txtOK.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtOK:
                // Enqueue first; dismiss only closes the dialog and does not stop the download.
                download();
                dismiss();
                break;
            case R.id.txtCancel:
                dismiss();
                break;
        }
    }

    /**
     * Hands the package to the system DownloadManager; the file keeps the last part of the url as
     * its name, e.g. ".../app-1.2.apk" is saved as Download/app-1.2.apk.
     */
    private void download() {
        LogTool.i("DlgUpdate", "download " + url);
        // DownloadManager.Request accepts only http and https URIs and throws
        // IllegalArgumentException for any other scheme.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        // The notification shows progress and stays after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // If the url has no slash, lastIndexOf gives -1, so the whole url becomes the file name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, url.substring(url.lastIndexOf("/") + 1));
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned download id is not kept; the system notification is the only progress
        // report.
        manager.enqueue(request);
    }
}
