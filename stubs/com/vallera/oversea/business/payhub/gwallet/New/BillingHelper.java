// Stand-in for the store billing helper's setup listener type (Play Billing is not served).
package com.vallera.oversea.business.payhub.gwallet.New;

public class BillingHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(WrapperBillingResult result);
    }
}
