package com.iflytek.lib.http.params;

import com.google.protobuf.MessageLite;
import com.iflytek.lib.http.result.BaseResult;

public abstract class AbsPBRequestParams {
    private final MessageLite mRequest;

    protected AbsPBRequestParams(MessageLite request) {
        mRequest = request;
    }

    /** Appended to the API URL. */
    public abstract String getApiName();

    /** The answer's result, or null when the bytes hold no such answer. */
    public abstract BaseResult parseResult(byte[] data);

    public byte[] getBody() {
        return mRequest.toByteArray();
    }
}
