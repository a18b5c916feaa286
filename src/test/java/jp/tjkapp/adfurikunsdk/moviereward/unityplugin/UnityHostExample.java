package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

/**
 * The start: does the game's part under Robolectric, as a Unity game's scripts would, and prints
 * what the game gets back. Run with {@code mvn -q test -Dtest=UnityHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        // The engine stand-in logs each UnitySendMessage; the log goes to standard output.
        ShadowLog.stream = System.out;
        // Built under Robolectric, so the example needs no device.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The game's reward listener prints each callback as it comes.
        UnityMovieListener listener = new RecordingListener(new ArrayList<String>() {
            @Override
            public boolean add(String event) {
                System.out.println("game: " + event);
                return super.add(event);
            }
        });

        // Must come first: controllers do nothing until the SDK is started.
        AdfurikunUnityManager.initialize(activity, "1.0.0");

        AdfurikunMovieRewardController.initialize(activity, "example_reward_id", listener);
        System.out.println("game: isPrepared " + AdfurikunMovieRewardController.isPrepared("example_reward_id"));
        // Plays the ad that initialize prepared; the stub then prepares it again.
        AdfurikunMovieRewardController.play("example_reward_id");

        AdfurikunMovieNativeAdViewController.initialize(activity, "example_native_id");
        AdfurikunMovieNativeAdViewController.load("example_native_id");
        // Placed at 20,40 with a 320x180 size.
        AdfurikunMovieNativeAdViewController.show("example_native_id", 20f, 40f, 320f, 180f);
        // Keeps the position and resizes the shown ad to 480x270.
        AdfurikunMovieNativeAdViewController.changeAdSize("example_native_id", 20f, 40f, 480f, 270f);
        AdfurikunMovieNativeAdViewController.play("example_native_id");
        AdfurikunMovieNativeAdViewController.hide("example_native_id");

        // The game forwards its activity lifecycle to both controllers; onDestroy comes last, and
        // after it these app IDs send nothing.
        AdfurikunMovieRewardController.onPause();
        AdfurikunMovieNativeAdViewController.onPause();
        AdfurikunMovieRewardController.onResume();
        AdfurikunMovieNativeAdViewController.onResume();
        AdfurikunMovieRewardController.onDestroy();
        AdfurikunMovieNativeAdViewController.onDestroy();
    }
}
