package com.zaltevel.model;

/** The channel settings the game is packed with. */
public class HTSDKInfo {
    public String extendKey;
}
