package com.jalnovel.oversea.httpdns.platform;

/**
 * Where Platform delivers messages: the JNI class for Cocos/Unreal, the game object for Unity.
 */
public interface IMessageChannelConfig {
    Class getJniClass();

    String getUnityGameObjectName();
}
