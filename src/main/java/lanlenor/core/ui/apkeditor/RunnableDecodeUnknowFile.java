/*
 * Runs decodeUnknow as one task under TASK_RUN_DECODE_UNKNOW. Start is posted first. Success comes
 * from the helper method after the decoder returns, or run sends error with the AndrolibException
 * text, so MyHandler counts this task exactly once.
 */
package lanlenor.core.ui.apkeditor;

import android.util.Log;

import brut.androlib.AndrolibException;

public class RunnableDecodeUnknowFile extends MyRunable {
    public RunnableDecodeUnknowFile(ApkDecoderCustom apkDecoderCustom) {
        super(apkDecoderCustom);
    }


    @Override
    public void run() {
        try {
            sendMessage("start", MyHandler.TASK_RUN_DECODE_UNKNOW, MyHandler.MSG_START);
            decodeUnknow();
        } catch (AndrolibException e) {
            e.printStackTrace();
            sendMessage("error:" + e.getMessage(), MyHandler.TASK_RUN_DECODE_UNKNOW, MyHandler.MSG_ERROR);
        }
        close();
    }

    private void decodeUnknow() throws AndrolibException {
        Log.d(TAG, "RunnableDecodeUnknowFile.....");
        apkDecoderCustom.decodeUnknow();
        sendMessage("success", MyHandler.TASK_RUN_DECODE_UNKNOW, MyHandler.MSG_SUCCESS);
    }

}
