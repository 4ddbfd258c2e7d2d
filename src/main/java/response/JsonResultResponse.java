package response;

import app.net.core.NetResult;

public class JsonResultResponse extends NetResult {
    public String json;
}
