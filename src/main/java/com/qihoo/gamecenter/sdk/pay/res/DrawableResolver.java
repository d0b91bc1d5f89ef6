/*
 * Resolves pay-screen drawable ids to the app's resources by a linear scan of a pair table. from
 * wraps a context, and get returns the matching drawable, or null for an id with no row.
 */
package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jhgroup.jhhdTest.R;

/**
 * Resolves the pay screens' drawable ids (GSR) to the app's drawables; an unknown id gives null.
 */
public class DrawableResolver {

    /**
     * Each row is {pay id, app drawable id}. The first matching row wins, so a repeated pay id
     * would always use its earlier row.
     */
    private static final int[][] TABLE = {
            { GSR.bank_icon_default, R.drawable.pay_bank_default },
            { GSR.bank_icon_icbc, R.drawable.pay_bank_icbc },
            { GSR.bank_icon_cmb, R.drawable.pay_bank_cmb },
            { GSR.bank_icon_ccb, R.drawable.pay_bank_ccb },
    };

    private final Context context;

    private DrawableResolver(Context context) {
        this.context = context;
    }

    public static DrawableResolver from(Context context) {
        return new DrawableResolver(context);
    }

    public Drawable get(int id) {
        for (int[] entry : TABLE) {
            if (entry[0] == id) {
                // getDrawable(int, Theme) with a null theme loads the drawable without theme
                // attributes; this overload needs API 21.
                return context.getResources().getDrawable(entry[1], null);
            }
        }
        return null;
    }
}
