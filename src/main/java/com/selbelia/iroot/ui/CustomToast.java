/*
 * Exposes Android toasts to React Native JavaScript under the module name CustomToast. JavaScript
 * calls show with a message and a duration, and reads SHORT and LONG from the module constants to
 * pass the matching Toast values.
 */
package com.selbelia.iroot.ui;

import android.support.annotation.Nullable;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selbelia.iroot.utils.LogTool;

import java.util.HashMap;
import java.util.Map;

public class CustomToast extends ReactContextBaseJavaModule {

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    public CustomToast(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Called from JavaScript. The duration goes straight to Toast.makeText, so it should be one of
     * the exported constants, and each message is also logged.
     */
    @ReactMethod
    public void show(String message, int duration) {
        LogTool.i(message);
        Toast.makeText(getReactApplicationContext(), message, duration).show();
    }

    @Override
    public String getName() {
        return "CustomToast";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        return constants;
    }
}
