// Stand-in for the VK SDK (com.vk:android-sdk-core, not on Maven Central; scrambled names as the callers use them): VKAccessToken; b() is the token string.
package k8;

public class a_2 {
    private final String token;
    private final int userId;

    public a_2(String token, int userId) {
        this.token = token;
        this.userId = userId;
    }

    public String b() {
        return token;
    }

    public int userId() {
        return userId;
    }
}
