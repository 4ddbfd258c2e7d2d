/*
 * Holds the addresses, ttl and client IP of one HTTP DNS answer. The constructor hands the raw
 * address array to AddressBase, then normalizeIps fixes the address family from the first entry
 * and drops entries that are invalid or of the other family. ttl and clientIp keep their defaults
 * unless they are positive or non-empty. isValid and the hasIpv4/hasIpv6 flags decide whether the
 * cache accepts a response, and joinIps lazily builds a comma-separated string.
 */
package com.jalnovel.oversea.httpdns;

import android.text.TextUtils;

import java.util.Arrays;

public final class HttpDnsResponse extends AddressBase {
    /**
     * empty() returns this one shared instance, so its public fields are shared by every caller.
     */
    private static final HttpDnsResponse EMPTY = new HttpDnsResponse(null, 0L, null);

    /**
     * 判定给定响应是否有效
     * @param httpDnsResponse 待验证的响应
     * @return 若响应中包含IPv4或IPv6地址，则为true，否则为false
     */
    public static boolean isValid(HttpDnsResponse httpDnsResponse) {
        return httpDnsResponse != null && (httpDnsResponse.hasIpv4 || httpDnsResponse.hasIpv6);
    }

    private void normalizeIps() {
        int total = ips.length;
        if (0 == total) {
            // 空
            return;
        }

        // hasIpv6 is tested only when the first address is not IPv4, so at most one flag is ever
        // set.
        if (!(hasIpv4 = AppUtils.isIpv4(ips[0]))) {
            hasIpv6 = AppUtils.isIpv6(ips[0]);
        }

        if (!hasIpv4 && !hasIpv6) {
            // 若首位服务器IP为非法地址，则整个替换为空地址
            ips = AppConstants.DnsResponse.EMPTY_IPS;
            return;
        }

        String curr;
        int validCount = total;
        // 找出不合法字段
        for (int i = 1; i < total; i++) {
            curr = ips[i];
            if (hasIpv4) {
                if(AppUtils.isIpv4(curr)) {
                    continue;
                }
                // 临时设置为0
                ips[i] = "0";
            } else { // IPv6
                if(AppUtils.isIpv6(curr)) {
                    continue;
                }
                // 临时设置为0
                ips[i] = "0";
            }
            validCount--;
        }

        if (validCount != total) {
            // 将未标记的字段迁移到新数组
            String[] origin = ips;
            ips = new String[validCount];
            int pos = validCount - 1;

            for (int i = total - 1; i >= 0 && pos >= 0; i--) {
                curr = origin[i];
                if (!("0").equals(curr)) {
                    ips[pos--] = curr;
                }
            }
        }
    }

    private long ttl = 0L;
    private String clientIp = "0";
    private String joinedIps = null;

    // 是否含有IPV4
    private boolean hasIpv4 = false;
    // 是否含有IPV6
    private boolean hasIpv6 = false;

    // 服务来源，-1表示解析请求出现异常
    public String ipSource = String.valueOf(-1);
    // 服务状态，""表示无异常
    public String ipSuffix = "";

    public HttpDnsResponse(String[] ips, long ttl, String clientIp) {
        super(ips);

        normalizeIps();

        // A ttl of zero or less leaves the ttl at 0, which putCache turns into a removal with no
        // delay.
        if(0L < ttl) {
            this.ttl = ttl;
        }

        if (!TextUtils.isEmpty(clientIp)) {
            this.clientIp = clientIp;
        }
    }

    public static HttpDnsResponse empty() {
        return EMPTY;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getFirstIp() {
        return isValid(this) ? ips[0] : "0";
    }

    /**
     * 返回以逗号拼接之后的IPS
     */
    public String joinIps() {
        if (joinedIps == null) {
            StringBuilder sb = new StringBuilder();

            for (String s: ips) {
                // A single entry that is not an IP empties the whole result instead of being
                // skipped; the string is computed once and cached in joinedIps.
                if (!AppUtils.isIp(s)) {
                    sb.setLength(0);
                    break;
                }

                sb.append(s);
                sb.append(",");
            }


            if (sb.length() > 0) {
                // 移除末尾逗号
                sb.setLength(sb.length() - 1);
            }

            joinedIps = sb.toString();

            if (TextUtils.isEmpty(joinedIps)) {
                joinedIps = "";
            }
        }

        return joinedIps;
    }

    public long getTtl() {
        return ttl;
    }

    public boolean isIpv6() {
        return hasIpv6;
    }

    public boolean isIpv4() {
        return hasIpv4;
    }

    @Override
    public String toString() {
        return "HttpDnsResponse{" +
                "mTtl=" + ttl +
                ", mClientIp='" + clientIp + '\'' +
                ", mIpArr='" + Arrays.toString(ips) + '\'' +
                '}';
    }
}
