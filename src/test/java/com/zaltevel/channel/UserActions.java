package com.zaltevel.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

import testsupport.Screens;

import static org.robolectric.Shadows.shadowOf;

/** What the player does on the channel SDK's screens, for the proxy SDK's tests and example. */
public final class UserActions {

    private UserActions() {
    }

    /** The channel screen the game activity started (also from another thread), set up. */
    public static ContainerActivity screen(Activity host) {
        final Intent[] started = new Intent[1];
        Screens.await(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, started[0]).setup().get();
        Screens.await(() -> true);
        return screen;
    }

    /** Taps the view showing text (or with it as hint). */
    public static void click(Activity screen, String text) {
        find(screen.getWindow().getDecorView(), text).performClick();
    }

    /** Types account and password on the login screen and taps 登录. */
    public static void signIn(Activity screen, String account, String password) {
        ((TextView) find(screen.getWindow().getDecorView(), "手机号/账号")).setText(account);
        ((TextView) find(screen.getWindow().getDecorView(), "密码")).setText(password);
        click(screen, "登录");
    }

    /** The checker's newest report file of the game. */
    public static File newestReport(String shortName) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "HTSpadeSDK/" + shortName).listFiles();
        Arrays.sort(files);
        return files[files.length - 1];
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && (text.equals(String.valueOf(((TextView) view).getText()))
                || text.equals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
