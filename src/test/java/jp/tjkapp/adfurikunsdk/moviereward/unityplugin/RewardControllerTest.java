/*
 * Tests the reward controller against the SDK under Robolectric, with every callback recorded into
 * mEvents by a RecordingListener. Setup starts the SDK and then initializes the controller, which
 * prepares the ad at once. The tests cover playing, pausing and resuming, destroying, playing with
 * nothing prepared, and a blank app id.
 */
package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardControllerTest {

    private static final String APP_ID = "reward_app";

    private Activity mActivity;
    /**
     * JUnit makes a new instance of this class for each test, so the list starts empty every time
     * before setup fills it.
     */
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void startSdk() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AdfurikunUnityManager.initialize(mActivity, "1.0");
        AdfurikunMovieRewardController.initialize(mActivity, APP_ID, new RecordingListener(mEvents));
    }

    @After
    public void destroy() {
        AdfurikunMovieRewardController.onDestroy();
    }

    @Test
    public void initializePreparesTheAd() {
        assertEquals("[prepare reward_app]", mEvents.toString());
        assertTrue(AdfurikunMovieRewardController.isPrepared(APP_ID));
    }

    @Test
    public void playReportsStartFinishCloseAndPreparesAgain() {
        // Clearing drops the prepare event from setup, so only what play causes is compared.
        mEvents.clear();
        AdfurikunMovieRewardController.play(APP_ID);
        assertEquals("[start reward_app standin, finish reward_app standin, close reward_app standin,"
                + " prepare reward_app]", mEvents.toString());
        assertTrue(AdfurikunMovieRewardController.isPrepared(APP_ID));
    }

    @Test
    public void pauseStopsLoadingResumeRestartsItAndDestroyForgetsTheAd() {
        // Pausing stops further loading but keeps the ad already prepared, so the play below still
        // plays it and is followed by no new prepare.
        AdfurikunMovieRewardController.onPause();
        mEvents.clear();
        AdfurikunMovieRewardController.play(APP_ID);
        assertEquals("[start reward_app standin, finish reward_app standin, close reward_app standin]",
                mEvents.toString());
        assertFalse(AdfurikunMovieRewardController.isPrepared(APP_ID));

        AdfurikunMovieRewardController.onResume();
        // The three play events take indexes 0 to 2, so the prepare that resume causes lands at
        // index 3.
        assertEquals("prepare reward_app", mEvents.get(3));
        assertTrue(AdfurikunMovieRewardController.isPrepared(APP_ID));

        AdfurikunMovieRewardController.onDestroy();
        assertFalse(AdfurikunMovieRewardController.isPrepared(APP_ID));
        mEvents.clear();
        // Once the ad is destroyed, neither play nor resume produces any callback.
        AdfurikunMovieRewardController.play(APP_ID);
        AdfurikunMovieRewardController.onResume();
        assertTrue(mEvents.isEmpty());
    }

    @Test
    public void playWithNothingPreparedReportsFailedPlaying() {
        AdfurikunMovieRewardController.onPause();
        // This play uses up the one prepared ad; because loading is paused, the next play has
        // nothing and fails with an empty network key.
        AdfurikunMovieRewardController.play(APP_ID);
        mEvents.clear();
        AdfurikunMovieRewardController.play(APP_ID);
        assertEquals("[fail reward_app ]", mEvents.toString());
    }

    @Test
    public void blankAppIdIsIgnored() {
        List<String> blankEvents = new ArrayList<>();
        // An app id made only of a space counts as blank: it gets no callbacks and is never
        // prepared.
        AdfurikunMovieRewardController.initialize(mActivity, " ", new RecordingListener(blankEvents));
        AdfurikunMovieRewardController.play(" ");
        assertTrue(blankEvents.isEmpty());
        assertFalse(AdfurikunMovieRewardController.isPrepared(" "));
    }
}
