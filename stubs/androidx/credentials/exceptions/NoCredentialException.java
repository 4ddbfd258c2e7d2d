// Stand-in for androidx.credentials.exceptions.NoCredentialException (not on Maven Central).
package androidx.credentials.exceptions;

public class NoCredentialException extends GetCredentialException {
    public NoCredentialException(String message) {
        super(message);
    }
}
