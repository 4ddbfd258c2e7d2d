package com.vallera.oversea.newapi.response;

import app.net.core.ResponseCallback;

public interface GetProductCallback extends ResponseCallback {
}
