/*
 * List adapter for ranking rows built in code, with one column per row and each row's child views
 * kept in a ViewHolder stored as the row's tag. bindItemView clears a row, and bindItemWithBitmap
 * fills it from a RankUser and its avatar bitmap. When that bitmap is null, the avatar falls back
 * to the default from the ListSupport.State, so setListState must come first in that case. The
 * selection is a qid string compared on every bind, so changing it shows only after the rows are
 * bound again.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ListSupport;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.RankUser;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter.AbsImageAdapter;

import java.io.File;

/**
 * Rows of a ranking: place, avatar, nick and score; the selected user's row is highlighted.
 * Avatars are cached in the app's cache folder.
 */
public class FriendRankAdapter extends AbsImageAdapter {

    /**
     * The public user field lets callers read which RankUser a row shows. It is null after
     * bindItemView until bindItemWithBitmap fills it.
     */
    public static class ViewHolder {
        public RankUser user;
        TextView rank;
        ImageView avatar;
        TextView nick;
        TextView score;
    }

    private ListSupport.State listState;
    private String selectedId;

    public FriendRankAdapter(Activity activity, ListView listView, int cacheSize, Intent intent) {
        super(activity, listView, cacheSize);
    }

    public void setListState(ListSupport.State state) {
        listState = state;
    }

    public ViewHolder getViewHolder(View row) {
        return (ViewHolder) row.getTag();
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(String id) {
        selectedId = id;
    }

    /** Drops all rows and the selection. */
    public void reset(boolean clearItems) {
        // clearItems goes straight to clearAll. The selection is dropped in every case, and the
        // list is told to redraw.
        clearAll(clearItems);
        selectedId = null;
        notifyDataSetChanged();
    }

    @Override
    public View createItemView(Context context, int row) {
        LinearLayout line = new LinearLayout(context);
        line.setGravity(Gravity.CENTER_VERTICAL);
        // Rows are at least 56dp tall, with a fixed 48dp rank column and a 40dp square avatar.
        line.setMinimumHeight(CursorUtils.dipToPx(context, 56));
        ViewHolder holder = new ViewHolder();
        holder.rank = addText(line, new LinearLayout.LayoutParams(CursorUtils.dipToPx(context, 48),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        holder.rank.setGravity(Gravity.CENTER);
        holder.avatar = new ImageView(context);
        int size = CursorUtils.dipToPx(context, 40);
        line.addView(holder.avatar, new LinearLayout.LayoutParams(size, size));
        // Zero width with weight 1 lets the nick take the space left between the avatar and the
        // score.
        holder.nick = addText(line, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        holder.nick.setPadding(CursorUtils.dipToPx(context, 10), 0, 0, 0);
        holder.score = addText(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        holder.score.setTextColor(Color.parseColor("#ff7e00"));
        holder.score.setPadding(0, 0, CursorUtils.dipToPx(context, 16), 0);
        // The holder is kept in the tag so getViewHolder can cast it back. A row not built here
        // would fail that cast.
        line.setTag(holder);
        return line;
    }

    private static TextView addText(LinearLayout line, LinearLayout.LayoutParams params) {
        TextView text = new TextView(line.getContext());
        text.setTextColor(Color.parseColor("#666666"));
        text.setSingleLine(true);
        line.addView(text, params);
        return text;
    }

    @Override
    public void bindItemView(int row, View view, int column) {
        ViewHolder holder = getViewHolder(view);
        // Clearing user as well keeps a reused row from reporting the previous row's user.
        holder.user = null;
        holder.rank.setText("");
        holder.nick.setText("");
        holder.score.setText("");
        holder.avatar.setImageDrawable(null);
    }

    @Override
    public void bindItemWithBitmap(int row, View view, int column, Bitmap bitmap, Object data) {
        ViewHolder holder = getViewHolder(view);
        RankUser user = (RankUser) data;
        holder.user = user;
        // rankNo is printed as is, so a user with rankNo 3 shows 3. Rows straight from
        // RankResultParser carry 0.
        holder.rank.setText(String.valueOf(user.rankNo));
        holder.nick.setText(user.nick);
        holder.score.setText(user.score);
        // A null bitmap falls back to the shared default avatar, decoded with the base class's
        // activity. This needs setListState to have been called.
        holder.avatar.setImageBitmap(bitmap != null ? bitmap : listState.getDefaultAvatar(activity));
        // A null qid never matches, and a null selectedId matches nothing because equals(null) is
        // false.
        boolean selected = user.qid != null && user.qid.equals(selectedId);
        // The background is set in both cases, so a reused row does not keep an old highlight.
        view.setBackgroundColor(selected ? Color.parseColor("#fff1e0") : Color.TRANSPARENT);
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    /** Runs inside the constructor: uses only the base class's activity. */
    @Override
    public String getLoadUrl() {
        File dir = new File(activity.getCacheDir(), "rank_avatars");
        dir.mkdirs();
        // The trailing slash lets a file name be appended straight onto the returned path.
        return dir.getPath() + "/";
    }
}
