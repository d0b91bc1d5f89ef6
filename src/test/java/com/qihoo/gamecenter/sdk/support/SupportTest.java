/*
 * Exercises the quit screen (2050), the system message screen (2059), the share panel (2069),
 * ShareLogic directly, and two image-grid adapters. Screens open through Screens.open with a
 * Screens.Answers. ShareLogic methods report ShareResults to a callback that adds them to a list,
 * polled with Screens.await. The share test registers an SMS handler and WeChat metadata in the
 * shadow PackageManager so those paths find what they look for. The grid test checks that no cell
 * on screen shows a recycled bitmap after scrolling and preloading, with a bitmap cache smaller
 * than the rows it serves.
 */
package com.qihoo.gamecenter.sdk.support;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter.AbsImageAdapter;
import com.qihoo.gamecenter.sdk.support.share3rd.sharing.ShareLogic;
import com.qihoo.gamecenter.sdk.support.share3rd.sharing.ShareResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quit screen (2050), system messages (2059) and share (2069, ShareLogic) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Account used for signIn where a full login with score and share rights is needed.
     */
    private static final String PLAYER = "player360";

    /**
     * Started once per class; share info, messages, Weibo replies and logins go to it.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void reset() {
        // A screen of the same code left open by another test would refuse the next launch.
        Screens.resetState();
    }

    @Test
    public void quitScreenAnswersContinueExitAndClose() throws Exception {
        Activity host = Screens.host();
        // Each case gives the label to click (null means the back key), then the expected "which"
        // and "label" in the answer. The X button and back both give which 0 and the same label.
        String[][] cases = {{"继续游戏", "0", "继续游戏"}, {"退出游戏", "1", "退出游戏"},
                {"X", "0", "返回键/X关闭"}, {null, "0", "返回键/X关闭"}};
        for (String[] c : cases) {
            Screens.Answers answers = new Screens.Answers();
            ContainerActivity quit = Screens.open(host, new Intent().putExtra("function_code", 2050), answers).get();
            if (c[0] == null) {
                quit.onBackPressed();
            } else {
                Screens.click(quit, c[0]);
            }
            // One answer per case, whichever way the screen was closed.
            assertEquals(1, answers.list.size());
            JSONObject answer = new JSONObject(answers.last());
            // "which" and "label" are compared as one string, so a failure shows both.
            assertEquals(c[1] + " " + c[2], answer.getInt("which") + " " + answer.getString("label"));
            assertTrue(quit.isFinishing());
        }
    }

    @Test
    public void systemMessagesNeedLoginThenListAndBroadcast() throws Exception {
        Activity host = Screens.host();
        Screens.Answers answers = new Screens.Answers();
        // Even with is_in_sdk_call, this screen still needs a login: it shows a toast, finishes,
        // and gives no answer.
        Intent fromFloat = new Intent().putExtra("function_code", 2059).putExtra("is_in_sdk_call", true);
        ContainerActivity screen = Screens.open(host, fromFloat, answers).get();
        assertEquals("请登录后使用此功能", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertTrue(answers.list.isEmpty());

        Screens.signIn(host, PLAYER, "game2024");
        ActivityController<ContainerActivity> c = Screens.open(host,
                new Intent().putExtra("function_code", 2059).putExtra("sysmsg_list_expand_msg", "m1002"), answers);
        // Reports window focus to the screen, as a device does once it is shown.
        c.windowFocusChanged(true);
        ContainerActivity messages = c.get();
        Screens.await(() -> Screens.find(messages, "欢迎加入  2024-05-01 10:00") != null);
        assertEquals(View.VISIBLE, Screens.find(messages, "服务器将于本周三凌晨2点至4点维护，期间无法登录。").getVisibility());
        assertEquals(View.GONE, Screens.find(messages, "欢迎来到TerransForce，祝您游戏愉快！").getVisibility());
        List<Intent> sent = new ArrayList<Intent>();
        // Exactly one broadcast with this action is sent, carrying the host's package name.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("action_no_new_system_message".equals(i.getAction())) {
                sent.add(i);
            }
        }
        assertEquals(1, sent.size());
        assertEquals(host.getPackageName(), sent.get(0).getStringExtra("packagename"));
        Screens.click(messages, "关闭");
        assertTrue(messages.isFinishing());
    }

    @Test
    public void sharePanelSharesByWeiboSmsClipboardAndWeChat() throws Exception {
        Activity host = Screens.host();
        Screens.signIn(host, PLAYER, "game2024");
        PackageManager pm = host.getPackageManager();
        ResolveInfo sms = new ResolveInfo();
        sms.activityInfo = new ActivityInfo();
        sms.activityInfo.packageName = "com.android.mms";
        sms.activityInfo.name = "com.android.mms.Compose";
        // Registers an activity for ACTION_SENDTO on "smsto:", so the SMS option finds a handler
        // and starts it.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), sms);

        // The share text and URL come from the slot, fetched from the server, not from extras.
        Intent bySlot = new Intent().putExtra("share_slot", "sdklocalslot:1:7");
        assertEquals("{\"code\":1,\"msg\":\"\",\"detail\":\"\"}", share(host, bySlot, "新浪微博"));
        assertEquals("{\"code\":2,\"msg\":\"\",\"detail\":\"\"}", share(host, bySlot, "短信"));
        // lastScreen is the panel share() just closed, so this reads the activity it started for
        // the SMS share.
        assertEquals("邀请你来战我在TerransForce里等你，快来挑战我的分数！ https://game.sdk.example/invite",
                shadowOf(lastScreen).getNextStartedActivity().getStringExtra("sms_body"));

        Intent given = new Intent().putExtra("share_url", "https://u.example/x").putExtra("share_title", "标题")
                .putExtra("share_desc", "描述");
        assertEquals("{\"code\":2,\"msg\":\"\",\"detail\":\"\"}", share(host, given, "复制链接"));
        // The clipboard gets title, description and URL joined with no separators.
        assertEquals("标题描述https://u.example/x", clipText(host));
        assertEquals("{\"code\":-1,\"msg\":\"user canceled\",\"detail\":\"\"}", share(host, given, "取消"));

        // The host is set up for WeChat (app id, entry activity), but WeChat is not installed.
        String pkg = host.getPackageName();
        Bundle meta = new Bundle();
        meta.putString("weixin_app_id", "wx0123456789");
        // Puts the app id into the host's application metadata and registers an entry activity, so
        // only the missing WeChat app can stop the share.
        shadowOf(pm).getInternalMutablePackageInfo(pkg).applicationInfo.metaData = meta;
        ActivityInfo entry = new ActivityInfo();
        entry.packageName = pkg;
        entry.name = pkg + ".wxapi.WXEntryActivity";
        shadowOf(pm).addOrUpdateActivity(entry);
        String reason = "未检测到微信客户端，请安装后重试~";
        assertEquals("{\"code\":-1,\"msg\":\"" + reason + "\",\"detail\":\"" + reason + "\"}",
                share(host, given, "微信好友"));
    }

    @Test
    public void weiboStatusesMapToShareResults() throws Exception {
        Activity host = Screens.host();
        ShareLogic logic = new ShareLogic();
        // share params are held in logic before any login. The later calls reuse the same
        // instance, and the second startShare replaces the image path.
        logic.startShare(host, "https://u.example/x", "标题", "描述", null, null, null, null);
        Screens.signIn(host, "tester", "test1234");
        // The tester account gets the binding-failure result.
        assertResult(-1, "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号", weibo(logic, host));

        Screens.signIn(host, PLAYER, "game2024");
        File big = new File(host.getCacheDir(), "big.png");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // Makes a sparse file of 5 * 1024 * 1024 + 1 = 5,242,881 bytes, one byte over 5 MiB,
            // which triggers the too-big result.
            file.setLength(5 * 1024 * 1024 + 1);
        }
        logic.startShare(host, "https://u.example/x", "标题", "描述", big.getPath(), null, null, null);
        assertResult(-1, "分享的图片太大，建议不要超过5M", weibo(logic, host));

        // Changing only the T value after signIn gives the "not logged in" result.
        AccountInfo.setT("expired");
        assertResult(-1, "未登录", weibo(logic, host));
    }

    @Test
    public void shareInfoFailureAndDefaults() {
        Activity host = Screens.host();
        ShareLogic logic = new ShareLogic();
        // Slot 9 has no share info. Both methods still return true and answer later, with slightly
        // different messages: the clipboard one ends in "!".
        logic.startShare(host, null, null, null, null, null, "sdklocalslot:9:1", null);
        List<ShareResult> results = new ArrayList<ShareResult>();
        assertTrue(logic.shareBySms(host, results::add));
        Screens.await(() -> results.size() == 1);
        assertResult(-1, "get info failed", results.get(0));
        assertTrue(logic.shareByClipboard(host, results::add));
        Screens.await(() -> results.size() == 2);
        assertResult(-1, "get info failed!", results.get(1));

        // Slot 2 has no title or text: the app's defaults fill them.
        logic = new ShareLogic();
        logic.startShare(host, null, null, null, null, null, "sdklocalslot:2:7", null);
        assertTrue(logic.shareByClipboard(host, results::add));
        Screens.await(() -> results.size() == 3);
        assertEquals(2, results.get(2).code);
        String label = host.getApplicationInfo().loadLabel(host.getPackageManager()).toString();
        // With the default title and text, the clipboard gets the app label, a line naming the
        // app, then the slot's URL.
        assertEquals(label + "我正在玩《" + label + "》，快来一起玩吧！https://game.sdk.example/rank", clipText(host));
        // Examples: "sdklocalslot:2:7" gives "7", while "sdklocalslot:2" comes back whole;
        // parseSlotId gives "2" for it and "0" for an empty string.
        assertEquals("7", logic.parseSlot("sdklocalslot:2:7"));
        assertEquals("sdklocalslot:2", logic.parseSlot("sdklocalslot:2"));
        assertEquals("2", logic.parseSlotId("sdklocalslot:2"));
        assertEquals("0", logic.parseSlotId(""));
    }

    @Test
    public void imageGridsKeepTheirItemsAndShowNoRecycledBitmap() {
        // 4 columns, 3 rows on screen, 12 cached cells; the same list set twice keeps its items.
        Activity host = Screens.host();
        List<Object> items = new ArrayList<Object>();
        // 40 items at 4 columns make 10 rows.
        for (int i = 0; i < 40; i++) {
            items.add(i);
        }
        ListView list = new ListView(host);
        com.qihoo.gamecenter.sdk.support.component.image.AbsImageAdapter cells =
                new com.qihoo.gamecenter.sdk.support.component.image.AbsImageAdapter(host, list, 12) {
            @Override
            public View newView(Context c, int row) {
                return gridRow(c);
            }

            @Override
            public void bindEmptyItem(int row, View view, int col) {
                cell(view, col).setImageBitmap(null);
            }

            @Override
            public void bindItem(int row, View view, int col, Bitmap bitmap, Object item) {
                cell(view, col).setImageBitmap(bitmap);
            }

            @Override
            public String getCacheDirName() {
                return "";
            }

            @Override
            public int getColumnCount() {
                return 4;
            }

            @Override
            protected Bitmap loadBitmap(View view, int position, int col, Object item) {
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        };
        cells.setItems(items);
        cells.setItems(items);
        // Setting the same list twice leaves 10 rows, neither doubled nor emptied.
        assertEquals(10, cells.getCount());
        // Half a row down a 4th row shows; its cells take the slots of row 0, which is still on screen.
        show(host, list, cells);
        list.scrollListBy(50);
        // 300 px at 100 px per row shows rows 0 to 2; scrolling 50 px brings part of row 3 in, so
        // there are 4 children.
        assertEquals(4, list.getChildCount());
        assertEquals(0, recycledCells(list));

        // The friend-list twin caches 16 cells; an idle list preloads rows around the screen.
        ListView rows = new ListView(host);
        AbsImageAdapter friends = new AbsImageAdapter(host, rows, 16) {
            @Override
            public View createItemView(Context c, int row) {
                return gridRow(c);
            }

            @Override
            public void bindItemView(int row, View view, int column) {
                cell(view, column).setImageBitmap(null);
            }

            @Override
            public void bindItemWithBitmap(int row, View view, int column, Bitmap bitmap, Object data) {
                cell(view, column).setImageBitmap(bitmap);
            }

            @Override
            public int getColumnCount() {
                return 4;
            }

            @Override
            public String getLoadUrl() {
                return "";
            }

            @Override
            protected Bitmap loadItemBitmap(View view, int position, int column, Object data) {
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        };
        friends.setData(items);
        friends.setData(friends.getItems());
        assertEquals(10, friends.getCount());
        show(host, rows, friends);
        // Async loads now run on the calling thread, so preloading and binds complete before the
        // checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Preloaded rows 4 to 6 take the slots of rows 0 to 2 on screen; rows 7 to 9 push rows 3 to 5
        // out of the cache before their queued binds run, and row 3 scrolls in.
        friends.preloadAround(rows);
        assertEquals(0, recycledCells(rows));
        rows.scrollListBy(50);
        ShadowLooper.idleMainLooper();
        // Idling the looper first runs the binds queued by the scroll.
        assertEquals(0, recycledCells(rows));
        friends.release(true);
    }

    /** A grid row: four 100 px cells. */
    private static View gridRow(Context c) {
        LinearLayout row = new LinearLayout(c);
        for (int i = 0; i < 4; i++) {
            // Each cell is 100 x 100 px, so three rows fill the 300 px list.
            row.addView(new ImageView(c), 100, 100);
        }
        return row;
    }

    private static ImageView cell(View row, int column) {
        // The column number is the child index in the row.
        return (ImageView) ((ViewGroup) row).getChildAt(column);
    }

    /** Shows list, 300 px high, with adapter and lays it out. */
    private static void show(Activity host, ListView list, BaseAdapter adapter) {
        // The list is 300 px high; idling lets layout run, so rows exist before the caller counts
        // them.
        host.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        list.setAdapter(adapter);
        ShadowLooper.idleMainLooper();
    }

    /** Cells on screen that show a recycled bitmap (drawing them fails on a device). */
    private static int recycledCells(ListView list) {
        int recycled = 0;
        for (int r = 0; r < list.getChildCount(); r++) {
            for (int c = 0; c < 4; c++) {
                // A cell bound empty holds a BitmapDrawable with a null bitmap, which is not
                // counted.
                Bitmap bitmap = ((BitmapDrawable) cell(list.getChildAt(r), c).getDrawable()).getBitmap();
                recycled += bitmap != null && bitmap.isRecycled() ? 1 : 0;
            }
        }
        return recycled;
    }

    /**
     * Set by share(), so a caller can inspect the panel after it closes, such as the activity it
     * started.
     */
    private static ContainerActivity lastScreen;

    /** Opens the share panel with extras, taps label and returns the one answer. */
    private static String share(Activity host, Intent extras, String label) {
        Screens.Answers answers = new Screens.Answers();
        lastScreen = Screens.open(host, extras.putExtra("function_code", 2069), answers).get();
        Screens.click(lastScreen, label);
        Screens.await(() -> answers.last() != null);
        assertTrue(lastScreen.isFinishing());
        assertEquals(1, answers.list.size());
        return answers.last();
    }

    private static ShareResult weibo(ShareLogic logic, Context context) {
        List<ShareResult> results = new ArrayList<ShareResult>();
        // Fails unless the share was started; the result arrives later on the callback.
        assertTrue(logic.shareToSinaWeibo(context, results::add));
        Screens.await(() -> !results.isEmpty());
        return results.get(0);
    }

    private static void assertResult(int code, String msg, ShareResult result) {
        // Code and message are compared as one string, so a failure shows both.
        assertEquals(code + " " + msg, result.code + " " + result.msg);
    }

    private static String clipText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item in the primary clip.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
