/*
 * Opens the prompt dialog (code 531) three times with dlg_type "ok", "prompt" and none. It
 * collects the dialog's buttons from its view tree to check labels and click them. One Answers
 * gathers every answer across the three opens, so the final list shows the order in which they
 * came. The login state is set directly and cleared after the test.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The prompt dialog (531) through Matrix.invokeActivity: the ok form and the prompt form, each
 * answer "true" or "false" once, then the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptDlgTest {

    /**
     * Both fields live for the single test, so answers.list ends up with one entry per dialog
     * opened.
     */
    private final Activity host = Screens.host();
    private final Screens.Answers answers = new Screens.Answers();
    private ContainerActivity dialog;

    /** Opens the dialog and returns its buttons. */
    private List<Button> open(String type) {
        // The dialog field always holds the latest opened screen, which the test then checks for
        // isFinishing.
        dialog = Screens.open(host, new Intent().putExtra("function_code", 531).putExtra("dlg_type", type), answers).get();
        List<Button> buttons = new ArrayList<Button>();
        collect(dialog.getWindow().getDecorView(), buttons);
        return buttons;
    }

    /**
     * Depth-first walk in child order, so buttons come out in layout order; in the prompt form,
     * index 0 is the confirm button and index 1 the cancel button. The instanceof check in the
     * loop condition guards the cast, so leaf views simply end the walk.
     */
    private static void collect(View view, List<Button> into) {
        if (view instanceof Button) {
            into.add((Button) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    @After
    public void logout() {
        // Clears the QT and token set in the test, so later tests in the run don't start signed
        // in.
        AccountInfo.clear();
    }

    @Test
    public void promptDialog() {
        // The dialog needs a login state and makes no request: set it directly.
        AccountInfo.setQt("qt");
        AccountInfo.setAccessToken("token");

        List<Button> ok = open("ok");
        assertEquals(1, ok.size());
        assertEquals("确定", ok.get(0).getText().toString());
        ok.get(0).performClick();
        assertTrue(dialog.isFinishing());

        List<Button> prompt = open("prompt");
        assertEquals("确定", prompt.get(0).getText().toString());
        assertEquals("取消", prompt.get(1).getText().toString());
        // Clicks the second button, the cancel one; it answers "false".
        prompt.get(1).performClick();
        assertTrue(dialog.isFinishing());

        // With no dlg_type, the back press also answers "false", giving the third entry.
        open(null);
        dialog.onBackPressed();
        assertTrue(dialog.isFinishing());
        // Entries in order: the ok click gives true, the prompt cancel gives false, and back on
        // the plain dialog gives false.
        assertEquals("[true, false, false]", answers.list.toString());
    }
}
