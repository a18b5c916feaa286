/*
 * Forwards Unity calls for rewarded video to AdfurikunSdk, keyed by app ID. initialize stores the
 * activity and the Unity listener, records the ID, registers it with the SDK as a reward ad,
 * routes SDK events for it through AdfurikunUnityManager to one shared listener, and starts
 * loading. That shared listener relays each event to the Unity listener, posting all but
 * prepare-success to the UI thread. onResume and onPause start or stop loading for every recorded
 * ID together, and onDestroy unregisters them all.
 */
package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieType;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import jp.tjkapp.adfurikunsdk.moviereward.MovieData;

public class AdfurikunMovieRewardController {

    /**
     * Null until initialize; AdfurikunUnityManager.runOnUiThread drops tasks while it is null, so
     * play and the lifecycle calls do nothing before then.
     */
    private static Activity _activity = null;
    /**
     * Every ID passed to initialize, including ones recorded while the SDK was not yet
     * initialized.
     */
    private static List<String> appIdList = new ArrayList<>();
    /**
     * A single listener for all IDs; each initialize replaces it, so the last one passed receives
     * events for every ID.
     */
    private static UnityMovieListener _unityMovieListener = null;
    /**
     * Created once and registered for every app ID; it tells IDs apart only by the values it
     * forwards.
     */
    private static AdfurikunUnityManager.AdfurikunUnityMovieListener _movieListener = null;

    /**
     * Only static members are used, so no instance is ever made.
     */
    private AdfurikunMovieRewardController() {
    }

    /**
     * リワード初期処理
     * @param appID アプリID
     */
    public static void initialize(Activity activity, final String appID, UnityMovieListener listener) {
        // Null or blank IDs return before the activity and listener are stored.
        if (AdfurikunUnityManager.isEmptyAppId(appID)) {
            return;
        }

        _activity = activity;
        _unityMovieListener = listener;

        AdfurikunUnityManager.runOnUiThread(_activity, new Runnable() {
            @Override
            public void run() {
                // The list is kept free of duplicates so pause and resume pass each ID once; it is
                // only used on the UI thread, in the order the calls were posted.
                if (!appIdList.contains(appID)) {
                    appIdList.add(appID);
                }

                // The ID is already recorded, so onResume, onPause and onDestroy include it even
                // when the SDK was not ready and it was never registered.
                if (!AdfurikunSdk.isInitialize()) {
                    return;
                }

                AdfurikunSdk.addAppId(appID, AdfurikunMovieType.AdType.REWARD);
                AdfurikunUnityManager.addListener(appID, getMovieListener());
                // The same manager-wide listener is set on each call, so repeating it for another
                // ID changes nothing.
                AdfurikunSdk.setAdfurikunMovieListener(AdfurikunUnityManager.getAdfurikunMovieListener());

                // Already on the UI thread, so this runs at once, after the ID and its listener
                // are registered.
                AdfurikunUnityManager.runOnUiThread(_activity, new Runnable() {
                    @Override
                    public void run() {
                        AdfurikunSdk.startLoading(appID);
                    }
                });
            }
        });
    }

    /**
     * リワードのリスナー処理
     * @return リスナー
     */
    private static AdfurikunUnityManager.AdfurikunUnityMovieListener getMovieListener() {
        if (_movieListener == null) {
            _movieListener = new AdfurikunUnityManager.AdfurikunUnityMovieListener() {
                @Override
                public void onPrepareSuccess(String appID) {
                    // Unlike the other events, prepare-success is passed on in the thread the SDK
                    // called from, without posting to the UI thread.
                    if (_unityMovieListener != null) {
                        _unityMovieListener.onPrepareSuccess(appID);
                    }
                }

                @Override
                public void onStartPlaying(final MovieData data) {
                    AdfurikunUnityManager.runOnUiThread(_activity, new Runnable() {
                        @Override
                        public void run() {
                            if (_unityMovieListener != null) {
                                // Unity receives only the app ID and network key from the
                                // MovieData.
                                _unityMovieListener.onStartPlaying(data.adfurikunAppId, data.adnetworkKey);
                            }
                        }
                    });
                }

                @Override
                public void onFinishedPlaying(final MovieData data) {
                    AdfurikunUnityManager.runOnUiThread(_activity, new Runnable() {
                        @Override
                        public void run() {
                            if (_unityMovieListener != null) {
                                _unityMovieListener.onFinishedPlaying(data.adfurikunAppId, data.adnetworkKey);
                            }
                        }
                    });
                }

                @Override
                public void onFailedPlaying(final MovieData data) {
                    AdfurikunUnityManager.runOnUiThread(_activity, new Runnable() {
                        @Override
                        public void run() {
                            if (_unityMovieListener != null) {
                                _unityMovieListener.onFailedPlaying(data.adfurikunAppId, data.adnetworkKey);
                            }
                        }
                    });
                }

                @Override
                public void onAdClose(final MovieData data) {
                    AdfurikunUnityManager.runOnUiThread(_activity, new Runnable() {
                        @Override
                        public void run() {
                            if (_unityMovieListener != null) {
                                _unityMovieListener.onAdClose(data.adfurikunAppId, data.adnetworkKey);
                            }
                        }
                    });
                }
            };
        }
        return _movieListener;
    }

    /**
     * ロードされているか確認処理
     * @param appID アプリID
     * @return ロードステータス
     */
    public static boolean isPrepared(String appID) {
        // Answers on the caller's thread and returns at once, unlike the other methods, which post
        // their work.
        return AdfurikunSdk.isPrepared(appID);
    }

    /**
     * リワード再生処理
     * @param appID アプリID
     */
    public static void play(final String appID) {
        AdfurikunUnityManager.runOnUiThread(_activity, new Runnable() {
            @Override
            public void run() {
                AdfurikunSdk.play(appID);
            }
        });
    }

    /**
     * リワード再開処理
     */
    public static void onResume() {
        AdfurikunUnityManager.runOnUiThread(_activity, new Runnable() {
            @Override
            public void run() {
                if (!appIdList.isEmpty()) {
                    // Restarts loading for all recorded IDs in one call, in the order they were
                    // first initialized.
                    AdfurikunSdk.startLoading(appIdList.toArray(new String[appIdList.size()]));
                }
            }
        });
    }

    /**
     * リワード停止処理
     */
    public static void onPause() {
        AdfurikunUnityManager.runOnUiThread(_activity, new Runnable() {
            @Override
            public void run() {
                if (!appIdList.isEmpty()) {
                    // Stops loading for all recorded IDs in one call.
                    AdfurikunSdk.stopLoading(appIdList.toArray(new String[appIdList.size()]));
                }
            }
        });
    }

    /**
     * リワード破棄処理
     */
    public static void onDestroy() {
        AdfurikunUnityManager.runOnUiThread(_activity, new Runnable() {
            @Override
            public void run() {
                // Each ID loses its listener and its SDK registration; the list is cleared
                // afterwards, so initialize must run again before more use.
                for(String appId : appIdList) {
                    AdfurikunUnityManager.removeListener(appId);
                    AdfurikunSdk.removeAppId(appId);
                }
                appIdList.clear();
            }
        });
    }

    /**
     * デバッグログ出力
     */
    public static void mes(String mes) {
        Log.d("test", mes);
    }
}
