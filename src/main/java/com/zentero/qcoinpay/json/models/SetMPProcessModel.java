package com.zentero.qcoinpay.json.models;

import java.io.Serializable;

/**
 * One set-phone-password flow, handed from page to page: whom to tell the result (caller), the
 * flow's start tag, and whether an order follows ("Y"). Whether it resets the password is not kept:
 * no page of this module reads it.
 */
public class SetMPProcessModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String caller;
    public final int startTag;
    public final String ifCreateOrder;

    public SetMPProcessModel(String ifReset, String caller, int startTag, String ifCreateOrder) {
        this.caller = caller;
        this.startTag = startTag;
        this.ifCreateOrder = ifCreateOrder;
    }

    public boolean isCreateOrder() {
        return "Y".equals(ifCreateOrder);
    }
}
