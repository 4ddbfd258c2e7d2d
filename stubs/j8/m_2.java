// Stand-in for the VK SDK (com.vk:android-sdk-core, not on Maven Central; scrambled names as the callers use them): VKApiManager; the VK server's part is played by the responder a test sets.
package j8;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class m_2 {

    /**
     * Answers a call (an API method, or the upload url with the uploaded part) with the reply body.
     */
    public interface Responder {
        String answer(String method, Map<String, String> args) throws IOException;
    }

    public static volatile Responder responder;
    private final l_2 config = new l_2();

    public l_2 h() {
        return config;
    }

    public <T> T f(u_2 call, o_2<T> parser) throws IOException {
        Map<String, String> args = new LinkedHashMap<>(call.args);
        args.put("v", call.version);
        return parser.parse(send(call.method, args));
    }

    public <T> T e(s_2 call, Object progressListener, o_2<T> parser) throws IOException {
        Map<String, String> args = new LinkedHashMap<>();
        args.put(call.partName, String.valueOf(call.fileUri));
        args.put("file_name", call.fileName);
        return parser.parse(send(call.url, args));
    }

    private String send(String method, Map<String, String> args) throws IOException {
        Responder current = responder;
        if (current == null) {
            throw new IOException("VK server unreachable");
        }
        return current.answer(method, args);
    }
}
