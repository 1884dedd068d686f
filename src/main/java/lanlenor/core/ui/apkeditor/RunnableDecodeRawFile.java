/*
 * Runs decodeRawFile as one task under TASK_RUN_DECODE_RAW. Success is sent inside the helper
 * method right after the decoder call, so an AndrolibException skips it and only the error message
 * goes out; the task is counted once either way.
 */
package lanlenor.core.ui.apkeditor;

import android.util.Log;

import brut.androlib.AndrolibException;

public class RunnableDecodeRawFile extends MyRunable {

    public RunnableDecodeRawFile(ApkDecoderCustom apkDecoderCustom) {
        super(apkDecoderCustom);
    }


    @Override
    public void run() {
        try {
            sendMessage("start", MyHandler.TASK_RUN_DECODE_RAW, MyHandler.MSG_START);
            decodeRawFile();
        } catch (AndrolibException e) {
            e.printStackTrace();
            sendMessage("error:" + e.getMessage(), MyHandler.TASK_RUN_DECODE_RAW, MyHandler.MSG_ERROR);
        }
        close();
    }

    private void decodeRawFile() throws AndrolibException {
        Log.d(TAG, "RunnableDecodeRawFile.....");
        apkDecoderCustom.decodeRawFile();
        // Reached only when decodeRawFile returned without throwing.
        sendMessage("success", MyHandler.TASK_RUN_DECODE_RAW, MyHandler.MSG_SUCCESS);
    }

}
