package examples;

import android.Manifest;
import android.app.Activity;

import com.c3733.sdk.GameSDK;
import com.c3733.sdk.listener.OnInitListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a game writes for the c3733 SDK: init, then login, pay and exit, printing each listener answer.
 * Run: mvn -B -q test -Dtest=GameSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkExample {

    @Test
    public void run() {
        // the game's manifest asks for RECORD_AUDIO and the player allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final GameSDK sdk = GameSDK.defaultSDK();
        sdk.init(game, new OnInitListener() {
            @Override
            public void initSuccess() {
                System.out.println("init: success");
                sdk.login(game, message -> System.out.println("login: " + message));
                sdk.pay(game, "p1", 6.0, "钻石", "十颗钻石", "r9", "s1", message -> System.out.println("pay: " + message));
                sdk.exit(game, () -> System.out.println("exit: the game may close now"));
            }

            @Override
            public void initFailure(String message) {
                System.out.println("init failed: " + message);
            }
        });
        ShadowLooper.idleMainLooper();
    }
}
