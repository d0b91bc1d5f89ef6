package testsupport;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginController;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.social.plugin.SocialDispatcher;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a host activity, opening an SDK screen the way games do (Matrix.invokeActivity),
 * collecting callback answers, waiting for work on other threads, finding and tapping views by
 * their text, and signing in against the account stand-in.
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

    /** The next activity that context started (waits for the start, also from another thread). */
    public static Intent started(ContextWrapper context) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(context).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The controller of the activity that host started next, set up. */
    public static <T extends Activity> ActivityController<T> next(Activity host, Class<T> type) {
        return Robolectric.buildActivity(type, started(host)).setup();
    }

    /** The SDK screen (ContainerActivity) that host started next, set up and idle. */
    public static ContainerActivity nextScreen(Activity host) {
        ContainerActivity screen = next(host, ContainerActivity.class).get();
        ShadowLooper.idleMainLooper();
        return screen;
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

    /** Clears the SDK state earlier tests leave: the login, and the screen SocialDispatcher's repeat guard remembers. */
    public static void resetState() {
        AccountInfo.clear();
        ReflectionHelpers.setStaticField(SocialDispatcher.class, "activityRef", new WeakReference<Object>(null));
    }

    /** Signs in through the account stand-in (login, then access token) and sets the login state. */
    public static void signIn(Context context, String account, String password) throws Exception {
        ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("account", account));
        form.add(new BasicNameValuePair("password", password));
        JSONObject data = LoginController.parseReply(HttpExecutor.create(context)
                .postForm(LoginController.BASE_URL + "/user/login", form)).getJSONObject("data");
        AccountInfo.clear();
        AccountInfo.setQid(context, data.getString("qid"));
        AccountInfo.setQt(data.getString("qt"));
        AccountInfo.setQ(data.getString("q"));
        AccountInfo.setT(data.getString("t"));
        AccountInfo.setAccessToken(LoginController.parseReply(HttpExecutor.create(context)
                .get(LoginController.BASE_URL + "/oauth/access_token?app_id=x")).getString("access_token"));
    }

    /** The first view of type under root that shows text (or has it as hint), a shown one before a hidden one. */
    public static <T extends TextView> T find(View root, String text, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, text, type, found);
        for (T view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends TextView> void collect(View view, String text, Class<T> type, List<T> found) {
        if (type.isInstance(view) && (text.equals(String.valueOf(((TextView) view).getText()))
                || text.equals(String.valueOf(((TextView) view).getHint())))) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), text, type, found);
        }
    }

    /** The first view on screen that shows text (or has it as hint), a shown one before a hidden one. */
    public static TextView find(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text, TextView.class);
    }

    /** Whether screen shows text. */
    public static boolean shown(Activity screen, String text) {
        TextView view = find(screen, text);
        return view != null && view.isShown();
    }

    /** Taps the shown view on screen that shows text (a button before other views), then runs the main looper. */
    public static void click(Activity screen, String text) {
        TextView button = find(screen.getWindow().getDecorView(), text, Button.class);
        TextView view = button != null && button.isShown() ? button : find(screen, text);
        assertTrue(text, view != null && view.isShown());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types value into the shown field on screen that has hint. */
    public static void type(Activity screen, String hint, String value) {
        EditText field = find(screen.getWindow().getDecorView(), hint, EditText.class);
        assertTrue(hint, field != null && field.isShown());
        field.setText(value);
    }

    /** Every text under view, one a line. */
    public static String texts(View view) {
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
