package transport;

import java.util.ArrayList;
import java.util.List;

import app.net.core.NetClient;

public final class InterceptorChain {
    public final List<Interceptor> interceptors = new ArrayList<>();
    public NetClient netClient;
}
