package com.qihoo.gamecenter.sdk.common.http;

/**
 * Callbacks of the tasks that turn a server reply into a result object.
 */
public class RequestCallbacks {

    /** Code 0 and the parsed result, or the request's failure code and message with no result. */
    public interface ResponseCallback {
        void onResponse(int code, String msg, Object result);
    }
}
