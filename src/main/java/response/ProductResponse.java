package response;

import app.net.core.NetResult;

public class ProductResponse extends NetResult {
    public String json;
}
