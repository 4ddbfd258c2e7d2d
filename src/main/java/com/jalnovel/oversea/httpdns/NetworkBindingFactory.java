/*
 * Maps an integer network type to a BoundNetwork: 1 gives TransportNetworkBinding, while 0 and any
 * other value give DefaultNetworkBinding.
 */
package com.jalnovel.oversea.httpdns;

public class NetworkBindingFactory {

    public static BoundNetwork create(int netType) {
        switch (netType) {
            case 0:
                return new DefaultNetworkBinding();
            case 1:
                return new TransportNetworkBinding();
            default:
                return new DefaultNetworkBinding();
        }
    }
}
