package lanlenor.core.ui.apkeditor;

/**
 * The decode tasks that MyHandler reports, one per MyHandler TASK_RUN_ code.
 */
public enum TaskDecodeName {
    TASK_RUN_MANIFREST,
    TASK_RUN_DECODE_RESOURE,
    TASK_RUN_DECODE_SOURCE,
    TASK_RUN_DECODE_RAW,
    TASK_RUN_DECODE_UNKNOW,
    TASK_RUN_DECODE_ONLY_RESOUCE,
    TASK_RUN_DECODE_ONLY_VALUE,
    TASK_RUN_GEN_PUBLIC,
    TASK_RUN_DECODE_ONLY_VALUE_STRING_DEFAULT
}
