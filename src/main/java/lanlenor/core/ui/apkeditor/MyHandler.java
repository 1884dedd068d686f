/*
 * Runs on the looper it is given and turns the messages posted by the decode runnables into
 * listener calls. arg1 names the task that sent the message, arg2 says whether it started,
 * succeeded or failed, and the "msg" bundle string carries the text. Each success or error counts
 * as one finished task, and once the count reaches MAX_COUNT_TASK every registered listener gets
 * onFinish. reset clears both the count and the listeners.
 */
package lanlenor.core.ui.apkeditor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

public class MyHandler extends Handler {
    private static final String TAG = MyHandler.class.getSimpleName();

    /**
     * Task codes sent in arg1, one per runnable subclass; handleMessage maps each to the
     * TaskDecodeName of the same name.
     */
    public static final int TASK_RUN_MANIFREST = 1;
    public static final int TASK_RUN_DECODE_RESOURE = 2;
    public static final int TASK_RUN_DECODE_SOURCE = 3;
    public static final int TASK_RUN_DECODE_RAW = 4;
    public static final int TASK_RUN_DECODE_UNKNOW = 5;

    public static final int TASK_RUN_DECODE_ONLY_RESOUCE = 6;
    public static final int TASK_RUN_DECODE_ONLY_VALUE = 7;
    public static final int TASK_RUN_GEN_PUBLIC = 8;
    public static final int TASK_RUN_DECODE_ONLY_VALUE_STRING_DEFAULT = 9;


    /**
     * Status codes sent in arg2: start adds nothing to the count, while success and error each add
     * one finished task.
     */
    public static final int MSG_START = 11;
    public static final int MSG_ERROR = 12;
    public static final int MSG_SUCCESS = 13;


    /**
     * Stays 0 unless a caller sets it; at 0, the check in handleMessage is already true on the
     * first message, so even a start fires onFinish.
     */
    public int MAX_COUNT_TASK;
    /**
     * Counts only success and error messages; reset returns it to 0.
     */
    private int countTask = 0;
    private ArrayList<ApkDecoderCustom.OnListenerDecoder> onListenerDecoders = new ArrayList<>();

    public MyHandler(Looper loop) {
        super(loop);
    }

    public void addOnListenerDecoder(ApkDecoderCustom.OnListenerDecoder onListenerDecoder) {
        // Adding the same listener twice still calls it only once per event.
        if (!onListenerDecoders.contains(onListenerDecoder)) {
            onListenerDecoders.add(onListenerDecoder);
        }
    }

    /**
     * Clears the listeners as well as the count, so they must be added again after a reset.
     */
    public void reset() {
        countTask = 0;
        onListenerDecoders.clear();
    }

    @Override
    public void handleMessage(Message msg) {
        int what1 = msg.arg1;
        int what2 = msg.arg2;
        String msg_strt = msg.getData().getString("msg");
        String srt_task = "";
        // An arg1 outside 1..9 matches no case, which leaves this null and srt_task empty, and
        // listeners then receive null.
        TaskDecodeName taskDecodeName = null;

        switch (what1) {
            case TASK_RUN_MANIFREST:
                srt_task = "TASK_RUN_MANIFREST";
                taskDecodeName = TaskDecodeName.TASK_RUN_MANIFREST;
                break;
            case TASK_RUN_DECODE_RESOURE:
                srt_task = "TASK_RUN_DECODE_RESOURE";
                taskDecodeName = TaskDecodeName.TASK_RUN_DECODE_RESOURE;
                break;
            case TASK_RUN_DECODE_SOURCE:
                srt_task = "TASK_RUN_DECODE_SOURCE";
                taskDecodeName = TaskDecodeName.TASK_RUN_DECODE_SOURCE;
                break;
            case TASK_RUN_DECODE_RAW:
                srt_task = "TASK_RUN_DECODE_RAW";
                taskDecodeName = TaskDecodeName.TASK_RUN_DECODE_RAW;
                break;
            case TASK_RUN_DECODE_UNKNOW:
                srt_task = "TASK_RUN_DECODE_UNKNOW";
                taskDecodeName = TaskDecodeName.TASK_RUN_DECODE_UNKNOW;
                break;
            case TASK_RUN_DECODE_ONLY_RESOUCE:
                srt_task = "TASK_RUN_DECODE_ONLY_RESOUCE";
                taskDecodeName = TaskDecodeName.TASK_RUN_DECODE_ONLY_RESOUCE;
                break;
            case TASK_RUN_DECODE_ONLY_VALUE:
                srt_task = "TASK_RUN_DECODE_ONLY_VALUE";
                taskDecodeName = TaskDecodeName.TASK_RUN_DECODE_ONLY_VALUE;
                break;
            case TASK_RUN_GEN_PUBLIC:
                taskDecodeName = TaskDecodeName.TASK_RUN_GEN_PUBLIC;
                srt_task = "TASK_RUN_GEN_PUBLIC";
                break;
            case TASK_RUN_DECODE_ONLY_VALUE_STRING_DEFAULT:
                srt_task = "TASK_RUN_DECODE_ONLY_VALUE_STRING_DEFAULT";
                taskDecodeName = TaskDecodeName.TASK_RUN_DECODE_ONLY_VALUE_STRING_DEFAULT;
                break;
        }

        if (what2 == MSG_ERROR) {
            // An error counts toward completion just like a success, so a run that has failures
            // still reaches onFinish.
            countTask++;
            if (onListenerDecoders != null) {
                for (ApkDecoderCustom.OnListenerDecoder onListenerDecoder : onListenerDecoders) {
                    if (onListenerDecoder != null) {
                        onListenerDecoder.onError(taskDecodeName, msg_strt);
                    }
                }
            }
            Log.e(TAG, srt_task + "  what1:" + what1);
            Log.e(TAG, "msg_strt:" + msg_strt);
            Log.d(TAG, "counttask:" + countTask);
        } else if (what2 == MSG_SUCCESS) {
            countTask++;
            Log.d(TAG, srt_task + "  what1:" + what1);
            Log.d(TAG, "msg_strt:" + msg_strt);
            if (onListenerDecoders != null) {
                for (ApkDecoderCustom.OnListenerDecoder onListenerDecoder : onListenerDecoders) {
                    if (onListenerDecoder != null) {
                        onListenerDecoder.onSuccess(taskDecodeName);
                    }
                }
            }
            Log.d(TAG, "counttask:" + countTask);
        } else if (what2 == MSG_START) {
            Log.d(TAG, srt_task + "  what1:" + what1);
            Log.d(TAG, "msg_strt:" + msg_strt);
            if (onListenerDecoders != null) {
                for (ApkDecoderCustom.OnListenerDecoder onListenerDecoder : onListenerDecoders) {
                    if (onListenerDecoder != null) {
                        onListenerDecoder.onStart(taskDecodeName);
                    }
                }
            }

        }
        // Checked after every message, so once the count reaches the limit each later message
        // fires onFinish again; with MAX_COUNT_TASK 3, the third success or error fires it and a
        // fourth message fires it once more.
        if (countTask >= MAX_COUNT_TASK) {
            if (onListenerDecoders != null) {
                for (ApkDecoderCustom.OnListenerDecoder onListenerDecoder : onListenerDecoders) {
                    if (onListenerDecoder != null) {
                        onListenerDecoder.onFinish();
                    }
                }
            }
        }
    }
}
