package com.zentero.framework.login;

/** A user's web session for the user centre: the Q/T cookies, the user id and the login token rd. */
public class LoginInfo {

    public String tCookie;
    public String qCookie;
    public String qid;
    public String rd;
}
