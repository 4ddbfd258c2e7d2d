// Stand-in for the native SDK's result holder (errno and JSON text) returned by the JNI wrappers.
package com.melvatia.sdk.base.jni.entity;

public class CloudRet {
    public int errno;
    public String json;

    public CloudRet(int errno, String json) {
        this.errno = errno;
        this.json = json;
    }

    @Override
    public String toString() {
        return "CloudRet{errno=" + errno + ", json=" + json + "}";
    }
}
