/*
 * Runs decodeOnlyResouce as one task under TASK_RUN_DECODE_ONLY_RESOUCE. It posts start, then
 * success, or error with the AndrolibException text, so MyHandler counts this task once whichever
 * way the decode ends.
 */
package lanlenor.core.ui.apkeditor;

import android.util.Log;

import brut.androlib.AndrolibException;

public class RunableDecodeOnyResouce extends MyRunable {

    public RunableDecodeOnyResouce(ApkDecoderCustom apkDecoderCustom) {
        super(apkDecoderCustom);
    }

    @Override
    public void run() {
        try {
            sendMessage("start", MyHandler.TASK_RUN_DECODE_ONLY_RESOUCE, MyHandler.MSG_START);
            Log.d(TAG, "RunableDecodeOnyResouce.....");
            apkDecoderCustom.decodeOnlyResouce();
            sendMessage("success", MyHandler.TASK_RUN_DECODE_ONLY_RESOUCE, MyHandler.MSG_SUCCESS);
        } catch (AndrolibException e) {
            e.printStackTrace();
            sendMessage("error:" + e.getMessage(), MyHandler.TASK_RUN_DECODE_ONLY_RESOUCE, MyHandler.MSG_ERROR);
        }
        close();
    }

}
