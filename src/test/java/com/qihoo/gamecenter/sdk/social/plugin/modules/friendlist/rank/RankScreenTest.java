/*
 * Drives the rank screen (code 527) against StandInServer. Each test opens it with Screens.open,
 * finds the friend and global ListViews, and polls with Screens.await until pages, labels, footers
 * or avatars reach the expected state. Before each test, a default uncaught-exception handler is
 * installed that collects what other threads throw. After the test, the previous handler is
 * restored and the test fails if anything was collected, so errors in background loading fail the
 * test rather than vanishing. The login comes from Screens.signIn, from AccountInfo set directly,
 * or from the login screen 257. The last test calls RankResultParser directly.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.util.HashUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.RankResult;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.RankResultParser;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.RankUser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.StandInServer;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rank screen (527) through Matrix.invokeActivity against the rank stand-in: both tabs, load
 * more to the end, my rank, the countdown, avatars (downloaded or from the cache file), the panels
 * and the close result; the invite screen; a new player on their own friend board; and the reply parser.
 */
@RunWith(RobolectricTestRunner.class)
public class RankScreenTest {

    private Activity host;
    /** What work on other threads threw (on a device: the app crashed). */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
    /**
     * The handler in place before the test; restored in noCrash so the collecting handler never
     * outlives the test.
     */
    private Thread.UncaughtExceptionHandler previous;

    /**
     * Started once per class; every rank page and avatar request goes to it.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void reset() {
        Screens.resetState();
        host = Screens.host();
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the default handler, so a throw on a loader thread is recorded here instead of
        // ending the thread unnoticed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void noCrash() {
        // The handler is restored before the assertion, so a failing assertion still leaves the
        // original in place.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // Compared as a string so a failure message lists the collected throwables.
        assertEquals("[]", crashes.toString());
    }

    /**
     * With inSdkCall true, the screen passes the login gate even without a login.
     */
    private ContainerActivity open(boolean inSdkCall, Screens.Answers answers) {
        Intent intent = new Intent().putExtra("function_code", 527).putExtra("is_in_sdk_call", inSdkCall);
        return Screens.open(host, intent, answers).get();
    }

    private static FriendRankAdapter adapter(ListView list) {
        // The list has a footer, so its adapter is a HeaderViewListAdapter; this unwraps it to the
        // FriendRankAdapter that holds the rows.
        return (FriendRankAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the footer, or scrolls to the end and rests, then waits for the page (and the end of the list). */
    private static void loadMore(ListView list, boolean scroll, int expected) {
        if (scroll) {
            // Selects the last row and lays it out, then tells the scroll listener the list came
            // to rest, as a real fling would end.
            list.setSelection(adapter(list).getCount() - 1);
            ShadowLooper.idleMainLooper();
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } else {
            // The footer id is derived from the list id: 10000016 / 10000 * 10000 + 34 = 10000034
            // for the friend list, and 20000034 for the global one. The looper then advances 500
            // ms to run delayed work after the tap.
            list.findViewById(list.getId() / 10000 * 10000 + 34).performClick();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        // Waits for the row count. When expected is not a multiple of 20 (a short page), it also
        // waits for the footer to go. For example, 25 gives 25 % 20 = 5, so the footer must be
        // gone; 40 does not require that.
        Screens.await(() -> adapter(list).getCount() == expected && (expected % 20 == 0 || list.getFooterViewsCount() == 0));
    }

    @Test
    public void rankScreen() throws Exception {
        Screens.signIn(host, "player360", "game2024");
        // The avatars of odd ids wait in the cache folder as 7 px pictures; the others are downloaded (40 px).
        File dir = new File(host.getCacheDir(), "rank_avatars");
        dir.mkdirs();
        // Covers ids 100001 to 100045. Every file is deleted first so nothing from an earlier run
        // counts. Odd ids then get a 7 x 7 PNG under the hash of their avatar URL, and even ids
        // are left to download.
        for (int id = 100001; id <= 100045; id++) {
            File file = new File(dir, HashUtil.hash("http://img.ranking.example/rank/avatar/" + id + ".png"));
            file.delete();
            if (id % 2 == 1) {
                ImageIO.write(new BufferedImage(7, 7, BufferedImage.TYPE_INT_RGB), "png", file);
            }
        }
        Screens.Answers answers = new Screens.Answers();
        ContainerActivity screen = open(false, answers);
        ListView friends = screen.findViewById(10000016);
        ListView global = screen.findViewById(20000016);
        // Both tabs load their first page of 20 at once, before either tab is selected.
        Screens.await(() -> adapter(friends).getCount() == 20 && adapter(global).getCount() == 20);

        RankUser top = (RankUser) adapter(friends).getItems().get(0);
        assertEquals("1 100013 星辰 8943", top.rankNo + " " + top.qid + " " + top.nick + " " + top.score);
        assertTrue(text(screen, 10000075), text(screen, 10000075).matches("好友排行数据将在 \\d+天\\d+小时\\d+分钟 后重置"));
        // The stand-in's zero-based self rank 15 shows as No.16, in the band up to 20.
        assertEquals("您的排名：No.16 距离绝世高手，只差一步啦～", text(screen, 20000062));

        // Passes once more than one visible row has its avatar. A row counts when its bitmap width
        // matches its source (7 px for an odd qid from the cache, 40 px downloaded) and the cache
        // file for its key exists, which shows downloads are also saved. Children without a
        // ViewHolder tag, such as the footer, are skipped.
        Screens.await(() -> {
            int rows = 0;
            for (int i = 0; i < friends.getChildCount(); i++) {
                Object tag = friends.getChildAt(i).getTag();
                if (tag instanceof FriendRankAdapter.ViewHolder) {
                    FriendRankAdapter.ViewHolder row = (FriendRankAdapter.ViewHolder) tag;
                    int width = ((BitmapDrawable) row.avatar.getDrawable()).getBitmap().getWidth();
                    boolean cached = Integer.parseInt(row.user.qid) % 2 == 1;
                    if (width != (cached ? 7 : 40) || !new File(dir, HashUtil.hash(row.user.key)).exists()) {
                        return false;
                    }
                    rows++;
                }
            }
            return rows > 1;
        });

        // 25 friends: the second page is short and ends the list (the footer goes).
        loadMore(friends, false, 25);
        assertEquals(25, ((RankUser) adapter(friends).getItems().get(24)).rankNo);
        assertEquals(0, friends.getFooterViewsCount());

        ((View) Screens.find(screen, "全球排行").getParent()).performClick();
        assertEquals(View.VISIBLE, ((View) global.getParent().getParent().getParent()).getVisibility());
        // Two scroll loads: the first gives a full page (40 rows) and keeps the footer; the second
        // gives a short page (43 rows), which ends the list.
        loadMore(global, true, 40);
        loadMore(global, true, 43);
        assertEquals(0, global.getFooterViewsCount());
        assertEquals(43, ((RankUser) adapter(global).getItems().get(42)).rankNo);

        Screens.click(screen, "关闭");
        assertTrue(screen.isFinishing());
        // The close answer carries invite_count, 0 here since no one was invited.
        assertEquals("[{\"errno\":0,\"errmsg\":\"finish\",\"invite_count\":0}]", answers.list.toString());
    }

    @Test
    public void restartLoadsToTheEndAgain() throws Exception {
        Screens.signIn(host, "player360", "game2024");
        ActivityController<ContainerActivity> screen = Screens.open(host,
                new Intent().putExtra("function_code", 527), new Screens.Answers());
        ContainerActivity activity = screen.get();
        ListView friends = activity.findViewById(10000016);
        ListView global = activity.findViewById(20000016);
        FriendRankControl control = ReflectionHelpers.getField(activity, "control");
        for (int run = 0; run < 2; run++) {
            // After a restart (back from another screen) both tabs have their footers and load to the end again.
            Screens.await(() -> adapter(friends).getCount() == 20 && adapter(global).getCount() == 20);
            // One footer per list, so both tabs can load more again.
            assertEquals(2, friends.getFooterViewsCount() + global.getFooterViewsCount());
            ((View) Screens.find(activity, "好友排行").getParent()).performClick();
            loadMore(friends, true, 25);
            ((View) Screens.find(activity, "全球排行").getParent()).performClick();
            loadMore(global, true, 40);
            loadMore(global, true, 43);
            // Every page counts towards the global tab's 100-row cap.
            assertEquals(43, control.globalLoadedCount);
            // Walks the controller through the lifecycle a screen goes through when the user
            // returns to it from another.
            screen.pause().stop().restart().start().resume();
        }
    }

    /**
     * Three panels in one test. With no login, the screen opens through the in-SDK flag and shows
     * the not-logged-in panel. With an unknown token, the server's error shows the expired-login
     * panel. With an account that scores 0, the list holds four rows in one short page, and the
     * rank line says the player is not ranked.
     */
    @Test
    public void panelsAndRanks() throws Exception {
        // Not logged in (a call from inside the SDK passes the gate): the panel, no request.
        ContainerActivity notSignedIn = open(true, new Screens.Answers());
        assertEquals(View.VISIBLE, notSignedIn.findViewById(10000019).getVisibility());
        assertEquals("您还没有登录，不能邀请好友", text(notSignedIn, 10000020));
        notSignedIn.onBackPressed();

        // A token the server does not know: errno 4001 shows the expired-login panel.
        AccountInfo.setQid(host, "100001");
        AccountInfo.setQt("qt");
        AccountInfo.setAccessToken("expired");
        ContainerActivity expired = open(false, new Screens.Answers());
        Screens.await(() -> "您的登录已经过期，请重新登录游戏。".equals(text(expired, 10000020)));
        assertEquals(View.VISIBLE, expired.findViewById(10000019).getVisibility());
        expired.onBackPressed();

        // tester scores 0: not ranked; three friends and the user make one short page, the end.
        Screens.signIn(host, "tester", "test1234");
        ContainerActivity unranked = open(false, new Screens.Answers());
        ListView friends = unranked.findViewById(10000016);
        // Waits for both the end of the list and a filled rank line before reading either.
        Screens.await(() -> friends.getFooterViewsCount() == 0 && !text(unranked, 20000062).isEmpty());
        assertEquals(4, adapter(friends).getCount());
        assertEquals("您尚未上榜，继续努力吧～", text(unranked, 20000062));
        unranked.onBackPressed();
    }

    @Test
    public void inviteOpensTheInviteScreen() throws Exception {
        Screens.signIn(host, "tester", "test1234");
        ContainerActivity screen = open(false, new Screens.Answers());
        // The invite button starts another ContainerActivity; Screens.started returns that intent,
        // and the test builds the screen from it and closes it.
        screen.findViewById(10000072).performClick();
        Intent started = Screens.started(screen);
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        ContainerActivity invite = Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
        Screens.click(invite, "关闭");
        assertTrue(invite.isFinishing());
    }

    @Test
    public void newPlayerIsOnTheirOwnFriendBoard() {
        // Signs in through the login screen itself (two taps on the same button) rather than
        // setting state, so the account is one the server has just made.
        ContainerActivity login = Screens.open(host, new Intent().putExtra("function_code", 257), new Screens.Answers()).get();
        Screens.click(login, "一键登录");
        Screens.click(login, "一键登录");
        Screens.await(login::isFinishing);
        ListView friends = open(false, new Screens.Answers()).findViewById(10000016);
        Screens.await(() -> adapter(friends).getCount() == 1);
        // A new player with no friends still gets one row on the friend board, and it is their own
        // qid.
        assertEquals(AccountInfo.getQid(), ((RankUser) adapter(friends).getItems().get(0)).qid);
    }

    @Test
    public void parser() {
        // A reply whose "data" array has two entries gives count 2. The first user takes id, nick
        // and score, and its key holds the avatar URL. The second entry, with only an id, is
        // accepted too.
        RankResult page = RankResultParser.parse(host, "{\"data\":{\"all\":[{}],\"data\":[{\"id\":\"7\",\"nick\":\"n\","
                + "\"score\":\"9\",\"avatar\":\"http://a/7.png\"},{\"id\":\"8\"}]}}");
        RankUser user = (RankUser) page.list.get(0);
        assertEquals("2 7 n 9 http://a/7.png", page.count + " " + user.qid + " " + user.nick + " " + user.score + " " + user.key);
        // An empty "all" array, or text that is not JSON, makes parse return null.
        assertNull(RankResultParser.parse(host, "{\"data\":{\"all\":[]}}"));
        assertNull(RankResultParser.parse(host, "not json"));
    }
}
