package com.zaltevel.listener;

/** Reply of a stats request. */
public interface ResponseListener {
    void onSuccess(String response);

    void onFailure(Throwable e);
}
