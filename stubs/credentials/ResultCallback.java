// Stand-in for the renamed credential-manager SDK (androidx.credentials.CredentialManagerCallback, not on Maven Central).
package credentials;

public interface ResultCallback<R, E> {
    void onResult(R result);

    void onError(E e);
}
