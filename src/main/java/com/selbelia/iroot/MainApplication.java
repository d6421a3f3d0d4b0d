package com.selbelia.iroot;

import android.app.Application;

import com.beefe.picker.PickerViewPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app's Application: hosts React Native with the app's packages and keeps the app-wide
 * settings read by the screens.
 */
public class MainApplication extends Application implements ReactApplication {

    private static MainApplication myInstance;

    /**
     * Set by CommonModule.toAppVersionInfo while the storage permission is asked for; read and
     * cleared by BaseActivity.onRequestPermissionsResult.
     */
    public static boolean isDownload = false;
    public static String packageUrl = "";

    /**
     * 逆地理编码服务地址
     */
    public static String regeoUrl = "https://restapi.amap.com/v3/geocode/regeo?parameters";

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new CommonReactPackage(),
                    new PickerViewPackage()
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myInstance = this;
    }

    public static MainApplication getMyInstance() {
        return myInstance;
    }

    /**
     * 全局字体缩放，界面保持应用自身的字号
     */
    public float getFontScale() {
        return 1.0f;
    }
}
