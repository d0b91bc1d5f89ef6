package com.zentero.qcoinpay.common;

/** The coin-pay module's texts. */
public final class StringRes {

    public enum Key {
        request_setpwd_fail("设置手机密码请求失败，请稍后重试"),
        has_bind_mobile("您已绑定手机"),
        mobile_pwd("手机密码"),
        bind_mobile("绑定手机"),
        user_login_error("用户登录失败，请重新登录"),
        user_cancel_loading("用户取消了操作");

        private final String text;

        Key(String text) {
            this.text = text;
        }
    }

    private StringRes() {
    }

    public static String get(Key key) {
        return key.text;
    }
}
