/*
 * Connects JavaScript to a checkout-desk payment screen. submitPayment stores the caller's promise
 * and starts LoadCheckDeskActivity with the order number and pay data. The SDK reports back
 * through getSDKResult, which resolves that stored promise once with the result code and then
 * clears it. Only one promise is held at a time, so a new call replaces the stored one.
 */
package com.selbelia.iroot;

import android.ccb.llbt.sdklibrary.LoadCheckDeskActivity;
import android.ccb.llbt.sdklibrary.utils.PayResultCallback;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class CcbPayModule extends ReactContextBaseJavaModule implements PayResultCallback {

    private Promise paymentPromise;

    public CcbPayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void initialize() {
        Log.d("CCBPAY", "initialize");
        // The listener is registered when the module initializes, so SDK results reach this
        // instance's getSDKResult.
        LoadCheckDeskActivity.setListener(this);
    }

    @Override
    public String getName() {
        return "CcbPay";
    }



    @ReactMethod
    public void submitPayment(String orderId, String payData, Promise promise) {
        paymentPromise = promise;
        ReactApplicationContext context = getReactApplicationContext();
        try {
            Intent intent = new Intent(context, LoadCheckDeskActivity.class);
            intent.putExtra("Py_Ordr_No", orderId);
            intent.putExtra("url", payData);
            // The activity is started from the application context rather than an activity, which
            // requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            paymentPromise = null;
            promise.reject(e);
        }
    }

    @Override
    public void getSDKResult(String resultCode) {
        Log.d("CCBPAY", String.format("SDK Result: %s", resultCode));
        // If no call is pending, or the result has already been delivered, the result is only
        // logged.
        if (paymentPromise != null) {
            paymentPromise.resolve(resultCode);
            paymentPromise = null;
        }
    }
}
