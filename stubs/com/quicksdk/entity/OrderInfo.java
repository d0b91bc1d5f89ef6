/*
 * Stand-in for the QuickSDK channel SDK's OrderInfo: the game's order handed to Payment.pay. The
 * stand-in's payment answers unpaid with the order id alone, so only the id is kept.
 */
package com.quicksdk.entity;

/** The game's order: its id, goods, count and amounts. */
public class OrderInfo {

    private String cpOrderID;

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public void setGoodsName(String goodsName) {
    }

    public void setCount(int count) {
    }

    public void setAmount(double amount) {
    }

    public void setGoodsID(String goodsID) {
    }

    public void setGoodsDesc(String goodsDesc) {
    }

    public void setPrice(double price) {
    }

    public void setExtrasParams(String extrasParams) {
    }
}
