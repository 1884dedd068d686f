/*
 * Base for each decode task: it keeps the decoder and its handler, and sendMessage packs the text
 * under "msg", the task code into arg1 and the status into arg2, which are exactly the fields
 * MyHandler.handleMessage reads.
 */
package lanlenor.core.ui.apkeditor;

import android.os.Bundle;
import android.os.Message;

public abstract class MyRunable implements Runnable {
    public static final String TAG = MyRunable.class.getSimpleName();
    public ApkDecoderCustom apkDecoderCustom;
    public MyHandler handler;

    public MyRunable(ApkDecoderCustom apkDecoderCustom) {
        this.apkDecoderCustom = apkDecoderCustom;
        // The handler is read once, here, so apkDecoderCustom.handler must be set before any
        // runnable is constructed.
        this.handler = apkDecoderCustom.handler;
    }

    public void sendMessage(String msg, int what1, int what2) {
        Message message = Message.obtain();
        Bundle data = new Bundle();
        data.putString("msg", msg);
        message.setData(data);
        message.arg1 = what1;
        message.arg2 = what2;
        this.handler.sendMessage(message);
    }

    public void closeAll() {

    }

    public void close() {

    }

}
