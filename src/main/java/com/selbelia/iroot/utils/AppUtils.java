package com.selbelia.iroot.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 权限、日期和时长的工具方法
 */
public class AppUtils {

    private static final int REQUEST_STORAGE = 1;
    /**
     * Asked for together, so BaseActivity.onRequestPermissionsResult gets two results.
     */
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 是否缺少读写存储权限
     */
    public static boolean lacksPermissions(Activity activity) {
        for (String permission : PERMISSIONS_STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 申请读写存储权限，结果回到 BaseActivity.onRequestPermissionsResult
     */
    public static void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_STORAGE);
    }

    /**
     * Zero-pads month and day, e.g. "2024-3-5" gives "2024-03-05".
     */
    public static String dateChange(String date) {
        String[] str = date.split("-");
        int month = TransfUtils.To_Int(str[1]);
        int day = TransfUtils.To_Int(str[2]);
        String strMonth = month + "";
        if (month < 10) strMonth = "0" + month;
        String strDay = day + "";
        if (day < 10) strDay = "0" + day;
        return str[0] + "-" + strMonth + "-" + strDay;
    }

    /**
     * Minutes as hours and minutes, e.g. 75 gives "1小时15分钟" and 40 gives "40分钟". The value may
     * arrive from Gson as a Double or a String; fractions of a minute are dropped.
     */
    public static String mintueChange(Object duration) {
        int minutes = TransfUtils.To_Int(duration);
        int hour = minutes / 60;
        int minute = minutes % 60;
        if (hour > 0) {
            return hour + "小时" + minute + "分钟";
        }
        return minute + "分钟";
    }
}
