/*
 * Connects the SDK's analytics layer to the Adjust SDK. init builds an AdjustConfig from
 * INTLConfig values (app token, debug-driven environment, URL strategy, default tracker,
 * sub-domain, deferred deep-link handling), starts Adjust, subscribes to push tokens, and may send
 * a channel-start event. Login and logout notifications keep the current openid in gOpenId, and
 * reportEvent and reportRevenue attach it to every tracked event together with an xwid from
 * IT.getUUId. Attribution changes are turned into JSON and forwarded through
 * IT.onPluginRetCallback. The Adjust SDK version and adid are read asynchronously and cached in
 * fields, so the getters can return empty strings until those callbacks have run.
 */
package com.fenvitix.analytics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustDeeplink;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeferredDeeplinkResponseListener;
import com.adjust.sdk.OnSdkVersionReadListener;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.analytics.INTLAdjustAttrsChangedResult;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.core.interfaces.INewToken;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustAnalytics implements AnalyticsInterface, INewToken {
  /**
   * Set true right after Adjust.initSdk in init. Being static, it is shared by all instances, and
   * nothing in this class resets it.
   */
  public static boolean isInitialized = false;
  private static final String INTL_ADJUST_Plugin = "INTLAdjust";
  private static final String INTL_ADJUST_REPORT_TYPE = "AdjustAnalytics";
  private static final String INTL_ADJUST_CHANNEL = "Adjust";
  private static final String INTL_ADJUST_DEBUG = "Adjust";
  /**
   * openid of the logged-in user, written by onLoginNotify and cleared by onLogoutNotify. While it
   * is empty, events carry no openid parameter.
   */
  private String gOpenId = "";
  /**
   * Cache filled by the Adjust version callback; empty until that callback delivers a non-empty
   * value.
   */
  private String mAdjustSdkVersion = "";
  /**
   * Cache of the Adjust adid, filled by the callback started in getUAID; empty until it succeeds.
   */
  private String mUAID = "";

  // SignatureVersion
  private static final int INTL_ADJUST_SIGNATURE_V1 = 1;
  // sign version
  public static final String INTL_ADJUST_SIGNATURE_VERSION_ANDROID =
      "ADJUST_SIGNATURE_VERSION_ANDROID";
  /**
   * Config key whose value selects an entry of the URL-strategy map built in init.
   */
  public static final String INTL_ADJUST_URL_STRATEGY = "ADJUST_URL_STRATEGY_ANDROID";

  private static final String INTL_ADJUST_APPSECRET = "ADJUST_APPSECRET_ANDROID";
  private static final String INTL_ADJUST_INFO1 = "ADJUST_INFO1_ANDROID";
  private static final String INTL_ADJUST_INFO2 = "ADJUST_INFO2_ANDROID";
  private static final String INTL_ADJUST_INFO3 = "ADJUST_INFO3_ANDROID";
  private static final String INTL_ADJUST_INFO4 = "ADJUST_INFO4_ANDROID";
  private static final String ADJUST_APP_TOKEN = "ADJUST_APP_TOKEN_ANDROID";
  /**
   * Config key that decides whether a received deferred deep link is passed to
   * Adjust.processDeeplink.
   */
  private static final String INTL_ADJUST_DEFERED_REATTRIBUTION = "ADJUST_DEFERED_REATTRIBUTION";
  /**
   * Config key whose value becomes the return value of launchReceivedDeeplink.
   */
  private static final String INTL_ADJUST_LAUNCH_DEEP_LINKING = "ADJUST_OPEN_DEEPLINK_ENABLE";
  private static final String INTL_ADJUST_IS_PARTNER_PARAMETERS = "isPartnerParameters";

  /**
   * Config key for a custom URL applied to both the base and GDPR endpoints in init.
   */
  private static final String INTL_ADJUST_SUB_DOMAIN = "ADJUST_SUB_DOMAIN";

  /**
   * Registers the deferred deep-link listener on the config. Both config flags are read each time
   * the listener fires, not when it is registered, so the values in effect at that moment apply.
   */
  private void setDeepLinking(AdjustConfig config) {

    try {
      config.setOnDeferredDeeplinkResponseListener(
          new OnDeferredDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
              try {
                boolean isDeferedReattribution =
                    INTLConfig.getConfig(INTL_ADJUST_DEFERED_REATTRIBUTION, false);
                if (isDeferedReattribution) {
                  // The Activity is fetched when the callback runs; if none is available, the
                  // resulting exception is caught below and only logged, and the method still
                  // returns the launch flag.
                  Adjust.processDeeplink(
                      new AdjustDeeplink(deeplink), INTLSDK.getActivity().getApplicationContext());
                  IT.reportLog(INTL_ADJUST_REPORT_TYPE, null);
                } else {
                  INTLLog.i("adjust defer reattribution is disabled");
                }
              } catch (Exception e) {
                INTLLog.e(
                    "adjust open deep link "
                        + (deeplink == null ? "null" : deeplink.toString())
                        + " failed : "
                        + e.getMessage());
              }
              // 是否主动调起deeplink,决定SDK内部是否执行adjust跳转处理逻辑
              return INTLConfig.getConfig(INTL_ADJUST_LAUNCH_DEEP_LINKING, false);
            }
          });
    } catch (Exception e) {
      INTLLog.e("set deep link error, message: " + e.getMessage());
    }
  }

  /**
   * Returns the cached version at once. When the cache is empty it also starts an asynchronous
   * read, so this call returns the cached value as it stands, which stays empty unless the
   * listener has already stored a version.
   */
  public String getSdkVersion() {
    INTLLog.i("Adjust getSdkVersion : " + mAdjustSdkVersion);
    if (EmptyUtils.isEmpty(mAdjustSdkVersion)) {
      Adjust.getSdkVersion(
          new OnSdkVersionReadListener() {
            @Override
            public void onSdkVersionRead(String sdkVersion) {
              if (!EmptyUtils.isEmpty(sdkVersion)) {
                INTLLog.i("Adjust getSdkVersion success : " + sdkVersion);
                mAdjustSdkVersion = sdkVersion;
              } else {
                INTLLog.e("Adjust: Fail to get SdkVersion");
              }
            }
          });
    }
    return mAdjustSdkVersion;
  }

  /**
   * Same caching pattern as getSdkVersion, but for the Adjust adid. An empty or failed read leaves
   * mUAID empty, so the next call asks Adjust again.
   */
  @Override
  public String getUAID() {
    INTLLog.i("Adjust getUAID : " + mUAID);
    if (EmptyUtils.isEmpty(mUAID)) {
      Adjust.getAdid(
          new OnAdidReadListener() {
            @Override
            public void onAdidRead(String adid) {
              if (!EmptyUtils.isEmpty(adid)) {
                INTLLog.i("Adjust getAdid success : " + adid);
                mUAID = adid;
              } else {
                INTLLog.e("Adjust: Fail to getAdid");
              }
            }
          });
    }
    return mUAID;
  }

  public AdjustAnalytics() {}

  /**
   * Parses a decimal long and falls back to 0 on bad input, e.g. "42" gives 42 and "abc" gives 0.
   * A null string also gives 0, because Long.valueOf(null) throws NumberFormatException.
   */
  private long valueOf(String value) {
    long i = 0;
    try {
      i = Long.valueOf(value);
    } catch (NumberFormatException e) {
      INTLLog.i("catch exception : " + e.getMessage());
    }
    return i;
  }

  /**
   * Must run while INTLSDK.getActivity() is non-null, because the application context below is
   * taken from it with no check.
   */
  @Override
  public void init() {
    INTLLog.i("AdjustAnalytics start");
    boolean isDev = IT.getDebugMode(INTL_ADJUST_DEBUG, false);
    // Debug mode selects Adjust's sandbox environment and verbose logging; otherwise the
    // production environment and error-only logging are used.
    String adjustEnv = isDev ? "sandbox" : "production";
    String token = INTLConfig.getConfig(ADJUST_APP_TOKEN, "");
    final Context context = INTLSDK.getActivity().getApplicationContext();
    AdjustConfig adjustconfig = new AdjustConfig(context, token, adjustEnv);
    // Needed so attribution callbacks carry the costType, costAmount and costCurrency fields read
    // below.
    adjustconfig.enableCostDataInAttribution();
    // insert adjust attribution callback
    adjustconfig.setOnAttributionChangedListener(
        new OnAttributionChangedListener() {
          @Override
          public void onAttributionChanged(AdjustAttribution attribution) {
            INTLLog.d("onAttributionChanged: " + attribution);

            JSONObject attrChangedParams = new JSONObject();
            try {
              attrChangedParams.put("attribution_provider", INTL_ADJUST_CHANNEL);
              attrChangedParams.put(
                  "attribution_tracker_token", attribution.trackerToken);
              attrChangedParams.put(
                  "attribution_tracker_name", attribution.trackerName);
              attrChangedParams.put("attribution_network", attribution.network);
              attrChangedParams.put("attribution_campaign", attribution.campaign);
              attrChangedParams.put("attribution_adgroup", attribution.adgroup);
              attrChangedParams.put("attribution_creative", attribution.creative);
              attrChangedParams.put("attribution_click_label", attribution.clickLabel);
              // Returns the cached adid or "", and may start a fetch that only helps later
              // attribution events.
              attrChangedParams.put("attribution_adid", getUAID());
              attrChangedParams.put("attribution_cost_type", attribution.costType);
              // A NaN cost becomes 0.0 because JSONObject rejects non-finite numbers with a
              // JSONException, which would skip every field after this one.
              attrChangedParams.put(
                  "attribution_cost_amount",
                  attribution.costAmount.isNaN() ? 0.0 : attribution.costAmount);
              attrChangedParams.put(
                  "attribution_cost_currency", attribution.costCurrency);
              attrChangedParams.put(
                  "attribution_json_response", attribution.jsonResponse);
            } catch (JSONException e) {
              INTLLog.w("Generate attrChangedParams failed: " + e.getMessage());
            }
            // If a put failed, the fields added before it are still forwarded below.
            INTLLog.d("onAttributionChanged Json string: " + attrChangedParams);
            INTLAdjustAttrsChangedResult r = new INTLAdjustAttrsChangedResult();
            // Tagged with method id 742 and sent under callback id 704 with a fresh sequence id,
            // since this event does not answer any caller request.
            r.method_id_ = 742;
            r.adjust_attribution_ = attrChangedParams.toString();
            IT.onPluginRetCallback(704, r, IT.createSequenceId());
          }
        });

    // 获取 Adjust URL Strategy 配置信息
    String urlStrategy = INTLConfig.getConfig(INTL_ADJUST_URL_STRATEGY, "");

    // 成员地域数据的别名
    Map<String, List<String>> adjustUrlStrategyDomain =
        new HashMap<String, List<String>>() {
          {
            // Only these two config values map to domain lists; any other non-empty value makes
            // get return null.
            put("url_strategy_india", Arrays.asList("adjust.net.in", "adjust.com"));
            put("url_strategy_china", Arrays.asList("adjust.world", "adjust.com"));
          }
        };

    if (!TextUtils.isEmpty(urlStrategy)) {
      adjustconfig.setUrlStrategy(adjustUrlStrategyDomain.get(urlStrategy), true, false);
    }
    // 设置adjust默认tracker token标签
    String defaultAdjustTracker = IT.getAdjustTrackerToken();
    if (EmptyUtils.isNonEmpty(defaultAdjustTracker)) {
      INTLLog.i("set default tracker : " + defaultAdjustTracker);
      adjustconfig.setDefaultTracker(defaultAdjustTracker);
    }

    adjustconfig.setLogLevel(isDev ? LogLevel.VERBOSE : LogLevel.ERROR);
    // 是否支持APP独立跳转自定义链接
    setDeepLinking(adjustconfig);

    String subDomain = INTLConfig.getConfig(INTL_ADJUST_SUB_DOMAIN, "");
    if (!EmptyUtils.isEmpty(subDomain)) {
      // The factory URLs are static settings and are applied before Adjust.initSdk below.
      AdjustFactory.setBaseUrl(subDomain);
      AdjustFactory.setGdprUrl(subDomain);
    }

    Adjust.initSdk(adjustconfig);
    // Set as soon as initSdk returns, without waiting for any Adjust callback.
    isInitialized = true;
    // Registers this object as an INewToken listener, so later push tokens reach onNewToken.
    PushTokenManager.getInstance().addTokenListener(this);
    // Primes the adid cache; the return value is ignored here.
    getUAID();

    Adjust.getSdkVersion(
        new OnSdkVersionReadListener() {
          @Override
          public void onSdkVersionRead(String sdkVersion) {
            if (!EmptyUtils.isEmpty(sdkVersion)) {
              INTLLog.i("onSdkVersionRead SdkVersion : " + sdkVersion);
              mAdjustSdkVersion = sdkVersion;
              // report Adjust log
              IT.reportPlugin(
                  INTL_ADJUST_Plugin, "1.31.01.750", INTL_ADJUST_CHANNEL, mAdjustSdkVersion, "");
            } else {
              INTLLog.e("Adjust: Fail to get Sdk Version");
            }
          }
        });

    // Channel start report to Adjust
    boolean channelEnable = Boolean.valueOf(INTLConfig.getConfig("ANALYTICS_CHANNEL_START_ENABLE", true));
    // The channel-start event is on by default. If the event token config is empty, reportEvent
    // logs a warning and sends nothing.
    if (channelEnable) {
      INTLLog.i("[AnalyticsAdjust]: channel start invoked");
      String tokenID =
          INTLConfig.getString("ADJUST_CHANNEL_START_EVENT_TOKEN_ANDROID", "", "INTL");
      String s = IT.createSequenceId();
      // Sent with null params and an empty extJson, so the event carries only xwid and, if already
      // set, openid.
      reportEvent(s, tokenID, null, "");
    }
  }

  /**
   * The openid is stored before the enable flag is checked, so later events include it even when
   * auth reporting is off.
   */
  @Override
  public void onLoginNotify(INTLAuthResult authResult) {
    gOpenId = authResult.openid_;

    INTLLog.i("onLoginNotify, authResult : " + authResult);
    boolean auth_report_enable =
        INTLConfig.getBool("ANALYTICS_AUTH_REPORT_ENABLE", false, "INTL");
    if (!auth_report_enable) {
      INTLLog.i("ANALYTICS_AUTH_REPORT_ENABLE is false");
      return;
    }

    // first_login_ == 1 picks the register event token; any other value picks the login token.
    String auth_event =
        INTLConfig.getString(
            authResult.first_login_ == 1
                ? "ADJUST_REGISTER_EVENT_TOKEN_ANDROID"
                : "ADJUST_LOGIN_EVENT_TOKEN_ANDROID",
            "",
            "INTL");
    if (EmptyUtils.isEmpty(auth_event)) {
      INTLLog.w("first_login_ : " + authResult.first_login_ + ", but authEvent is empty.");
      return;
    }

    INTLLog.i("first_login_ : " + authResult.first_login_ + ", authEvent : " + auth_event);

    HashMap<String, String> params = new HashMap<>();
    params.put("openid", gOpenId);
    // Firebase ids are added only when non-empty, so an event without Firebase omits these keys
    // instead of sending blanks.
    String fIid = INTLAnalytics.getInstanceID("Firebase");
    // If firebaseid is null then ignore
    if (!EmptyUtils.isEmpty(fIid)) {
      params.put("firebase_app_instance_id", fIid);
    }
    String fAid = INTLAnalytics.getInstallationID("Firebase");
    // If firebaseid is null then ignore
    if (!EmptyUtils.isEmpty(fAid)) {
      params.put("firebase_installations_id", fAid);
    }

    params.put("method_id", String.valueOf(authResult.method_id_));
    // Sent with an empty sequence id because this event is not tied to any caller request.
    reportEvent("", auth_event, params, null);
  }

  /**
   * Clearing the openid means later events omit the openid parameter.
   */
  @Override
  public void onLogoutNotify() {
    gOpenId = "";
  }

  /**
   * eventName must be an Adjust event token, and an empty one is dropped with a warning. The
   * isPartnerParameters flag read from extJson sends xwid, openid and every params entry either
   * all as partner parameters or all as callback parameters.
   */
  @Override
  public void reportEvent(String s, String eventName, HashMap<String, String> params, String extJson) {
    INTLLog.i("["+s+"] reportEvent eventName : "+eventName+", params : "
        +( params != null ? params.toString() : "NULL")+" extraJson : "+extJson);

    if (EmptyUtils.isEmpty(eventName)) {
      INTLLog.w("[ " + s + " ] must identify a event token in eventName");
      return;
    }

    INTLLog.i("[ " + s + " ] " + eventName + " is executing");
    boolean isPartnerParameters = IT.getJsonBoolean(extJson, INTL_ADJUST_IS_PARTNER_PARAMETERS);

    // 构造Adjust自定义事件对象
    AdjustEvent adjustEvent = new AdjustEvent(eventName);

    String xwid = IT.getUUId();

    if (isPartnerParameters) {
      adjustEvent.addPartnerParameter("xwid", xwid);
      if (!EmptyUtils.isEmpty(gOpenId)) {
        adjustEvent.addPartnerParameter("openid", gOpenId);
      }
    } else {
      adjustEvent.addCallbackParameter("xwid", xwid);
      if (!EmptyUtils.isEmpty(gOpenId)) {
        adjustEvent.addCallbackParameter("openid", gOpenId);
      }
    }

    INTLLog.i("[ openid=" + gOpenId + " ] xwid=" + xwid);

    if (params != null) {
      // Caller entries are added after xwid and openid, each into the same parameter kind chosen
      // above.
      for (Map.Entry<String, String> entry : params.entrySet()) {
        if (isPartnerParameters) {
          adjustEvent.addPartnerParameter(entry.getKey(), entry.getValue());
        } else {
          adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue());
        }
      }
    }
    Adjust.trackEvent(adjustEvent);
  }

  /**
   * Builds the event exactly like reportEvent, then attaches revenue, e.g. "4.99" with "USD" sets
   * a revenue of 4.99 USD.
   */
  @Override
  public void reportRevenue(
      String s,
      String eventName,
      String currency,
      String revenueAmount,
      HashMap<String, String> params,
      String extJson) {
    INTLLog.i("[" +s+"] reportRevenue eventName : "+eventName + ", params : "
        +( params != null ? params.toString() : "NULL")+" extraJson : "+extJson);
    if (EmptyUtils.isEmpty(eventName)) {
      INTLLog.w("[ " + s + " ] must identify a event token in eventName");
      return;
    }

    INTLLog.i("[ " + s + " ] " + eventName + " is executing");
    boolean isPartnerParameters = IT.getJsonBoolean(extJson, INTL_ADJUST_IS_PARTNER_PARAMETERS);

    // 构造Adjust自定义事件对象
    AdjustEvent adjustEvent = new AdjustEvent(eventName);

    String xwid = IT.getUUId();
    if (isPartnerParameters) {
      adjustEvent.addPartnerParameter("xwid", xwid);
      if (!EmptyUtils.isEmpty(gOpenId)) {
        adjustEvent.addPartnerParameter("openid", gOpenId);
      }
    } else {
      adjustEvent.addCallbackParameter("xwid", xwid);
      if (!EmptyUtils.isEmpty(gOpenId)) {
        adjustEvent.addCallbackParameter("openid", gOpenId);
      }
    }
    INTLLog.i("[ openid=" + gOpenId + " ] xwid=" + xwid);

    if (params != null) {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        if (isPartnerParameters) {
          adjustEvent.addPartnerParameter(entry.getKey(), entry.getValue());
        } else {
          adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue());
        }
      }
    }

    // Double.parseDouble throws for a null or non-numeric revenueAmount, so the method exits
    // before trackEvent and the event is not sent.
    adjustEvent.setRevenue(Double.parseDouble(revenueAmount), currency);

    Adjust.trackEvent(adjustEvent);
  }

  /**
   * The Activity is used only to reach the application context. When there is none, the token is
   * logged as a warning and dropped.
   */
  @Override
  public void onNewToken(String token) {
    Context context = INTLSDK.getActivity();
    if (context == null) {
      INTLLog.w("INTLSDK.getActivity() is null");
      return;
    }
    INTLLog.i("token:" + token);
    Adjust.setPushToken(token, context.getApplicationContext());
  }
}
