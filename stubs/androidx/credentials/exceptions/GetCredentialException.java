// Stand-in for androidx.credentials.exceptions.GetCredentialException (not on Maven Central).
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {
    public GetCredentialException(String message) {
        super(message);
    }
}
