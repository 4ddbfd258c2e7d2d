// Stand-in for the Adjust attribution SDK (not on Maven Central): keeps what it is given; a test reads and sets the public state.
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String costType;
    public Double costAmount = Double.NaN;
    public String costCurrency;
    public String jsonResponse;
}
