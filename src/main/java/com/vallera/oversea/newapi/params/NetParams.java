package com.vallera.oversea.newapi.params;

public class NetParams {
    public String drmInfo = "";
}
