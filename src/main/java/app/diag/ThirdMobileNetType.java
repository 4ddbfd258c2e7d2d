/*
 * Binding variant that reports a timeout of 8 and the label TYPE_THIRD_MOBILE.
 */
package app.diag;

class ThirdMobileNetType extends WifiMobileNetworkBinding {
    @Override
    public int getTimeout() {
        return 8;
    }

    @Override
    public String getLabel() {
        return "TYPE_THIRD_MOBILE";
    }
}
