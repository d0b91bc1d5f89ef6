package com.zaltevel.listener;

/** One listener for every SDK event, told apart by code. */
public interface HTProxyListener {
    void onCallBack(int code, Object payload);
}
