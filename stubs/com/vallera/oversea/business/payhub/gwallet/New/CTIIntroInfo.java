// Stand-in for the store flavour's intro-price query (Play Billing is not served): asks the payment server only, grants nothing.
package com.vallera.oversea.business.payhub.gwallet.New;

import android.content.Context;

import com.vallera.oversea.api.ForwardingCallback;
import com.vallera.oversea.business.CTIBaseIntroInfo;
import com.vallera.oversea.newapi.response.InfoCallback;

import java.util.HashMap;

public class CTIIntroInfo extends CTIBaseIntroInfo {
    public InfoCallback infoCallback;

    @Override
    public void getIntroInfo(Context context, String subs, HashMap<String, String> productIds, InfoCallback informationCallback) {
        channel = "gwallet";
        productIdMap = productIds;
        infoCallback = informationCallback;
        // the store's setup finishes at once: billing available (code 0), nothing owned
        new ForwardingCallback(this).onIabSetupFinished(new WrapperBillingResult());
    }

    public static void handleIabSetupFinished(CTIIntroInfo info, WrapperBillingResult result) {
        if (result == null || result.responseCode != 0) {
            if (info.infoCallback != null) {
                info.infoCallback.callback("");
            }
            return;
        }
        info.queryNewServerInfo((retCode, msg) -> {
            if (info.infoCallback != null) {
                info.infoCallback.callback(msg);
            }
        });
    }
}
