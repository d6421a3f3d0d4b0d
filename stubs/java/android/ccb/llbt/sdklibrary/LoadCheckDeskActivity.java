// Stand-in for the CCB (China Construction Bank) pay desk SDK's LoadCheckDeskActivity (billing, not served
// by any registry), written for this app: it never pays; it answers the listener unpaid and finishes.
package android.ccb.llbt.sdklibrary;

import android.app.Activity;
import android.ccb.llbt.sdklibrary.utils.PayResultCallback;
import android.os.Bundle;
import android.util.Log;

public class LoadCheckDeskActivity extends Activity {
    /** The answer for every order: not paid. */
    public static final String RESULT_UNPAID = "UNPAID";

    private static PayResultCallback listener;
    private static String nextAnswer = RESULT_UNPAID;

    public static void setListener(PayResultCallback payResultCallback) {
        listener = payResultCallback;
    }

    /** Tests only (never main code or the start): the answer of the next desk opened, then unpaid again. */
    public static void setNextAnswerForTest(String resultCode) {
        nextAnswer = resultCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String answer = nextAnswer;
        nextAnswer = RESULT_UNPAID;
        Log.d("CCBPAY", "order " + getIntent().getStringExtra("Py_Ordr_No") + " url "
                + getIntent().getStringExtra("url") + " -> " + answer);
        if (listener != null) {
            listener.getSDKResult(answer);
        }
        finish();
    }
}
