// Stand-in for androidx.credentials.GetCustomCredentialOption (not on Maven Central): the supertype googleid's sign-in option needs, with the constructor it calls.
package androidx.credentials;

import android.os.Bundle;

import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class GetCustomCredentialOption extends CredentialOption {

    public GetCustomCredentialOption(String type, Bundle requestData, Bundle candidateQueryData, boolean isSystemProviderRequired,
                                     boolean isAutoSelectAllowed, Set<?> allowedProviders, int typePriorityHint,
                                     DefaultConstructorMarker marker) {
        super(type, requestData);
    }
}
