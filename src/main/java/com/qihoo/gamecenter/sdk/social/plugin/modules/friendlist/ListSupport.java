package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jhgroup.jhhdTest.R;
import com.qihoo.gamecenter.sdk.common.util.BitmapUtil;

/**
 * What the rank lists share.
 */
public class ListSupport {

    /** The default avatar, decoded once for both lists and recycled when the screen closes. */
    public static class State {
        private Bitmap defaultAvatar;

        public State() {
        }

        public synchronized Bitmap getDefaultAvatar(Context context) {
            if (defaultAvatar == null) {
                defaultAvatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.rank_avatar);
            }
            return defaultAvatar;
        }

        public synchronized void release() {
            BitmapUtil.recycle(defaultAvatar);
            defaultAvatar = null;
        }
    }
}
