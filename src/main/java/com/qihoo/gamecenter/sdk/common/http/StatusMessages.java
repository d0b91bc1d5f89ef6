package com.qihoo.gamecenter.sdk.common.http;

/**
 * The texts of HttpExecutor's request states, as they go into the reply envelope's error_msg.
 */
public class StatusMessages {

    public enum StatusCode {
        http_req_fail("请求失败"),
        http_req_success("请求成功"),
        http_illegal_args("请求参数错误"),
        http_ssl_exception("安全连接失败"),
        http_time_out("网络连接超时"),
        http_io_exception("网络异常，请检查网络"),
        http_apn_wap_tips("请将接入点切换为NET方式后重试");

        private final String text;

        StatusCode(String text) {
            this.text = text;
        }
    }

    public static String getMessage(StatusCode code) {
        return code.text;
    }
}
