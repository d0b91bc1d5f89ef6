package com.zaltevel.model;

/** The result code and message of a payment. */
public class HTPayResult {
    public String code;
    public String message;
}
