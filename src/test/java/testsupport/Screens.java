package testsupport;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a host activity, opening an SDK screen the way games do (Matrix.invokeActivity),
 * collecting callback answers, and waiting for work on other threads.
 */
public final class Screens {

    private Screens() {
    }

    /** The callback answers in the order they came. */
    public static final class Answers implements IDispatcherCallback {
        public final List<String> list = new ArrayList<String>();

        @Override
        public synchronized void onFinished(String data) {
            list.add(data);
        }

        public synchronized String last() {
            return list.isEmpty() ? null : list.get(list.size() - 1);
        }
    }

    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The controller of the activity that host started last. */
    public static <T extends Activity> ActivityController<T> next(Activity host, Class<T> type) {
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(type, started).setup();
    }

    /** Matrix.invokeActivity from host, then the started ContainerActivity, set up and idle. */
    public static ActivityController<ContainerActivity> open(Activity host, Intent intent, IDispatcherCallback callback) {
        intent.setClass(host, ContainerActivity.class);
        Matrix.invokeActivity(host, intent, callback);
        ActivityController<ContainerActivity> controller = next(host, ContainerActivity.class);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Runs the main looper until condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
