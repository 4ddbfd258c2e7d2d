// Stand-in for the renamed credential-manager SDK (androidx.credentials.ClearCredentialStateRequest, not on Maven Central).
package credentials;

public class BaseInterceptor {
}
