package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.jhgroup.jhhdTest.R;

/**
 * Turns the rank screen's drawable ids (0x4000xxxx) into the app's pictures; 0 means none.
 */
public class DrawableLoader {

    /** The "not logged in" icon. */
    static final int NOT_LOGGED_IN = 0x40000003;

    static Drawable get(TextView view, int id) {
        if (id == NOT_LOGGED_IN) {
            return view.getContext().getResources().getDrawable(R.drawable.rank_login, null);
        }
        return null;
    }

    public static void setCompoundDrawables(TextView view, int left, int top, int right, int bottom) {
        view.setCompoundDrawablesWithIntrinsicBounds(get(view, left), get(view, top), get(view, right),
                get(view, bottom));
    }
}
