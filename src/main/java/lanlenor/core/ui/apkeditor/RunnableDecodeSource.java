/*
 * Runs decodeSource as one task under TASK_RUN_DECODE_SOURCE. Both AndrolibException and
 * DirectoryException become an error message with the exception text. Success is sent from the
 * helper method only after the decoder call returns, so each run posts start and then exactly one
 * of success or error.
 */
package lanlenor.core.ui.apkeditor;

import android.util.Log;

import brut.androlib.AndrolibException;
import brut.directory.DirectoryException;

public class RunnableDecodeSource extends MyRunable {
    public RunnableDecodeSource(ApkDecoderCustom apkDecoderCustom) {
        super(apkDecoderCustom);
    }


    @Override
    public void run() {
        try {
            sendMessage("start", MyHandler.TASK_RUN_DECODE_SOURCE, MyHandler.MSG_START);
            decodeSource();
        } catch (AndrolibException e) {
            e.printStackTrace();
            sendMessage("error:" + e.getMessage(), MyHandler.TASK_RUN_DECODE_SOURCE, MyHandler.MSG_ERROR);
        } catch (DirectoryException e) {
            e.printStackTrace();
            sendMessage("error:" + e.getMessage(), MyHandler.TASK_RUN_DECODE_SOURCE, MyHandler.MSG_ERROR);
        }
        close();
    }

    private void decodeSource() throws AndrolibException, DirectoryException {
        Log.d(TAG, "RunnableDecodeSource.....");
        apkDecoderCustom.decodeSource();
        // Sent only after decodeSource returns, so a thrown exception leaves only the error
        // message.
        sendMessage("success", MyHandler.TASK_RUN_DECODE_SOURCE, MyHandler.MSG_SUCCESS);
    }

}
