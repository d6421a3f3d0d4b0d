// Stand-in for the CCB (China Construction Bank) pay desk SDK's PayResultCallback (not served by any
// registry), written for this app.
package android.ccb.llbt.sdklibrary.utils;

/** Told the pay desk's result code. */
public interface PayResultCallback {
    void getSDKResult(String resultCode);
}
