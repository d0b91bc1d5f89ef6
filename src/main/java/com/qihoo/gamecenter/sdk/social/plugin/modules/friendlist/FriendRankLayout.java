/*
 * Builds the friend ranking tab's views in code and gives each one a fixed numeric id so the views
 * can be found by id later. The public factories pass the friend tab's ids. The package-level
 * createBar, createListContent and createFooter take their ids as arguments, so another tab can
 * reuse the same shapes with its own ids. createListContent stacks a loading view over a list
 * inside one FrameLayout. createFooter puts a hidden spinner row beside a load-more text inside
 * one clickable footer.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jhgroup.jhhdTest.R;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineLoadingView;

/**
 * The views of the friend ranking tab, with the ids FriendRankControl looks them up by; the global
 * tab builds its views with the same helpers.
 */
public class FriendRankLayout {

    /**
     * Holds only static factories. Each call builds a new view tree, so two calls give two
     * separate trees that carry the same ids.
     */
    public static class Builder {

        /** The reset countdown (TextView 10000075). */
        public static View createCountdownBar(Context context) {
            return createBar(context, 10000075);
        }

        /** The list (10000016) under its loading view (10000021). */
        public static View createListContent(Context context) {
            return createListContent(context, 10000016, new OnlineLoadingView(context), 10000021);
        }

        /** Spinner (10000030) or "load more" (10000033); the whole footer (10000034) is the button. */
        public static View createFooter(Context context) {
            return createFooter(context, 10000030, 10000033, 10000034);
        }

        /** The invite button of the title bar: the word 邀请 on the button image (ImageView 10000072, which takes the taps). */
        public static View createInviteButton(Context context) {
            FrameLayout button = new FrameLayout(context);
            // 8dp, converted to pixels, pads all four sides so the image sits inset within the
            // frame.
            int margin = CursorUtils.dipToPx(context, 8);
            button.setPadding(margin, margin, margin, margin);
            ImageView invite = new ImageView(context);
            invite.setId(10000072);
            invite.setImageResource(R.drawable.rank_invite);
            invite.setScaleType(ImageView.ScaleType.FIT_XY);
            button.addView(invite, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // The word is added after the image, so the FrameLayout draws it on top of the image,
            // centered.
            TextView word = new TextView(context);
            word.setText("邀请");
            word.setTextColor(Color.WHITE);
            word.setGravity(Gravity.CENTER);
            // 12dp of side padding keeps the word away from the image's edges.
            int padding = CursorUtils.dipToPx(context, 12);
            word.setPadding(padding, 0, padding, 0);
            button.addView(word, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            return button;
        }

        static View createBar(Context context, int id) {
            TextView bar = new TextView(context);
            bar.setId(id);
            bar.setGravity(Gravity.CENTER);
            // The background is light gray and the text darker gray. Because the size unit is dip,
            // TextSizes.HINT is read as density-independent pixels.
            bar.setBackgroundColor(Color.parseColor("#e5e5e5"));
            bar.setTextColor(Color.parseColor("#666666"));
            bar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.HINT);
            // These params fill the parent both ways. A parent that adds the bar with params of
            // its own replaces them.
            bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return bar;
        }

        static View createListContent(Context context, int listId, OnlineLoadingView loading, int loadingId) {
            FrameLayout content = new FrameLayout(context);
            content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ListView list = new ListView(context);
            list.setId(listId);
            // A transparent cache color hint stops the list from painting a solid color behind its
            // rows while it scrolls.
            list.setCacheColorHint(Color.TRANSPARENT);
            content.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // Added after the list, the loading view covers the whole list until it is hidden. It
            // has no content of its own until its init is called.
            loading.setId(loadingId);
            content.addView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            return content;
        }

        static View createFooter(Context context, int loadingId, int moreId, int footerId) {
            LinearLayout footer = new LinearLayout(context);
            footer.setId(footerId);
            footer.setGravity(Gravity.CENTER);
            footer.setClickable(true);
            // A 48dp minimum keeps the footer easy to tap even when its text is short.
            footer.setMinimumHeight(CursorUtils.dipToPx(context, 48));
            // The params are ListView's own type because this view sits inside a list as its
            // footer.
            footer.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                    ListView.LayoutParams.WRAP_CONTENT));

            LinearLayout loading = new LinearLayout(context);
            loading.setId(loadingId);
            loading.setGravity(Gravity.CENTER);
            // A small-style spinner, chosen through the style attribute with no AttributeSet.
            ProgressBar spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            loading.addView(spinner);
            TextView loadingText = new TextView(context);
            loadingText.setText("正在加载…");
            loadingText.setTextColor(Color.parseColor("#666666"));
            loading.addView(loadingText);
            // The spinner row starts gone, so a new footer shows only the load-more text. Callers
            // switch between the two by their ids.
            loading.setVisibility(View.GONE);
            footer.addView(loading);

            TextView more = new TextView(context);
            more.setId(moreId);
            more.setText("点击加载更多");
            more.setTextColor(Color.parseColor("#666666"));
            footer.addView(more);
            return footer;
        }
    }
}
