package com.belmeno.tgpatask.transceivertool.constant;

public enum ErrorCode {
    SUCCESS(0),
    ERROR_DATA_INIT_INVALID(1001),
    ERROR_DATA_DNS_PARSE(1002),
    ERROR_PARAM_TASK_INVALID(2001),
    ERROR_PARAM_REQ_INVALID(2002),
    ERROR_STATUS_UNSUPPORT(3001),
    ERROR_CONFIG_FUNC_CLOSE(3002),
    ERROR_HTTP_RESP_NULL(4001),
    ERROR_HTTP_RESP_INVALID(4002),
    ERROR_SYSTEM_NO_FILE(5001),
    ERROR_SYSTEM_IO(5002),
    ERROR_PRIVATE_FILE(5003),
    ERROR_SYSTEM_FILELIST_EMPTY(5004),
    ERROR_SYSTEM_FILE_SIZE(5005),
    ERROR_SYSTEM_COMPRESS(5006),
    ERROR_TASK_FAIL_UNKNOWN(9999);

    private final int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return String.valueOf(key);
    }
}
