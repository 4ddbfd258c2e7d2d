// Stand-in for androidx.credentials.CustomCredential (not on Maven Central): the supertype googleid's GoogleIdTokenCredential needs.
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
