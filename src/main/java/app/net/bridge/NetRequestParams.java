/*
 * Builds a flat set of request fields from either BillingFlowParams or NetParams, starting from
 * fixed defaults and the global goods zone ID.
 */
package app.net.bridge;

import android.text.TextUtils;

import com.vallera.oversea.comm.GlobalData;
import com.vallera.oversea.newapi.params.BillingFlowParams;
import com.vallera.oversea.newapi.params.NetParams;

/**
 * Wrap NetParams or BillingFlowParams
 */
public final class NetRequestParams {
    public String appExtends = "";
    public String drmInfo = "";
    public String type = "save";
    public String country = "";
    public String officialProductId = "";
    public String channelExtras = "";
    public String currencyType = "";
    public String payChannel = "";
    public String goodsZoneId = "";
    public boolean autoPay = false;

    public static NetRequestParams fromParams(Object params) {
        NetRequestParams pp = new NetRequestParams();
        // This is set before the type checks, so null or unrecognized params still yield the
        // defaults plus the global zone.
        pp.goodsZoneId = GlobalData.singleton().goodsZoneID;

        if (params instanceof BillingFlowParams) {
            BillingFlowParams billingParams = (BillingFlowParams) params;
            // Getter results replace the defaults exactly as returned, including null.
            pp.type = billingParams.getType();
            pp.officialProductId = billingParams.getOfficialProductID();
            pp.autoPay = billingParams.isAutoPay();
            pp.country = billingParams.getCountry();
            pp.currencyType = billingParams.getCurrencyType();
            pp.payChannel = billingParams.getPayChannel();
            BillingFlowParams.BillingFlowParamsExtra extra = billingParams.getExtra();
            if (extra != null) {
                pp.appExtends = extra.getAppExtends();
                pp.drmInfo = extra.getDrmInfo();
                pp.channelExtras = extra.getChannelExtras();
                // A null or empty extra zone keeps the global value instead of overwriting it.
                if (!TextUtils.isEmpty(extra.getGoodsZoneId())) {
                    pp.goodsZoneId = extra.getGoodsZoneId();
                }
            }
        } else if (params instanceof NetParams) {
            NetParams netParams = (NetParams) params;
            // NetParams supplies only drmInfo, so every other field keeps its default; for
            // example, type stays "save".
            pp.drmInfo = netParams.drmInfo;
        }
        return pp;
    }
}
