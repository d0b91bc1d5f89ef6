package com.qihoo.gamecenter.sdk.suspend;

/**
 * Maps a phone brand to the key of its system's float-permission guide ("" when unknown).
 */
public class BrandKeys {

    private static final String[][] KEYS = {{"xiaomi", "miui"}, {"redmi", "miui"}, {"huawei", "emui"},
            {"honor", "emui"}, {"meizu", "flyme"}, {"oppo", "coloros"}, {"vivo", "funtouch"}};

    public static String lookup(String brand) {
        for (String[] key : KEYS) {
            if (key[0].equalsIgnoreCase(brand)) {
                return key[1];
            }
        }
        return "";
    }
}
