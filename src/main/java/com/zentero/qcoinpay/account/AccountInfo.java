package com.zentero.qcoinpay.account;

/**
 * The account the coin-pay pages act for: its id (QcoinActivity's extra "qihoo_user_id") and the
 * Q/T web cookies of the channel SDK's session; the pages of one flow keep it.
 */
public final class AccountInfo {

    public static String qid;
    public static String qCookie;
    public static String tCookie;

    private AccountInfo() {
    }
}
