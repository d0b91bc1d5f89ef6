/*
 * Runs the app's start-up path under Robolectric: it starts StandInServer, resolves the manifest's
 * launcher activity and builds it, then drains the main looper so the first screen can start the
 * next one. It then builds that activity in turn and prints each class name.
 */
package org.cocos2dx.TerransForce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the manifest's launcher activity under Robolectric with the
 * server stand-in running, lets the splash hand over, and prints what is showing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + StandInServer.start());
        Context context = RuntimeEnvironment.getApplication();
        // Resolves from the manifest the activity marked as the package's launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("launcher: " + splash.getClass().getName());
        // Runs the runnables the launcher posted, so its hand-over start is recorded before it is
        // read on the next line.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity game = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Lets work the game posted during setup run before the final report.
        ShadowLooper.idleMainLooper();
        // isFinishing is true only if the first screen called finish() after starting the game.
        System.out.println("showing: " + game.getClass().getName() + (splash.isFinishing() ? " (splash finished)" : ""));
    }
}
