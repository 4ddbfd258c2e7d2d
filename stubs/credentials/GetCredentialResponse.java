// Stand-in for the renamed credential-manager SDK (androidx.credentials.GetCredentialResponse, not on Maven Central).
package credentials;

public class GetCredentialResponse {
    private final Credential credential;

    public GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential credential() {
        return credential;
    }
}
