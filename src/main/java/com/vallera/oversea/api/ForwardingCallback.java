/*
 * Adapter that forwards two callback interfaces to one stored target, casting the target on each
 * call. Product info strings go to an ICTIProductInfoCallback, and billing setup results go to
 * CTIIntroInfo.handleIabSetupFinished. The target must match the type expected by whichever method
 * is invoked, or the cast throws ClassCastException.
 */
package com.vallera.oversea.api;

import com.vallera.oversea.api.request.ICTIProductInfoCallback;
import com.vallera.oversea.business.payhub.gwallet.New.BillingHelper;
import com.vallera.oversea.business.payhub.gwallet.New.CTIIntroInfo;
import com.vallera.oversea.business.payhub.gwallet.New.WrapperBillingResult;
import com.vallera.oversea.newapi.response.InfoCallback;

public final class ForwardingCallback implements InfoCallback, BillingHelper.OnIabSetupFinishedListener {
    public final Object target;

    public ForwardingCallback(Object target) {
        this.target = target;
    }

    @Override // com.vallera.oversea.newapi.response.InfoCallback
    public final void callback(String msg) {
        ((ICTIProductInfoCallback) this.target).onProductInfoResp(msg);
    }

    @Override // com.vallera.oversea.business.payhub.gwallet.New.BillingHelper.OnIabSetupFinishedListener
    public final void onIabSetupFinished(WrapperBillingResult result) {
        CTIIntroInfo.handleIabSetupFinished((CTIIntroInfo) this.target, result);
    }
}
