package lanlenor.core.ui.apkeditor;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import brut.androlib.ApkDecoder;
import brut.common.BrutException;
import brut.util.OS;

import java.io.File;
import java.io.IOException;

/**
 * Decodes one APK into the work folder apkmodify/out under external storage, in one of three
 * modes. Task results come to the listener on the main thread, then onFinish once.
 */
public class ApkDecompilerHelper {
    private static final String TAG = ApkDecompilerHelper.class.getSimpleName();
    private Context context;
    private File fileApk;
    private File distFileDecomplier;
    private OnListenerDecompiler onListenerDecompiler;

    public interface OnListenerDecompiler {
        void onStart(TaskDecodeName taskDecodeName);

        void onSuccess(TaskDecodeName taskDecodeName);

        void onError(TaskDecodeName taskDecodeName, String msg);

        void onFinish();

        void onError(String msg);
    }

    public ApkDecompilerHelper(Context context, File fileApk) {
        this.context = context;
        this.fileApk = fileApk;
        this.distFileDecomplier = new File(Environment.getExternalStorageDirectory(), "apkmodify/out");
    }

    public void setOnListenerDecompiler(OnListenerDecompiler onListenerDecompiler) {
        this.onListenerDecompiler = onListenerDecompiler;
    }

    public File getDistFileDecomplier() {
        return distFileDecomplier;
    }

    /**
     * Resources decoded, dex copied. The default strings and then all values go first, since
     * FullEditActivity shows them as soon as they are decoded.
     */
    public void decomplierSkipSRC() {
        ApkDecoderCustom decoder = startDecode(ApkDecoder.DECODE_SOURCES_NONE, ApkDecoder.DECODE_RESOURCES_FULL);
        if (decoder != null) {
            excute(decoder, new RunableDecodeFileValuesStringDefault(decoder), new RunableDecodeFileValues(decoder),
                    new RunnableDecodeManifrest(decoder), new RunableDecodeOnyResouce(decoder), new RunableGenPublic(decoder),
                    new RunnableDecodeSource(decoder), new RunnableDecodeRawFile(decoder), new RunnableDecodeUnknowFile(decoder));
        }
    }

    /**
     * Sources to smali; manifest, resources.arsc and res copied as they are.
     */
    public void decomplierSkipRes() {
        ApkDecoderCustom decoder = startDecode(ApkDecoder.DECODE_SOURCES_SMALI, ApkDecoder.DECODE_RESOURCES_NONE);
        if (decoder != null) {
            excute(decoder, new RunnableDecodeManifrest(decoder), new RunnableDecodeResouce(decoder),
                    new RunnableDecodeSource(decoder), new RunnableDecodeRawFile(decoder), new RunnableDecodeUnknowFile(decoder));
        }
    }

    /**
     * A raw copy a build can repack, with the tasks run one after another on the calling thread;
     * onFinish comes through the handler once the last one has reported.
     */
    public void decodeSkipAll() throws IOException, BrutException {
        ApkDecoderCustom decoder = newDecoder(ApkDecoder.DECODE_SOURCES_NONE, ApkDecoder.DECODE_RESOURCES_NONE);
        MyRunable[] runables = {new RunnableDecodeManifrest(decoder), new RunnableDecodeResouce(decoder),
                new RunnableDecodeSource(decoder), new RunnableDecodeRawFile(decoder), new RunnableDecodeUnknowFile(decoder)};
        decoder.handler.MAX_COUNT_TASK = runables.length;
        for (MyRunable runable : runables) {
            runable.run();
        }
    }

    private ApkDecoderCustom startDecode(short decodeSources, short decodeResources) {
        try {
            return newDecoder(decodeSources, decodeResources);
        } catch (IOException | BrutException e) {
            Log.e(TAG, "decode cannot start:" + e.getMessage());
            if (onListenerDecompiler != null) {
                onListenerDecompiler.onError(e.getMessage());
            }
            return null;
        }
    }

    /**
     * Empties the work folder and makes a decoder whose handler reports to the listener.
     */
    private ApkDecoderCustom newDecoder(short decodeSources, short decodeResources) throws IOException, BrutException {
        OS.rmdir(distFileDecomplier);
        if (!distFileDecomplier.mkdirs()) {
            throw new IOException("Can't create directory: " + distFileDecomplier);
        }
        ApkDecoderCustom decoder = new ApkDecoderCustom(fileApk, distFileDecomplier,
                new File(context.getFilesDir(), "framework").getPath(), decodeSources, decodeResources);
        if (onListenerDecompiler != null) {
            decoder.handler.addOnListenerDecoder(new ListenerDecoder(onListenerDecompiler));
        }
        return decoder;
    }

    private void excute(ApkDecoderCustom decoder, MyRunable... runables) {
        decoder.handler.MAX_COUNT_TASK = runables.length;
        for (MyRunable runable : runables) {
            ManagerThread.getInstance().excuteRunable(runable);
        }
    }

    /**
     * MyHandler sends onFinish again on every message after the count is reached; this passes it
     * on once.
     */
    private static class ListenerDecoder implements ApkDecoderCustom.OnListenerDecoder {
        private OnListenerDecompiler onListenerDecompiler;
        private boolean finished = false;

        ListenerDecoder(OnListenerDecompiler onListenerDecompiler) {
            this.onListenerDecompiler = onListenerDecompiler;
        }

        @Override
        public void onStart(TaskDecodeName taskDecodeName) {
            onListenerDecompiler.onStart(taskDecodeName);
        }

        @Override
        public void onSuccess(TaskDecodeName taskDecodeName) {
            onListenerDecompiler.onSuccess(taskDecodeName);
        }

        @Override
        public void onError(TaskDecodeName taskDecodeName, String msg) {
            onListenerDecompiler.onError(taskDecodeName, msg);
        }

        @Override
        public void onFinish() {
            if (!finished) {
                finished = true;
                onListenerDecompiler.onFinish();
            }
        }
    }
}
