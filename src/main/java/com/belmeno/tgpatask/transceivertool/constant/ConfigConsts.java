package com.belmeno.tgpatask.transceivertool.constant;

public class ConfigConsts {
    public static final String LOG_TAG = "ENQSDK";
    // relative to FileUtil.getExFileDir
    public static final String CLOUDCONTROLFILE = "TGPA/tgpacloud.json";
}
