package com.c3733.sdk.params;

/**
 * One payment: the product, its price, and the role and server that buy it. The core reads none of
 * them (it completes no payment), so none is kept.
 */
public class PayParams {

    public PayParams(String productId, double price, String productName, String productDesc,
            String roleId, String serverId) {
    }
}
