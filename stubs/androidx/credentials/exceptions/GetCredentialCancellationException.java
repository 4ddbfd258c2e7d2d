// Stand-in for androidx.credentials.exceptions.GetCredentialCancellationException (not on Maven Central).
package androidx.credentials.exceptions;

public class GetCredentialCancellationException extends GetCredentialException {
    public GetCredentialCancellationException(String message) {
        super(message);
    }
}
