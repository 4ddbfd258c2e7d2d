/*
 * A singleton facade that resolves host names through HttpDnsManager and reads cached results from
 * HttpDnsCache. Every public lookup overload feeds into getHostByNameImpl. That method turns
 * literal IPs, empty input or the manager's three-element array into a "v4;v6" string, and can add
 * a third code field. checkDnsResultFromHttp and getDnsDetail never start a lookup: they scan
 * cached IPv4 and IPv6 responses under the network keys "cellular", "wifi" and then the empty key.
 * Both init overloads attach an AndroidLogNode only when no log node is registered yet, so a node
 * added through addLogNode before init takes the place of that default.
 */
package com.jalnovel.oversea.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.jalnovel.oversea.httpdns.base.log.AndroidLogNode;
import com.jalnovel.oversea.httpdns.base.log.DnsLog;
import com.jalnovel.oversea.httpdns.base.log.ILogNode;
import com.jalnovel.oversea.httpdns.core.HttpDnsManager;
import com.jalnovel.oversea.httpdns.core.config.HttpUrlConfigFactory;
import com.jalnovel.oversea.httpdns.core.config.HttpUrlConfigs;
import com.jalnovel.oversea.httpdns.core.config.IRemoteConfigProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpDnsResolver {
  public static final String TEST_LOG_PREFIX = "[Test]";
  /**
   * The field is volatile so that a thread passing the unlocked null check in getInstance sees a
   * fully constructed object.
   */
  private static volatile HttpDnsResolver sInstance;

  /**
   * Double-checked locking: the outer check skips the lock once the instance exists, and the inner
   * check stops two threads that both saw null from each creating one.
   */
  public static HttpDnsResolver getInstance() {
    if (sInstance == null) {
      synchronized (HttpDnsResolver.class) {
        if (sInstance == null) {
          sInstance = new HttpDnsResolver();
        }
      }
    }
    return sInstance;
  }

  /**
   * Forwards the id to HttpDnsManager and returns true whatever the input.
   */
  public boolean WGSetDnsOpenId(String openId) {
    DnsLog.d("MSDKDnsResolver.WGSetDnsOpenId() called.");
    HttpDnsManager.setOpenId(openId);
    return true;
  }

  public void addLogNode(ILogNode iLogNode) {
    DnsLog.addLogNode(iLogNode);
  }

  /**
   * Reads only cached results and returns 0 to 3. A null, blank or space-containing domain returns
   * 0 before any cache access; otherwise the domain is trimmed first.
   */
  public int checkDnsResultFromHttp(String str) {
    DnsLog.d("MSDKDnsResolver.checkDnsResultFromHttp() called. domain = " + str);
    if (!TextUtils.isEmpty(str)) {
      String strTrim = str.trim();
      if (!TextUtils.isEmpty(strTrim)) {
        if (strTrim.contains(" ")) {
          DnsLog.d("domain contains space, just return 0");
          return 0;
        }
        String[] strArr = {"cellular", "wifi", ""};
        // Bit 2: valid IPv4 result cached, bit 1: valid IPv6 result cached
        int i = 0;
        // Bits collect across keys, so IPv4 can come from one key and IPv6 from another. Example:
        // a valid v4 under "cellular" gives i=2, then a valid v6 under "wifi" gives i=3, and the
        // loop breaks before the third key.
        for (int i2 = 0; i2 < 3; i2++) {
          String str2 = strArr[i2];
          HttpDnsResponse cachedIpv4 = HttpDnsCache.getCachedIpv4(strTrim, str2);
          HttpDnsResponse cachedIpv6 = HttpDnsCache.getCachedIpv6(strTrim, str2);
          if (cachedIpv4 != null && HttpDnsResponse.isValid(cachedIpv4)) {
            i |= 2;
          }
          if (cachedIpv6 != null && HttpDnsResponse.isValid(cachedIpv6)) {
            i |= 1;
          }
          if (i == 3) {
            break;
          }
        }
        DnsLog.d("checkDnsResultFromHttp result: %d (V4 from Http: %b, V6 from Http: %b)", Integer.valueOf(i), Boolean.valueOf((i & 2) != 0), Boolean.valueOf((i & 1) != 0));
        return i;
      }
    }
    DnsLog.d("domain is empty, just return 0");
    return 0;
  }

  /**
   * Chains to getHostByName with an empty first argument, an empty network type and -1.
   */
  public String getAddrByName(String str) {
    return getAddrByName(str, "");
  }

  /**
   * Invalid input returns a bracketed text message rather than JSON, so callers must check for
   * that before parsing.
   */
  public String getDnsDetail(String str) {
    DnsLog.d("MSDKDnsResolver.getDnsDetail() called. domain = " + str);
    if (!TextUtils.isEmpty(str)) {
      String strTrim = str.trim();
      if (!TextUtils.isEmpty(strTrim)) {
        if (strTrim.contains(" ")) {
          DnsLog.d("domain contains space, just return null");
          return "[lookup hostname is not valid]";
        }
        try {
          JSONObject jSONObject = new JSONObject();
          String[] strArr = {"cellular", "wifi", ""};
          HttpDnsResponse cachedIpv4 = null;
          HttpDnsResponse cachedIpv6 = null;
          // For each family, the first valid response in key order wins; later keys are only
          // queried for a family that is still missing.
          for (int i = 0; i < 3; i++) {
            String str2 = strArr[i];
            if (cachedIpv4 == null) {
              HttpDnsResponse cachedIpv42 = HttpDnsCache.getCachedIpv4(strTrim, str2);
              if (cachedIpv42 != null && HttpDnsResponse.isValid(cachedIpv42)) {
                cachedIpv4 = cachedIpv42;
              }
            }
            if (cachedIpv6 == null) {
              HttpDnsResponse cachedIpv62 = HttpDnsCache.getCachedIpv6(strTrim, str2);
              if (cachedIpv62 != null && HttpDnsResponse.isValid(cachedIpv62)) {
                cachedIpv6 = cachedIpv62;
              }
            }
            if (cachedIpv4 != null && cachedIpv6 != null) {
              break;
            }
          }
          if (cachedIpv4 != null) {
            String strJoinIps = cachedIpv4.joinIps();
            JSONArray jSONArray = new JSONArray();
            if (strJoinIps != null && !"".equals(strJoinIps)) {
              for (String str3 : strJoinIps.split(",")) {
                if (!TextUtils.isEmpty(str3) && !"0".equals(str3)) {
                  jSONArray.put(str3);
                }
              }
            }
            jSONObject.put("v4_ips", jSONArray);
            jSONObject.put("v4_ttl", String.valueOf(cachedIpv4.getTtl()));
            jSONObject.put("v4_client_ip", cachedIpv4.getClientIp());
          } else {
            jSONObject.put("v4_ips", new JSONArray());
            jSONObject.put("v4_ttl", "");
            jSONObject.put("v4_client_ip", "");
          }
          if (cachedIpv6 != null) {
            String strJoinIps2 = cachedIpv6.joinIps();
            JSONArray jSONArray2 = new JSONArray();
            if (strJoinIps2 != null && !"".equals(strJoinIps2)) {
              for (String str4 : strJoinIps2.split(",")) {
                if (!TextUtils.isEmpty(str4) && !"0".equals(str4)) {
                  jSONArray2.put(str4);
                }
              }
            }
            jSONObject.put("v6_ips", jSONArray2);
            jSONObject.put("v6_ttl", String.valueOf(cachedIpv6.getTtl()));
            jSONObject.put("v6_client_ip", cachedIpv6.getClientIp());
          } else {
            jSONObject.put("v6_ips", new JSONArray());
            jSONObject.put("v6_ttl", "");
            jSONObject.put("v6_client_ip", "");
          }
          return jSONObject.toString();
        } catch (Exception e) {
          DnsLog.d("getDnsDetail exception: " + e.getMessage());
          return "[getDnsDetail error: " + e.getMessage() + "]";
        }
      }
    }
    DnsLog.d("domain is empty, just return null");
    return "[lookup hostname is not valid]";
  }

  public int getLogNodeListSize() {
    return DnsLog.getLogNodeListSize();
  }

  /**
   * Adds the default Android log node only if none exists, then passes all six arguments unchanged
   * to HttpDnsManager.init.
   */
  public void init(Context context, String str, String str2, String str3, boolean z, int i) {
    if (getLogNodeListSize() <= 0) {
      addLogNode(new AndroidLogNode());
      DnsLog.d("MSDKDnsResolver.init(6) add AndroidLogNode.");
    }
    DnsLog.d("MSDKDnsResolver.init(6) called.");
    HttpDnsManager.init(context, str, str2, str3, z, i);
  }

  /**
   * Shared core of all lookups. The result is "v4;v6", with "0" for a missing family. z2 appends a
   * third field: a fixed string on the short-circuit paths, or the manager's third element. z is
   * passed through unchanged to HttpDnsManager.getAddrByName.
   */
  private String getHostByNameImpl(
      String str,
      String str2,
      String str3,
      int i,
      boolean z,
      boolean z2,
      HttpUrlConfigs httpUrlConfigs) {
    DnsLog.d("MSDKDnsResolver.getAddrByNameImpl() called. networkTpe = " + str3);
    if (!TextUtils.isEmpty(str2)) {
      String strTrim = str2.trim();
      if (!TextUtils.isEmpty(strTrim)) {
        if (AppUtils.isIpv4(strTrim)) {
          DnsLog.d("domain %s is an v4 ip, just return it", strTrim);
          if (z2) {
            return strTrim + ";0;500_303_500_-1_0_0_0";
          }
          return strTrim + ";0";
        }
        if (AppUtils.isIpv6(strTrim)) {
          DnsLog.d("domain %s is an v6 ip, just return it", strTrim);
          if (z2) {
            return "0;" + strTrim + ";500_-1_500_304_0_0_0";
          }
          return "0;" + strTrim;
        }
        // Only a non-null array of exactly three elements is used; null or any other length falls
        // through to the all-zero result.
        String[] addrByName = HttpDnsManager.getAddrByName(str, strTrim, str3, i, z, httpUrlConfigs);
        if (addrByName != null && 3 == addrByName.length) {
          if (z2) {
            return addrByName[0] + ";" + addrByName[1] + ";" + addrByName[2];
          }
          return addrByName[0] + ";" + addrByName[1];
        }
        if (z2) {
          return "0;0;500_-1_500_-1_0_0_0";
        }
        return "0;0";
      }
    }
    // The empty-domain path appends a different fixed code from the failed-lookup path, so callers
    // that pass z2 can tell the two cases apart.
    DnsLog.d("domain is empty, just return 0;0");
    if (z2) {
      return "0;0;500_302_500_302_0_0_0";
    }
    return "0;0";
  }

  public String getAddrByName(String str, String str2) {
    return getHostByName("", str, str2, -1);
  }

  /**
   * Uses the default URL configs and sets z to true; the overload below takes explicit configs
   * instead.
   */
  public String getHostByNameForAll(String str, String str2, String str3, int i) {
    DnsLog.d("MSDKDnsResolver.getAddrByNameForAll() called. networkTpe = " + str3);
    return getHostByNameImpl(str, str2, str3, i, true, false, HttpUrlConfigFactory.getDefaultConfigs());
  }

  public String getHostByNameForAll(
      String str, String str2, String str3, int i, HttpUrlConfigs httpUrlConfigs) {
    DnsLog.d("MSDKDnsResolver.getAddrByNameForAll() called. networkTpe = " + str3);
    return getHostByNameImpl(str, str2, str3, i, true, false, httpUrlConfigs);
  }

  public String getHostByNameForAllRecursive(
      String str, String str2, String str3, int i, HttpUrlConfigs httpUrlConfigs) {
    DnsLog.d("MSDKDnsResolver.getAddrByNameForAll() called. networkTpe = " + str3);
    // Passes the same flags as getHostByNameForAll with configs, so the two calls behave the same
    // here.
    return getHostByNameImpl(str, str2, str3, i, true, false, httpUrlConfigs);
  }

  /**
   * The ErrCode variants set z2, so their results always carry the third field.
   */
  public String getHostByNameForAllRecursiveErrCode(
      String str, String str2, String str3, int i, HttpUrlConfigs httpUrlConfigs) {
    DnsLog.d("MSDKDnsResolver.getAddrByNameForAll() called. networkTpe = " + str3);
    return getHostByNameImpl(str, str2, str3, i, true, true, httpUrlConfigs);
  }

  public String getHostByNameRecursive(
      String str, String str2, String str3, int i, HttpUrlConfigs httpUrlConfigs) {
    DnsLog.d("MSDKDnsResolver.getAddrByName() called. networkTpe = " + str3);
    return getHostByNameImpl(str, str2, str3, i, false, false, httpUrlConfigs);
  }

  public String getHostByNameRecursiveErrCode(
      String str, String str2, String str3, int i, HttpUrlConfigs httpUrlConfigs) {
    DnsLog.d("MSDKDnsResolver.getAddrByName() called. networkTpe = " + str3);
    return getHostByNameImpl(str, str2, str3, i, false, true, httpUrlConfigs);
  }

  /**
   * The four-argument init follows the same log-node rule, then uses the matching
   * HttpDnsManager.init overload.
   */
  public void init(Context context, String str, boolean z, int i) {
    if (getLogNodeListSize() <= 0) {
      addLogNode(new AndroidLogNode());
      DnsLog.d("MSDKDnsResolver.init(4) add AndroidLogNode.");
    }
    DnsLog.d("MSDKDnsResolver.init(4) called.");
    HttpDnsManager.init(context, str, z, i);
  }

  /**
   * Chains through getAddrByName(str, "", configs) to getHostByName("", str, "", -1, configs).
   */
  public String getAddrByName(String str, HttpUrlConfigs httpUrlConfigs) {
    return getAddrByName(str, "", httpUrlConfigs);
  }

  public String getHostByName(
      String str, String str2, String str3, int i, HttpUrlConfigs httpUrlConfigs) {
    DnsLog.d("MSDKDnsResolver.getAddrByName With HttpUrlConfigs called. networkTpe = " + str3);
    return getHostByNameImpl(str, str2, str3, i, false, false, httpUrlConfigs);
  }

  public String getHostByName(String str, String str2, String str3, int i) {
    DnsLog.d("MSDKDnsResolver.getAddrByName() called. networkTpe = " + str3);
    return getHostByNameImpl(str, str2, str3, i, false, false, HttpUrlConfigFactory.getDefaultConfigs());
  }

  public String getAddrByName(String str, String str2, HttpUrlConfigs httpUrlConfigs) {
    return getHostByName("", str, str2, -1, httpUrlConfigs);
  }

  /**
   * Passes the provider straight to HttpDnsManager.
   */
  public void setRemoteConfigProvider(IRemoteConfigProvider iRemoteConfigProvider) {
    HttpDnsManager.setRemoteConfigProvider(iRemoteConfigProvider);
  }
}
