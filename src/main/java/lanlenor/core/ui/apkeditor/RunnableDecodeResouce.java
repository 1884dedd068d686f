/*
 * Runs decodeResouce as one task under TASK_RUN_DECODE_RESOURE. The helper method sends success
 * right after the decoder call, so an AndrolibException skips that message and run sends error
 * instead, which keeps the handler's count at one for this task.
 */
package lanlenor.core.ui.apkeditor;

import android.util.Log;

import brut.androlib.AndrolibException;

public class RunnableDecodeResouce extends MyRunable {

    public RunnableDecodeResouce(ApkDecoderCustom apkDecoderCustom) {
        super(apkDecoderCustom);
    }


    @Override
    public void run() {
        try {
            sendMessage("start", MyHandler.TASK_RUN_DECODE_RESOURE, MyHandler.MSG_START);
            decodeResouce();
        } catch (AndrolibException e) {
            e.printStackTrace();
            sendMessage("error:" + e.getMessage(), MyHandler.TASK_RUN_DECODE_RESOURE, MyHandler.MSG_ERROR);
        }
        close();
    }

    private void decodeResouce() throws AndrolibException {
        Log.d(TAG, "RunnableDecodeResouce.....");
        apkDecoderCustom.decodeResouce();
        sendMessage("success", MyHandler.TASK_RUN_DECODE_RESOURE, MyHandler.MSG_SUCCESS);
    }

}
