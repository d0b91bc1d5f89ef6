/*
 * Code-and-message error passed to the game's listeners. Each factory returns a new instance with
 * a fixed code (11, 12 or 13), and toString prints both fields.
 */
package com.zaltevel.model;

/** An error code and its message. */
public class HTError {
    public String code;
    public String message;

    public HTError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public static HTError getLoginCancelError() {
        return new HTError("11", "登录取消");
    }

    public static HTError getLoginFailError() {
        return new HTError("12", "登录失败");
    }

    public static HTError getParsError() {
        return new HTError("13", "数据解析错误");
    }

    @Override
    public String toString() {
        return "HTError{code=" + code + ", message=" + message + "}";
    }
}
