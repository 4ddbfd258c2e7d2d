// Stand-in for the renamed credential-manager SDK (androidx.credentials.CredentialManager, not on Maven Central): answers from the outcome a test sets.
package credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import java.util.concurrent.Executor;

public class CallContext {
    public static volatile Credential nextCredential;
    public static volatile GetCredentialException nextError;
    public static volatile ClearCredentialException nextClearError;
    public static volatile TaskRunner lastRequest;
    public static volatile int clearCount;

    public static class Factory {
        public static CallContext create(Context context) {
            return new CallContext();
        }
    }

    public void getCredential(Context context, TaskRunner request, CancellationSignal cancellationSignal, Executor executor,
                              ResultCallback<GetCredentialResponse, GetCredentialException> callback) {
        lastRequest = request;
        final Credential credential = nextCredential;
        final GetCredentialException error = nextError;
        executor.execute(() -> {
            if (error != null) {
                callback.onError(error);
            } else if (credential == null) {
                callback.onError(new NoCredentialException("no credential available"));
            } else {
                callback.onResult(new GetCredentialResponse(credential));
            }
        });
    }

    public void clearCredentialState(BaseInterceptor request, CancellationSignal cancellationSignal, Executor executor,
                                     ResultCallback<Void, ClearCredentialException> callback) {
        final ClearCredentialException error = nextClearError;
        executor.execute(() -> {
            if (error != null) {
                callback.onError(error);
            } else {
                clearCount++;
                callback.onResult(null);
            }
        });
    }
}
