/*
 * Runs decodeOnlyValuesStringDefault as one task under TASK_RUN_DECODE_ONLY_VALUE_STRING_DEFAULT.
 * It reports start first, then exactly one of success or error, so MyHandler counts it once. An
 * AndrolibException becomes an error message carrying its text instead of escaping the pool
 * thread.
 */
package lanlenor.core.ui.apkeditor;

import android.util.Log;

import brut.androlib.AndrolibException;

public class RunableDecodeFileValuesStringDefault extends MyRunable {
    public RunableDecodeFileValuesStringDefault(ApkDecoderCustom apkDecoderCustom) {
        super(apkDecoderCustom);
    }


    @Override
    public void run() {
        try {
            sendMessage("start", MyHandler.TASK_RUN_DECODE_ONLY_VALUE_STRING_DEFAULT, MyHandler.MSG_START);
            Log.d(TAG, "RunableDecodeFileValuesStringDefault.....");
            apkDecoderCustom.decodeOnlyValuesStringDefault();
            sendMessage("success", MyHandler.TASK_RUN_DECODE_ONLY_VALUE_STRING_DEFAULT, MyHandler.MSG_SUCCESS);
        } catch (AndrolibException e) {
            e.printStackTrace();
            sendMessage("error:" + e.getMessage(), MyHandler.TASK_RUN_DECODE_ONLY_VALUE_STRING_DEFAULT, MyHandler.MSG_ERROR);
        }
        close();
    }

}
