// Stand-in for the renamed credential-manager SDK (androidx.credentials.Credential, not on Maven Central): a credential's type and data.
package credentials;

import android.os.Bundle;

public abstract class Credential {
    private final String type;
    private final Bundle data;

    protected Credential(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Bundle getData() {
        return data;
    }
}
