// Stand-in for the LINE SDK (com.linecorp.linesdk, not on Maven Central): a login permission, known by its code.
package com.linecorp.linesdk;

import java.util.ArrayList;
import java.util.List;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");
    public static final Scope OPENID_CONNECT = new Scope("openid");

    private final String code;

    public Scope(String code) {
        this.code = code;
    }

    /**
     * Throws IllegalArgumentException for a code that is not a known scope.
     */
    public static List<Scope> convertToScopeList(List<String> codes) {
        List<Scope> scopes = new ArrayList<>();
        for (String code : codes) {
            if (PROFILE.code.equals(code)) {
                scopes.add(PROFILE);
            } else if (OPENID_CONNECT.code.equals(code)) {
                scopes.add(OPENID_CONNECT);
            } else {
                throw new IllegalArgumentException("unknown scope " + code);
            }
        }
        return scopes;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
