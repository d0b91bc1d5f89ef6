package com.zaltevel.model;

/** One purchase as the game describes it. */
public class HTPayInfo {
    public float price;
    public int count;
    public int fixedMoney;
    public int rate;
    public String unitName;
    public String name;
    public String description;
    public String productId;
    public String callbackUrl;
    public String cpExtendInfo;
    /** JSON text of the game's own fields. */
    public String custom;
}
