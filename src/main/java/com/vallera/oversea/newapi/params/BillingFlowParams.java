package com.vallera.oversea.newapi.params;

public class BillingFlowParams {
    public String type = "save";
    public String officialProductID = "";
    public boolean autoPay;
    public String country = "";
    public String currencyType = "";
    public String payChannel = "";
    public BillingFlowParamsExtra extra;

    public String getType() {
        return type;
    }

    public String getOfficialProductID() {
        return officialProductID;
    }

    public boolean isAutoPay() {
        return autoPay;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public BillingFlowParamsExtra getExtra() {
        return extra;
    }

    public static class BillingFlowParamsExtra {
        public String appExtends = "";
        public String drmInfo = "";
        public String channelExtras = "";
        public String goodsZoneId = "";

        public String getAppExtends() {
            return appExtends;
        }

        public String getDrmInfo() {
            return drmInfo;
        }

        public String getChannelExtras() {
            return channelExtras;
        }

        public String getGoodsZoneId() {
            return goodsZoneId;
        }
    }
}
