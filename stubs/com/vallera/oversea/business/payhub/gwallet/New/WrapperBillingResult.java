// Stand-in for the store billing library's result holder (Play Billing is not served).
package com.vallera.oversea.business.payhub.gwallet.New;

public class WrapperBillingResult {
    public int responseCode;
}
