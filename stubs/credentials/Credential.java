// Stand-in for the renamed credential-manager SDK (androidx.credentials.Credential, not on Maven Central): a credential's type and data.
package credentials;

import android.os.Bundle;

public abstract class Credential extends androidx.credentials.Credential {
    protected Credential(String type, Bundle data) {
        super(type, data);
    }
}
