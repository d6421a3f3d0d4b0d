/*
 * Base screen for the React Native activities. onCreate builds one non-cancelable loading dialog
 * and keeps its builder, so the show methods can change the message and rebuild the dialog if
 * needed. CommonModule casts the current activity to this type to color the status bar. The
 * storage-permission callback picks up an update download that CommonModule.toAppVersionInfo left
 * pending in MainApplication. attachBaseContext replaces the system font scale with the app's own
 * on newer Android versions.
 */
package com.selbelia.iroot;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.react.ReactActivity;
import com.selbelia.iroot.ui.DlgUpdate;
import com.selbelia.iroot.ui.LoadingDialog;

public class BaseActivity extends ReactActivity {

    /**
     * Built in onCreate and reused by every show and dismiss call; if it is null, the show methods
     * create it again from the builder.
     */
    LoadingDialog dialog;
    /**
     * Kept after onCreate so the show methods can set a message before they show or rebuild the
     * dialog.
     */
    LoadingDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The loading text is the default message; non-cancelable means only dismissProgressDialog
        // closes the dialog.
        builder = new LoadingDialog.Builder(this)
                .setMessage(getString(R.string.loading))
                .setCancelable(false);// 设置点击屏幕 Dialog 不消失

        dialog = builder.create();

    }
                //修改状态栏颜色，支持5.0以上版本
    public void setWindowStatusBarColor(final Activity activity, final int colorResId) {
        // Bridge calls from CommonModule arrive off the main thread, and window changes must be
        // made on the UI thread, so the work is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Below API 21 the call does nothing, since setStatusBarColor does not exist
                    // there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window=activity.getWindow();
                        // setStatusBarColor only takes effect while the window draws the system
                        // bar background itself.
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(activity.getResources().getColor(colorResId));
                        View decorView = window.getDecorView();
                        int systemUiVisibility = decorView.getSystemUiVisibility();
                        // The flags are ORed into the current value so that other visibility flags
                        // already set stay in place.
                        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        // The light-status-bar flag exists only from API 23.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Only status_bg clears the flag and keeps light icons. Every other
                            // color turns on dark icons. For example, the white color chosen by
                            // CommonModule.changeStatusColor gets dark icons on a white bar.
                            if (colorResId!=R.color.status_bg) {
                                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                            }else{
                                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                            }
                        }
                        decorView.setSystemUiVisibility(systemUiVisibility);
                    }
                } catch (Exception e) {
                    // A failure, such as a missing color resource, is printed and swallowed, and
                    // the bar keeps its previous look.
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void attachBaseContext(Context base) {
        // The test is strictly greater than N (API 24), so Android 7.0 itself takes the else
        // branch and keeps the system font scale.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.N) {//如果系统版本是android7.0以上，往下看
            Configuration configuration = base.getResources().getConfiguration();
            // 设置字体缩放
            configuration.fontScale = MainApplication.getMyInstance().getFontScale();
            // The created context carries the app's font scale, so resources resolved through this
            // activity ignore the system text-size setting.
            super.attachBaseContext(base.createConfigurationContext(configuration));
        }else{  //如果系统版本是android7.0以下，往下看
            super.attachBaseContext(base);
        }
    }

    public void hideMap() {

    }

    public void showMap() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results that carry at least two permissions are handled. A single-permission result
        // falls through silently.
        if (grantResults.length > 1 && permissions.length > 1) {
            // Only the first grant result decides the outcome. The second permission's result is
            // never checked.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissions[0].contains("WRITE_EXTERNAL_STORAGE") || permissions[1].contains("WRITE_EXTERNAL_STORAGE")) {

                    // The flag is cleared before the dialog opens, so a later permission result
                    // does not reopen it. Only the URL survives the wait; the title and
                    // description are passed empty.
                    if (MainApplication.isDownload) {
                        MainApplication.isDownload = false;
                        DlgUpdate updateDialog = new DlgUpdate(this, "", MainApplication.packageUrl, "");
                        if (!updateDialog.isShowing()) {
                            updateDialog.show();
                        }
                    }


                }
            } else {
                // This toast shows whenever the first permission is denied, whatever permissions
                // were requested.
                Toast.makeText(this, "您需打开示例应用读写文件权限", Toast.LENGTH_LONG).show();
            }
        }

    }

    public void showProgressDialog() {
        // A tip left on the builder by showProgressDialogAndTip gives way to the loading text.
        builder.setMessage(getString(R.string.loading));
        if (dialog != null) {

            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * The tip is applied only when the dialog is not already showing. A call made while it is
     * visible leaves the current text in place.
     */
    public  void showProgressDialogAndTip(String tip)
    {
        if (dialog != null) {

            if (!dialog.isShowing()) {
                builder.setMessage(tip);
                dialog.show();
            }
        } else {
            builder.setMessage(tip);
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * The instance is kept after dismissal, so the next show call reuses it.
     */
    public void dismissProgressDialog() {
        if (dialog != null) {

            dialog.dismiss();
        }
    }
}
