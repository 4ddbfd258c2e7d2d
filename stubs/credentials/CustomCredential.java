// Stand-in for the renamed credential-manager SDK (androidx.credentials.CustomCredential, not on Maven Central).
package credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
