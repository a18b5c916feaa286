package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK is started once per process, so this class runs in a JVM of its own (surefire forks a
 * JVM per class) and its one test walks from before the start to after it.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void controllersWaitForTheSdkStartWhichHappensOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        UnityMovieListener listener = new RecordingListener(events);

        // Before AdfurikunUnityManager.initialize, these calls reach neither the listener nor the
        // engine, as the three assertions below check.
        AdfurikunMovieRewardController.initialize(activity, "reward", listener);
        AdfurikunMovieNativeAdViewController.initialize(activity, "native");
        AdfurikunMovieNativeAdViewController.load("native");
        AdfurikunMovieRewardController.play("reward");
        assertTrue(events.isEmpty());
        assertFalse(AdfurikunMovieRewardController.isPrepared("reward"));
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

        AdfurikunUnityManager.initialize(activity, "1.0");
        // The second start is ignored: the platform is logged once, with the first version, "1.0".
        AdfurikunUnityManager.initialize(activity, "2.0");
        assertEquals(1, ShadowLog.getLogsForTag("AdfurikunSdk").size());
        assertEquals("platform unity 1.0", ShadowLog.getLogsForTag("AdfurikunSdk").get(0).msg);

        // Initializing again after the start prepares the ad, and exactly one prepare arrives.
        AdfurikunMovieRewardController.initialize(activity, "reward", listener);
        assertEquals("[prepare reward]", events.toString());
        assertTrue(AdfurikunMovieRewardController.isPrepared("reward"));
    }
}
