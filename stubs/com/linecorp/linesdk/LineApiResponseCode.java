// Stand-in for the LINE SDK (com.linecorp.linesdk, not on Maven Central): the outcome of a login, in the SDK's order.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR, SERVER_ERROR, NETWORK_ERROR, INTERNAL_ERROR
}
