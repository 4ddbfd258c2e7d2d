// Stand-in for the LINE SDK (com.linecorp.linesdk, not on Maven Central): the access token of a login.
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
