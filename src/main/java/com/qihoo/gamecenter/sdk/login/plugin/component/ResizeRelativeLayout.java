package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.util.BackgroundUtil;
import com.qihoo.gamecenter.sdk.common.util.BitmapUtil;

/**
 * The login screen's root; it shows the game's background picture when one was given. The
 * window resizes it when the soft keyboard opens.
 */
public class ResizeRelativeLayout extends RelativeLayout {

    public ResizeRelativeLayout(Context context) {
        super(context);
        Bitmap picture = BitmapUtil.decodeFile(BackgroundUtil.getBackgroundPicture(), false);
        if (picture != null) {
            setBackground(new BitmapDrawable(context.getResources(), picture));
        }
    }
}
