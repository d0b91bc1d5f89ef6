package com.c3733.sdk.params;

/** One payment: the product, its price, and the role and server that buy it. */
public class PayParams {

    public final String productId;
    public final double price;
    public final String productName;
    public final String productDesc;
    public final String roleId;
    public final String serverId;

    public PayParams(String productId, double price, String productName, String productDesc,
            String roleId, String serverId) {
        this.productId = productId;
        this.price = price;
        this.productName = productName;
        this.productDesc = productDesc;
        this.roleId = roleId;
        this.serverId = serverId;
    }
}
