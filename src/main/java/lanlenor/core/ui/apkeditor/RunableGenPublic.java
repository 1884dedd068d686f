/*
 * Runs gengPublicXml as one task under TASK_RUN_GEN_PUBLIC. It posts start first, then success, or
 * error with the AndrolibException text, so the handler counts the task once either way.
 */
package lanlenor.core.ui.apkeditor;

import android.util.Log;

import brut.androlib.AndrolibException;

public class RunableGenPublic extends MyRunable {
    public RunableGenPublic(ApkDecoderCustom apkDecoderCustom) {
        super(apkDecoderCustom);
    }


    @Override
    public void run() {
        try {
            sendMessage("start", MyHandler.TASK_RUN_GEN_PUBLIC, MyHandler.MSG_START);
            Log.d(TAG, "RunableGenPublic.....");
            apkDecoderCustom.gengPublicXml();
            sendMessage("success", MyHandler.TASK_RUN_GEN_PUBLIC, MyHandler.MSG_SUCCESS);
        } catch (AndrolibException e) {
            e.printStackTrace();
            sendMessage("error:" + e.getMessage(), MyHandler.TASK_RUN_GEN_PUBLIC, MyHandler.MSG_ERROR);
        }
        close();
    }

}
