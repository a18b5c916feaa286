/*
 * Tests the native video ad controller on a Robolectric activity, driving it as the game's scripts
 * would and checking two things: the callback messages the engine's UnitySendMessage writes to the
 * log under the tag "Unity", and the views that appear in the activity's decor view under the root
 * and per-app container tags. Each test starts the manager before the controller and destroys the
 * controller afterwards, so every test begins with a fresh root and ad.
 */
package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewControllerTest {

    private static final String APP_ID = "native_app";
    private static final String ROOT_TAG = "AdfurikunMoiveNativeViewRoot";
    /**
     * The container tag is the prefix plus the app id, here "AdfurikunMoiveNativeView_native_app";
     * blankAppIdIsIgnored checks the bare prefix.
     */
    private static final String CONTAINER_TAG = "AdfurikunMoiveNativeView_" + APP_ID;

    private Activity mActivity;

    @Before
    public void startSdk() {
        // setup() takes the activity through create, start and resume, so its window and decor
        // view exist before the controller attaches any views.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is started before the controller; SdkStartTest shows that controllers do
        // nothing until the SDK has started.
        AdfurikunUnityManager.initialize(mActivity, "1.0");
        AdfurikunMovieNativeAdViewController.initialize(mActivity, APP_ID);
    }

    @After
    public void destroy() {
        // Destroying after each test removes the root view and the ad, so the next test's
        // initialize starts from nothing.
        AdfurikunMovieNativeAdViewController.onDestroy();
    }

    /** What the game's callback object has received, each as "stateName;appID;adnetworkKey". */
    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Robolectric clears ShadowLog between tests, so each test sees only the messages it
        // caused.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            String prefix = "AdfurikunMovieNativeAdViewUtility.MovieNativeAdViewCallback: ";
            // Every "Unity" message must go to this object and method; a message to any other
            // receiver fails the test instead of being skipped.
            assertEquals(prefix, item.msg.substring(0, prefix.length()));
            // Each "stateName:", "appID:" and "adnetworkKey:" label is removed wherever it occurs,
            // leaving only the values and their separators.
            messages.add(item.msg.substring(prefix.length()).replaceAll("(stateName|appID|adnetworkKey):", ""));
        }
        return messages;
    }

    private View find(String tag) {
        // This searches the whole decor view, so it finds a tagged view wherever the controller
        // attached it, and gives null when there is none.
        return mActivity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * The four values are compared as one string, so a failure shows all of them at once. The cast
     * assumes the view's parent is a RelativeLayout.
     */
    private static void assertPlaced(View view, int left, int top, int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(left + "," + top + " " + width + "x" + height,
                params.leftMargin + "," + params.topMargin + " " + params.width + "x" + params.height);
    }

    @Test
    public void loadSendsLoadFinish() {
        AdfurikunMovieNativeAdViewController.load(APP_ID);
        assertEquals("[LoadFinish;native_app;;]", unityMessages().toString());
    }

    @Test
    public void playSendsPlayStartAndPlayFinish() {
        AdfurikunMovieNativeAdViewController.load(APP_ID);
        AdfurikunMovieNativeAdViewController.play(APP_ID);
        // The third field of PlayFinish carries the completion flag, which is true here.
        assertEquals("[LoadFinish;native_app;;, PlayStart;native_app;;, PlayFinish;native_app;true;]",
                unityMessages().toString());
    }

    @Test
    public void loadRightAfterInitializeOnTheEngineThreadReachesTheAd() throws InterruptedException {
        Thread engine = new Thread(new Runnable() {
            @Override
            public void run() {
                AdfurikunMovieNativeAdViewController.initialize(mActivity, "engine_app");
                AdfurikunMovieNativeAdViewController.load("engine_app");
            }
        });
        engine.start();
        engine.join();
        // This runs whatever the engine thread's calls posted to the main looper, and only then
        // are the messages read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[LoadFinish;engine_app;;]", unityMessages().toString());
    }

    @Test
    public void playBeforeLoadSendsPlayFail() {
        AdfurikunMovieNativeAdViewController.play(APP_ID);
        // Playing with nothing loaded gives PlayFail with "0" in the third field.
        assertEquals("[PlayFail;native_app;0;]", unityMessages().toString());
    }

    @Test
    public void showPlacesTheAdInOneContainerWithRoundedSizeAndTruncatedPosition() {
        AdfurikunMovieNativeAdViewController.load(APP_ID);
        AdfurikunMovieNativeAdViewController.show(APP_ID, 10.7f, 20.2f, 99.5f, 50.4f);
        FrameLayout container = (FrameLayout) find(CONTAINER_TAG);
        assertSame(find(ROOT_TAG), container.getParent());
        assertPlaced(container, 10, 20, 100, 50);
        ViewGroup.LayoutParams adParams = container.getChildAt(0).getLayoutParams();
        assertEquals("100x50", adParams.width + "x" + adParams.height);

        AdfurikunMovieNativeAdViewController.show(APP_ID, 5f, 6f, 70f, 40f);
        assertSame(container, find(CONTAINER_TAG));
        assertPlaced(container, 5, 6, 70, 40);
        // The root holds its own 0x0 inner layout beside the one container.
        assertEquals(2, ((ViewGroup) find(ROOT_TAG)).getChildCount());
    }

    @Test
    public void showAfterTheRootIsGoneSendsPlayFail() {
        AdfurikunMovieNativeAdViewController.load(APP_ID);
        // Replacing the content view takes the root out of the window, so the following show finds
        // no root and reports PlayFail.
        mActivity.setContentView(new FrameLayout(mActivity));
        AdfurikunMovieNativeAdViewController.show(APP_ID, 0f, 0f, 100f, 50f);
        assertEquals("[LoadFinish;native_app;;, PlayFail;native_app;0;]", unityMessages().toString());
    }

    @Test
    public void hideRemovesTheContainerAndShowBuildsANewOne() {
        AdfurikunMovieNativeAdViewController.load(APP_ID);
        AdfurikunMovieNativeAdViewController.show(APP_ID, 0f, 0f, 100f, 50f);
        View shown = find(CONTAINER_TAG);
        AdfurikunMovieNativeAdViewController.hide(APP_ID);
        assertNull(find(CONTAINER_TAG));

        AdfurikunMovieNativeAdViewController.show(APP_ID, 0f, 0f, 100f, 50f);
        assertNotNull(find(CONTAINER_TAG));
        // After hide, show builds a new container rather than re-attaching the old one.
        assertNotSame(shown, find(CONTAINER_TAG));
    }

    @Test
    public void changeAdSizeMovesAndResizesTheShownAd() {
        AdfurikunMovieNativeAdViewController.load(APP_ID);
        AdfurikunMovieNativeAdViewController.show(APP_ID, 10f, 20f, 100f, 50f);
        FrameLayout container = (FrameLayout) find(CONTAINER_TAG);

        // Here 30.9 becomes 30 and 40.1 becomes 40 by truncation, while 200.4 becomes 200 and
        // 100.6 becomes 101 by rounding. The container and the ad view inside it both take the new
        // size.
        AdfurikunMovieNativeAdViewController.changeAdSize(APP_ID, 30.9f, 40.1f, 200.4f, 100.6f);
        assertSame(container, find(CONTAINER_TAG));
        assertPlaced(container, 30, 40, 200, 101);
        ViewGroup.LayoutParams adParams = container.getChildAt(0).getLayoutParams();
        assertEquals("200x101", adParams.width + "x" + adParams.height);
    }

    @Test
    public void changeAdSizeIgnoresEmptySizesAndAdsNotShown() {
        AdfurikunMovieNativeAdViewController.load(APP_ID);
        AdfurikunMovieNativeAdViewController.show(APP_ID, 10f, 20f, 100f, 50f);
        FrameLayout container = (FrameLayout) find(CONTAINER_TAG);
        // A zero width, and on the next line a negative height, leave the placement unchanged.
        AdfurikunMovieNativeAdViewController.changeAdSize(APP_ID, 1f, 2f, 0f, 60f);
        AdfurikunMovieNativeAdViewController.changeAdSize(APP_ID, 1f, 2f, 60f, -1f);
        assertPlaced(container, 10, 20, 100, 50);

        AdfurikunMovieNativeAdViewController.hide(APP_ID);
        // Once the ad is hidden, changeAdSize neither re-attaches the container nor touches the
        // detached container's old layout.
        AdfurikunMovieNativeAdViewController.changeAdSize(APP_ID, 1f, 2f, 60f, 60f);
        assertNull(find(CONTAINER_TAG));
        assertPlaced(container, 10, 20, 100, 50);
    }

    @Test
    public void pauseMakesLoadFailResumeLetsItLoadAndDestroyRemovesTheRoot() {
        // A load while paused gives LoadError with "0"; after resume, the same load gives
        // LoadFinish.
        AdfurikunMovieNativeAdViewController.onPause();
        AdfurikunMovieNativeAdViewController.load(APP_ID);
        AdfurikunMovieNativeAdViewController.onResume();
        AdfurikunMovieNativeAdViewController.load(APP_ID);
        assertEquals("[LoadError;native_app;0;, LoadFinish;native_app;;]", unityMessages().toString());

        assertNotNull(find(ROOT_TAG));
        AdfurikunMovieNativeAdViewController.onDestroy();
        assertNull(find(ROOT_TAG));
        // After destroy, a load sends nothing, so the count stays at the two earlier messages.
        AdfurikunMovieNativeAdViewController.load(APP_ID);
        assertEquals(2, unityMessages().size());
    }

    @Test
    public void blankAppIdIsIgnored() {
        // An empty app id gets no messages and no container, not even one tagged with the bare
        // prefix.
        AdfurikunMovieNativeAdViewController.initialize(mActivity, "");
        AdfurikunMovieNativeAdViewController.load("");
        AdfurikunMovieNativeAdViewController.show("", 0f, 0f, 100f, 50f);
        assertEquals(0, unityMessages().size());
        assertNull(find("AdfurikunMoiveNativeView_"));
    }
}
