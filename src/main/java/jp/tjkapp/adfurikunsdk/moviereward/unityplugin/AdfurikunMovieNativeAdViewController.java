/*
 * Bridges Unity script calls to native video ads, keeping one AdfurikunMovieNativeAd per app ID in
 * a static map and doing nearly all work inside tasks posted to the Activity's UI thread.
 * initialize must come first: it stores the activity, makes sure a tagged root layout exists in
 * the content view, creates the ad at a placeholder size, and wires load and video listeners that
 * forward each event to a Unity GameObject as a semicolon-delimited string. show wraps the ad's
 * view in a FrameLayout tagged per app ID inside that root and positions it with margins, hide
 * detaches and releases it, and changeAdSize moves an attached frame. onResume, onPause and
 * onDestroy fan the lifecycle out to every registered ad.
 */
package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAd;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdInfo;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdLoadListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunNativeAdVideoListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;

public class AdfurikunMovieNativeAdViewController {
    /**
     * Tag of the shared root view; getUnityLayout and removeUnityLayout find the root through the
     * decor view by this exact string.
     */
    private static final String ADFURIKUN_ROOT = "AdfurikunMoiveNativeViewRoot";
    /**
     * Prefix of each ad's frame tag, followed by the app ID, so each ID has at most one frame
     * found by findViewWithTag.
     */
    private static final String NATIVEVIEW_PRE = "AdfurikunMoiveNativeView_";
    /**
     * GameObject and method names that UnitySendMessage targets; they must match the receiver on
     * the Unity side or messages go nowhere.
     */
    private static final String UNITY_CALLBACK_OBJECT_NAME = "AdfurikunMovieNativeAdViewUtility";
    private static final String UNITY_CALLBACK_FUNC_NAME = "MovieNativeAdViewCallback";

    /**
     * Set only by initialize; while it is null, AdfurikunUnityManager.runOnUiThread drops every
     * task, so all other public calls do nothing.
     */
    private static Activity mActivity = null;
    /**
     * Keyed by app ID; it is read and written only inside UI-thread tasks, so the tasks run one at
     * a time in posting order.
     */
    private static HashMap<String, AdfurikunMovieNativeAd> mNativeAdList = new HashMap<>();

    /**
     * ネイティブForUnity初期処理
     * @param activity アクティビティ
     * @param appID アプリID
     */
    public static void initialize(final Activity activity, final String appID) {
        // Null or blank IDs return before mActivity is stored, so such a call cannot enable the
        // other methods.
        if (AdfurikunUnityManager.isEmptyAppId(appID)) {
            return;
        }

        // One activity serves every app ID; a later initialize with a different activity redirects
        // the tasks of all IDs to it.
        mActivity = activity;
        AdfurikunUnityManager.runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                // If the SDK is not initialized yet, no ad is created or mapped, so later load,
                // play and show calls for this ID are silently ignored.
                if (!AdfurikunSdk.isInitialize()) {
                    return;
                }

                // The root is added once per content view and shared by every app ID, so
                // onDestroy leaves none behind.
                if (getUnityLayout(activity) == null) {
                    createUnityLayout(activity);
                }

                // Placeholder size converted to pixels, e.g. 160x90 dp at density 2.0 gives
                // 320x180 px; show later resizes to the size Unity asks for.
                int dpWidth = 160;      // 16:9の仮サイズ
                int dpHeight = 90;
                int pxWidth = AdfurikunUnityManager.convertDpToPx(activity, dpWidth);
                int pxHeight = AdfurikunUnityManager.convertDpToPx(activity, dpHeight);
                final AdfurikunMovieNativeAd nativeAd = new AdfurikunMovieNativeAd(activity, appID, pxWidth, pxHeight);
                // A second initialize with the same ID replaces the map entry, so the earlier ad
                // is removed here as onDestroy would.
                AdfurikunMovieNativeAd previousAd = mNativeAdList.put(appID, nativeAd);
                if (previousAd != null) {
                    previousAd.remove();
                }

                // Every forwarding step is posted to the UI thread, so messages to Unity are sent
                // from there whatever thread the SDK calls back on.
                nativeAd.setAdfurikunNativeAdLoadListener(new AdfurikunNativeAdLoadListener() {
                    @Override
                    public void onNativeAdLoadFinish(AdfurikunMovieNativeAdInfo adfurikunMovieNativeAdInfo, final String adfurikunAppID) {
                        AdfurikunUnityManager.runOnUiThread(mActivity, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // For ID "abc" this sends
                                    // "stateName:LoadFinish;appID:abc;adnetworkKey:;", with an
                                    // empty third field.
                                    UnityPlayer.UnitySendMessage(
                                            UNITY_CALLBACK_OBJECT_NAME,
                                            UNITY_CALLBACK_FUNC_NAME,
                                            convUnityMessage("LoadFinish", adfurikunAppID, ""));
                                } catch (UnsatisfiedLinkError er) {
                                    // 開発環境では何もしない
                                }
                            }
                        });
                    }

                    @Override
                    public void onNativeAdLoadError(final AdfurikunMovieError adfurikunMovieError, final String adfurikunAppID) {
                        AdfurikunUnityManager.runOnUiThread(mActivity, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The third field carries the error type's enum ordinal as
                                    // text, or is empty when no error object is given; reordering
                                    // the enum changes the numbers Unity receives.
                                    UnityPlayer.UnitySendMessage(
                                            UNITY_CALLBACK_OBJECT_NAME,
                                            UNITY_CALLBACK_FUNC_NAME,
                                            convUnityMessage("LoadError", adfurikunAppID, (adfurikunMovieError != null ? Integer.toString(adfurikunMovieError.errorType.ordinal()) : "")));
                                } catch (UnsatisfiedLinkError er) {
                                    // 開発環境では何もしない
                                }
                            }
                        });
                    }
                });

                nativeAd.setAdfurikunNativeAdVideoListener(new AdfurikunNativeAdVideoListener() {
                    @Override
                    public void onNativeAdViewPlayStart(final String appID) {
                        AdfurikunUnityManager.runOnUiThread(mActivity, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    UnityPlayer.UnitySendMessage(
                                            UNITY_CALLBACK_OBJECT_NAME,
                                            UNITY_CALLBACK_FUNC_NAME,
                                            convUnityMessage("PlayStart", appID, ""));
                                } catch (UnsatisfiedLinkError er) {
                                    // 開発環境では何もしない
                                }
                            }
                        });
                    }

                    @Override
                    public void onNativeAdViewPlayFinish(final String appID, final Boolean isCompleted) {
                        AdfurikunUnityManager.runOnUiThread(mActivity, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The third field is "true" or "false" from isCompleted.
                                    UnityPlayer.UnitySendMessage(
                                            UNITY_CALLBACK_OBJECT_NAME,
                                            UNITY_CALLBACK_FUNC_NAME,
                                            convUnityMessage("PlayFinish", appID, isCompleted.toString()));
                                } catch (UnsatisfiedLinkError er) {
                                    // 開発環境では何もしない
                                }
                            }
                        });
                    }

                    @Override
                    public void onNativeAdViewPlayFail(final String appID, final AdfurikunMovieError error) {
                        AdfurikunUnityManager.runOnUiThread(mActivity, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Same format as LoadError: error type ordinal, or empty when
                                    // the error is null.
                                    UnityPlayer.UnitySendMessage(
                                            UNITY_CALLBACK_OBJECT_NAME,
                                            UNITY_CALLBACK_FUNC_NAME,
                                            convUnityMessage("PlayFail", appID, (error != null ? Integer.toString(error.errorType.ordinal()) : "")));
                                } catch (UnsatisfiedLinkError er) {
                                    // 開発環境では何もしない
                                }
                            }
                        });
                    }
                });

                // This already runs on the UI thread, so Activity.runOnUiThread executes resume at
                // once, after both listeners are attached.
                AdfurikunUnityManager.runOnUiThread(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        nativeAd.resume();
                    }
                });
            }
        });
    }

    /**
     * ネイティブForUnity動画ロード処理
     * @param appID アプリID
     */
    public static void load(final String appID) {
        // IDs that were never registered by initialize are ignored without any callback to Unity.
        // The check runs on the UI thread, after the task of an initialize called just before.
        AdfurikunUnityManager.runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                if (mNativeAdList.containsKey(appID)) {
                    // load only starts loading; the outcome reaches Unity through the LoadFinish
                    // or LoadError messages set up in initialize.
                    mNativeAdList.get(appID).load();
                }
            }
        });
    }

    /**
     * ネイティブForUnity動画再生処理
     * @param appID アプリID
     */
    public static void play(final String appID) {
        AdfurikunUnityManager.runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                if (mNativeAdList.containsKey(appID)) {
                    mNativeAdList.get(appID).play();
                }
            }
        });
    }

    /**
     * ネイティブForUnity動画表示処理
     * @param appID アプリID
     * @param xpt 表示X軸
     * @param ypt 表示Y軸
     * @param width 表示幅
     * @param height 表示高さ
     */
    public static void show(final String appID, final float xpt, final float ypt, final float width, final float height) {
        AdfurikunUnityManager.runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                if (mNativeAdList.containsKey(appID)) {
                    // For ID "abc" the frame tag is "AdfurikunMoiveNativeView_abc", the same tag
                    // hide and changeAdSize look up.
                    final String compTag = NATIVEVIEW_PRE + appID;

                    UnityLayout layout = getUnityLayout(mActivity);
                    if (layout == null) {
                        // Without the root there is nowhere to attach the view, so the failure
                        // goes to Unity as PlayFail with the OTHER_ERROR ordinal.
                        UnityPlayer.UnitySendMessage(
                                UNITY_CALLBACK_OBJECT_NAME,
                                UNITY_CALLBACK_FUNC_NAME,
                                convUnityMessage("PlayFail", appID, Integer.toString(AdfurikunMovieError.MovieErrorType.OTHER_ERROR.ordinal())));
                        return;
                    }

                    AdfurikunMovieNativeAd nativeAd = mNativeAdList.get(appID);
                    if (nativeAd != null) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0,0);
                        // Position uses a plain cast, which truncates: 12.9 becomes a 12 px
                        // margin, while width and height below are rounded.
                        layoutParams.leftMargin = (int)xpt;
                        layoutParams.topMargin = (int)ypt;
                        // Adding 0.5 before the cast rounds positive sizes: 100.5 becomes 101,
                        // 100.4 becomes 100.
                        layoutParams.width = (int)(width+0.5f);     // 小数点以下丸めるため
                        layoutParams.height = (int)(height+0.5f);   // 小数点以下丸めるため

                        // The ad is told the same pixel size before its frame is moved or
                        // attached.
                        nativeAd.changeAdSize(layoutParams.width, layoutParams.height);

                        FrameLayout parentLayout = (FrameLayout)layout.findViewWithTag(compTag);
                        // Already shown: only the frame's position and size change; the ad view
                        // stays inside it.
                        if (parentLayout != null) {
                            parentLayout.setLayoutParams(layoutParams);
                        }
                        else {
                            // First show, or first after hide: a new frame is built; if the ad has
                            // no view, nothing is attached and Unity gets no message.
                            parentLayout = createParentViewLayout(appID, nativeAd.getNativeAdView());
                            if (parentLayout != null) {
                                layout.addView(parentLayout, layoutParams);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * ネイティブForUnity動画非表示処理
     * @param appID アプリID
     */
    public static void hide(final String appID) {
        AdfurikunUnityManager.runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                if (mNativeAdList.containsKey(appID)) {
                    AdfurikunMovieNativeAd nativeAd = mNativeAdList.get(appID);
                    if (nativeAd != null) {
                        UnityLayout layout = getUnityLayout(mActivity);
                        if (layout != null) {
                            String compTag = NATIVEVIEW_PRE + appID;
                            FrameLayout parentLayout = (FrameLayout)layout.findViewWithTag(compTag);
                            if (parentLayout != null) {
                                // The ad view is detached from its frame before the frame leaves
                                // the root, so it has no parent and can go into a new frame on the
                                // next show, since Android refuses to add a view that still has a
                                // parent.
                                parentLayout.removeView(nativeAd.getNativeAdView());
                                layout.removeView(parentLayout);
                            }
                        }
                        // Runs even when no frame was found, so hiding an ad that was never shown
                        // still releases its view.
                        nativeAd.releaseNativeAdView();
                    }
                }
            }
        });
    }

    /**
     * ネイティブForUnityサイズ変更処理
     * @param appID アプリID
     * @param xpt 表示X軸
     * @param ypt 表示Y軸
     * @param width 表示幅
     * @param height 表示高さ
     */
    public static void changeAdSize(final String appID, final float xpt, final float ypt, final float width, final float height) {
        AdfurikunUnityManager.runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                if (mNativeAdList.containsKey(appID)) {
                    // Zero or negative sizes are ignored and the ad keeps its current layout.
                    if (width <= 0 || height <= 0) {
                        return;
                    }

                    final String compTag = NATIVEVIEW_PRE + appID;

                    UnityLayout layout = getUnityLayout(mActivity);
                    if (layout == null) {
                        return;
                    }

                    AdfurikunMovieNativeAd nativeAd = mNativeAdList.get(appID);
                    FrameLayout parentLayout = (FrameLayout)layout.findViewWithTag(compTag);
                    // Only a frame still attached to the root is resized; an ad never shown or
                    // already hidden is left alone, and show is the way to place it.
                    if (nativeAd != null && parentLayout != null && parentLayout.getParent() != null) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0,0);
                        layoutParams.leftMargin = (int)xpt;
                        layoutParams.topMargin = (int)ypt;
                        layoutParams.width = (int)(width+0.5f);     // 小数点以下丸めるため
                        layoutParams.height = (int)(height+0.5f);   // 小数点以下丸めるため

                        // Here the frame gets its layout before the ad is resized, the reverse of
                        // the order in show.
                        parentLayout.setLayoutParams(layoutParams);
                        nativeAd.changeAdSize(layoutParams.width, layoutParams.height);
                    }
                }
            }
        });
    }

    /**
     * 広告用ルート作成
     * @param activity アクティビティ
     */
    private static void createUnityLayout(Activity activity) {
        // The root is added to the content view with 0x0 params; ad frames are positioned inside
        // it with margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0,0);
        UnityLayout layout = new UnityLayout(activity);
        layout.setTag(ADFURIKUN_ROOT);
        activity.addContentView(layout, layoutParams);
    }

    /**
     * 広告用ルート取得
     * @param activity アクティビティ
     * @return 広告用ルート
     */
    private static UnityLayout getUnityLayout(Activity activity) {
        // Searches the whole decor view tree; a view that carries the tag but is not a UnityLayout
        // counts as no root.
        View view = activity.getWindow().getDecorView().findViewWithTag(ADFURIKUN_ROOT);
        if (view != null && view instanceof UnityLayout) {
            return (UnityLayout)view;
        }
        return null;
    }

    /**
     * 広告用ルート削除
     * @param activity アクティビティ
     */
    private static void removeUnityLayout(Activity activity) {
        View view = activity.getWindow().getDecorView().findViewWithTag(ADFURIKUN_ROOT);
        if (view != null && view instanceof UnityLayout) {
            // The root is removed from whatever parent addContentView gave it.
            ViewGroup parent = (ViewGroup)view.getParent();
            parent.removeView(view);
        }
    }

    /**
     * 描画する親View作成
     * @param appID アプリID
     * @param view ネイティブ用のView
     * @return 広告ルートLayout
     */
    private static FrameLayout createParentViewLayout(String appID, View view) {
        if (view == null) {
            return null;
        }

        // The frame is built with the stored activity as context, not one passed by the caller.
        FrameLayout layout = new FrameLayout(mActivity);
        // This tag is what show, hide and changeAdSize look up to find the ad's frame again.
        layout.setTag(NATIVEVIEW_PRE + appID);
        layout.addView(view);

        return layout;
    }

    /**
     * ネイティブForUnity再開処理
     */
    public static void onResume() {
        AdfurikunUnityManager.runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                if (!mNativeAdList.isEmpty()) {
                    Collection<AdfurikunMovieNativeAd> ads = mNativeAdList.values();
                    // Every mapped ad is resumed; null values are skipped.
                    for (AdfurikunMovieNativeAd ad : ads) {
                        if (ad != null) {
                            ad.resume();
                        }
                    }
                }
            }
        });
    }

    /**
     * ネイティブForUnity停止処理
     */
    public static void onPause() {
        AdfurikunUnityManager.runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                if (!mNativeAdList.isEmpty()) {
                    Collection<AdfurikunMovieNativeAd> ads = mNativeAdList.values();
                    // Every mapped ad is paused; the map itself is not changed.
                    for (AdfurikunMovieNativeAd ad : ads) {
                        if (ad != null) {
                            ad.pause();
                        }
                    }
                }
            }
        });
    }

    /**
     * ネイティブForUnity破棄処理
     */
    public static void onDestroy() {
        AdfurikunUnityManager.runOnUiThread(mActivity, new Runnable() {
            @Override
            public void run() {
                if (!mNativeAdList.isEmpty()) {
                    // The root is removed before the ads, and only when at least one ad is mapped.
                    removeUnityLayout(mActivity);

                    Iterator<Map.Entry<String, AdfurikunMovieNativeAd>> it = mNativeAdList.entrySet().iterator();
                    while(it.hasNext()){
                        Map.Entry<String, AdfurikunMovieNativeAd> me = it.next();
                        String adfurikunAppId = me.getKey();
                        AdfurikunMovieNativeAd ad = me.getValue();

                        if (ad != null) {
                            // Each ad is removed and its app ID unregistered from the SDK; a null
                            // entry skips both.
                            ad.remove();
                            AdfurikunSdk.removeAppId(adfurikunAppId);
                        }
                    }

                    // The map is cleared after the loop rather than during it, so iteration never
                    // sees a structural change; after this every call needs initialize again.
                    mNativeAdList.clear();
                }
            }
        });
    }

    /**
     * デバッグログ出力
     */
    public static void mes(String mes) {
        // Writes to the Android debug log under the tag "test".
        Log.d("test", mes);
    }

    /**
     * Unityへの受け渡しメッセージ作成
     * @param state 広告状態
     * @param appID アプリID
     * @param adnetworkKey アドネットワークキー
     * @return メッセージテキスト
     */
    private static String convUnityMessage(String state, String appID, String adnetworkKey) {
        // Builds "stateName:<state>;appID:<appID>;adnetworkKey:<key>;"; the values are appended as
        // they are, with no escaping.
        StringBuilder sb = new StringBuilder();
        sb.append("stateName:").append(state).append(";");
        sb.append("appID:").append(appID).append(";");
        sb.append("adnetworkKey:").append(adnetworkKey).append(";");
        return sb.toString();
    }
}
