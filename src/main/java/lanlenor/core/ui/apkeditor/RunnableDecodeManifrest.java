/*
 * Runs decodeManifrest and then decodeOther as a single task under TASK_RUN_MANIFREST, so
 * MyHandler counts both steps as one finished task. If the manifest step throws, decodeOther is
 * skipped. An AndrolibException or IOException from either step is turned into the same error
 * message carrying the exception text.
 */
package lanlenor.core.ui.apkeditor;

import android.util.Log;

import brut.androlib.AndrolibException;

import java.io.IOException;

public class RunnableDecodeManifrest extends MyRunable {

    public RunnableDecodeManifrest(ApkDecoderCustom apkDecoderCustom) {
        super(apkDecoderCustom);
    }

    @Override
    public void run() {
        try {
            sendMessage("start", MyHandler.TASK_RUN_MANIFREST, MyHandler.MSG_START);
            decodeManifrest();
            // Runs only after the manifest step returns normally; a single success message covers
            // both steps.
            decodeOther();
            sendMessage("success", MyHandler.TASK_RUN_MANIFREST, MyHandler.MSG_SUCCESS);
        } catch (AndrolibException e) {
            e.printStackTrace();
            sendMessage("error:" + e.getMessage(), MyHandler.TASK_RUN_MANIFREST, MyHandler.MSG_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
            sendMessage("error:" + e.getMessage(), MyHandler.TASK_RUN_MANIFREST, MyHandler.MSG_ERROR);
        }
        close();
    }

    private void decodeManifrest() throws AndrolibException, IOException {
        Log.d(TAG, "RunnableDecodeManifrest.....");
        apkDecoderCustom.decodeManifrest();
    }

    private void decodeOther() throws AndrolibException {
        Log.d(TAG, "RunableDecodeOther.....");
        apkDecoderCustom.decodeOther();
    }

}
