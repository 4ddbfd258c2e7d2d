// Stand-in for androidx.credentials.exceptions.ClearCredentialException (not on Maven Central).
package androidx.credentials.exceptions;

public class ClearCredentialException extends Exception {
    public ClearCredentialException(String message) {
        super(message);
    }
}
