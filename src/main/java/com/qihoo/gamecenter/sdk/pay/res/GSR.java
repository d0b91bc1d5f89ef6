package com.qihoo.gamecenter.sdk.pay.res;

/**
 * The pay screens' drawable ids (0x40000000 | n); 0x4000000F is the default bank icon. Bank icons
 * are named bank_icon_<bank code>.
 */
public class GSR {
    public static final int bank_icon_default = 0x4000000F;
    public static final int bank_icon_icbc = 0x40000010;
    public static final int bank_icon_cmb = 0x40000011;
    public static final int bank_icon_ccb = 0x40000012;
}
