/*
 * Keeps the module's user-facing texts as enum constants, each holding its text. get returns that
 * text, so callers look texts up by Key instead of by a resource id.
 */
package com.zentero.qcoinpay.common;

/** The coin-pay module's texts. */
public final class StringRes {

    public enum Key {
        request_setpwd_fail("设置手机密码请求失败，请稍后重试"),
        has_bind_mobile("您已绑定手机"),
        mobile_pwd("手机密码"),
        bind_mobile("绑定手机"),
        user_login_error("用户登录失败，请重新登录"),
        user_cancel_loading("用户取消了操作"),
        input_mobile_pwd("请输入手机密码"),
        repeat_mobile_pwd("请再次输入手机密码"),
        mobile_pwd_differ("两次输入的密码不一致"),
        input_mobile("请输入手机号"),
        mobile_invalid("请输入正确的手机号"),
        get_sms_code("获取验证码"),
        input_sms_code("请输入短信验证码"),
        confirm("确定");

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
