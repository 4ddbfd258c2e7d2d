package com.jalnovel.oversea.httpdns;

import android.content.Context;

/**
 * Contract for the HTTP DNS facade. getState reports true once either init overload has completed.
 */
public interface IHttpDnsService {

    void init(Context context, String channel, String zone, String appkey, boolean isOpen, int env);

    void init(Context context, String appId, boolean isOpen, int env);

    String getAddrByName(String domain);

    String getAddrByName(String domain, String transportType);

    void setBridge(long editorGCharArray);

    int checkDnsResultFromHttp(String domain);

    /**
     * Returns immediately; the answer arrives through the platform message channel.
     */
    void getAddrByNameAsync(final String domain, final String transferId);

    String getDnsDetail(String domain);

    /**
     * For a null or empty domain, HttpDnsService returns "0;0", and "0;0;-1" from the ErrCode
     * variants.
     */
    String getHostByName(String domain, String transportType, int timeout);

    String getHostByNameForAll(String domain, String transportType, int timeout);

    String getHostByNameForAllRecursive(String domain, String transportType, int timeout);

    String getHostByNameForAllRecursiveErrCode(String domain, String transportType, int timeout);

    /**
     * Set dns server ip
     * @param ip: The ip of dns server
     * @return 0 is success, other is failure
     */
    int setInnerDnsServerIp(String ip);

    boolean setOpenId(String openId);

    /**
     * 将新的ctl ip和token设置到httpdns内
     * @param ip
     * @param token
     * @return 0 is success, other is failure
     */
     int setOverseaCloudIp(String ip, String token);

    int setOverseaToken(String token);

    int setRecursiveToken(String token);

    int setCloudCtlBackupOpen(boolean open);

    /**
     * Set whether using domestic dns
     * @param isUseDomestic
     */
    void setUseDomesticDns(boolean isUseDomestic);

    String getHostByNameInChannel(String domain, String transportType, String
            channel, int timeout);

    String getHostByNameRecursive(String domain, String transportType, int timeout);

    String getHostByNameRecursiveErrCode(String domain, String transportType, int timeout);
    boolean getState();
}
