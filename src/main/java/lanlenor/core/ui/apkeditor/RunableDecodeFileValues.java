/*
 * Runs decodeOnlyValues as one task: it reports start, then reports success, or error with the
 * exception text, all under TASK_RUN_DECODE_ONLY_VALUE, so MyHandler counts this task once. Only
 * AndrolibException is caught.
 */
package lanlenor.core.ui.apkeditor;

import android.util.Log;

import brut.androlib.AndrolibException;

public class RunableDecodeFileValues extends MyRunable {
    public RunableDecodeFileValues(ApkDecoderCustom apkDecoderCustom) {
        super(apkDecoderCustom);
    }


    @Override
    public void run() {
        try {
            sendMessage("start", MyHandler.TASK_RUN_DECODE_ONLY_VALUE, MyHandler.MSG_START);
            Log.d(TAG, "RunableDecodeFileValues.....");
            apkDecoderCustom.decodeOnlyValues();
            sendMessage("success", MyHandler.TASK_RUN_DECODE_ONLY_VALUE, MyHandler.MSG_SUCCESS);
        } catch (AndrolibException e) {
            e.printStackTrace();
            // Sending error rather than nothing still lets the handler count this task toward
            // onFinish.
            sendMessage("error:" + e.getMessage(), MyHandler.TASK_RUN_DECODE_ONLY_VALUE, MyHandler.MSG_ERROR);
        }
        close();
    }

}
