// Stand-in for the VK SDK (com.vk:android-sdk-core, not on Maven Central; scrambled names as the callers use them): VK, the session (token, user id) and the entry points for login, logout and API calls.
package j8;

import android.app.Activity;
import android.content.Intent;

import com.vk.api.sdk.exceptions.VKAuthException;

import java.util.ArrayList;
import java.util.List;

import k8.a_2;
import k8.b_2;
import k8.f_2;

public class g_2 {
    public static final int AUTH_REQUEST_CODE = 282;
    public static final String ACTION_AUTH = "com.vk.auth.LOGIN";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ERROR = "error";

    private static volatile a_2 token;

    public static boolean s() {
        return token != null;
    }

    public static int p() {
        a_2 current = token;
        return current == null ? 0 : current.userId();
    }

    public static void t(Activity activity, List<f_2> scopes) {
        ArrayList<String> names = new ArrayList<>();
        for (f_2 scope : scopes) {
            names.add(scope.name());
        }
        activity.startActivityForResult(new Intent(ACTION_AUTH).setPackage(activity.getPackageName())
                .putStringArrayListExtra(EXTRA_SCOPES, names), AUTH_REQUEST_CODE);
    }

    public static void u() {
        token = null;
    }

    /**
     * Reads the login screen's answer: a token and user id, an error text, or nothing (cancelled).
     */
    public static boolean v(int requestCode, int resultCode, Intent data, b_2 callback) {
        if (requestCode != AUTH_REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onLoginFailed(new VKAuthException(true, "cancelled"));
        } else if (data.getStringExtra(EXTRA_ACCESS_TOKEN) == null) {
            callback.onLoginFailed(new VKAuthException(false, data.getStringExtra(EXTRA_ERROR)));
        } else {
            token = new a_2(data.getStringExtra(EXTRA_ACCESS_TOKEN), data.getIntExtra(EXTRA_USER_ID, 0));
            callback.onLogin(token);
        }
        return true;
    }

    public static <T> void e(n8.a_2<T> command, i_2 callback) {
        try {
            callback.success(command.execute(new m_2()));
        } catch (Exception e) {
            callback.fail(e);
        }
    }
}
