/*
 * Shared plumbing for the Unity plugin controllers: a process-wide singleton holds a map from app
 * ID to a plugin listener, plus one AdfurikunMovieListener handed to the SDK that looks up the
 * listener for each event's app ID and forwards the event, dropping it when none is registered. It
 * also offers helpers for posting to the UI thread, converting dp to px and checking app IDs.
 * initialize posts SDK setup to the UI thread; the controllers check AdfurikunSdk.isInitialize, so
 * this must run before they register IDs.
 */
package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

import android.app.Activity;

import java.util.HashMap;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import jp.tjkapp.adfurikunsdk.moviereward.MovieData;

/**
 * Adfurikun Unity共通処理クラス
 */
public class AdfurikunUnityManager {

	/**
	 * プラットフォーム種別定義
	 */
	protected static final String PLATFORM_TYPE = "unity";

	/**
	 * リスナー用の定義
	 */
	protected interface AdfurikunUnityMovieListener {
		public void onPrepareSuccess(String appID);

		public void onStartPlaying(MovieData movieData);

		public void onFinishedPlaying(MovieData movieData);

		public void onFailedPlaying(MovieData movieData);

		public void onAdClose(MovieData movieData);
	}
	/**
	 * One listener per app ID; adding for an existing ID replaces the earlier one.
	 */
	private HashMap<String, AdfurikunUnityMovieListener> mListenerMap = new HashMap<String, AdfurikunUnityMovieListener>();

	/**
	 * Created lazily and then reused, so every registration hands the SDK the same object.
	 */
	private AdfurikunMovieListener mMovieListener;

	/**
	 * 1アプリ内に1つを保証するためのシングルトンパターンInner Classです。
	 */
	private static class SingletonHolder {
		/**
		 * Holder idiom: the JVM creates the instance on the first getInstance call, and class
		 * initialization makes that happen once.
		 */
		private static final AdfurikunUnityManager sInstance = new AdfurikunUnityManager();
	}

	/**
	 * インスタンス取得
	 * @return インスタンス
	 */
	public static AdfurikunUnityManager getInstance() {
		return SingletonHolder.sInstance;
	}

	/**
	 * Manager初期処理
	 * @param activity アクティビティ
	 * @param version プラグインバージョン
	 */
	public static void initialize(final Activity activity, final String version) {
		runOnUiThread(activity, new Runnable() {
			@Override
			public void run() {
				// Repeated calls leave the SDK alone, so the platform version passed by the first
				// successful call is the one kept.
				if (!AdfurikunSdk.isInitialize()) {
					AdfurikunSdk.initialize(activity);
					AdfurikunSdk.setPlatformInfo(PLATFORM_TYPE, version);
				}
			}
		});
	}

	/**
	 * リスナー追加処理
	 * @param key アプリID
	 * @param listener リスナー
	 */
	protected static void addListener(String key, AdfurikunUnityMovieListener listener) {
		AdfurikunUnityManager manager = AdfurikunUnityManager.getInstance();
		// The manager's listener dispatches by this key, so it must be the same ID the SDK reports
		// in its events.
		manager.mListenerMap.put(key, listener);
	}

	/**
	 * リスナー削除処理
	 * @param key アプリID
	 */
	protected static void removeListener(String key) {
		AdfurikunUnityManager manager = AdfurikunUnityManager.getInstance();
		manager.mListenerMap.remove(key);
	}

	/**
	 * Adfurikun用のリスナ取得処理
	 * @return Adfurikun用のリスナ
	 */
	protected static AdfurikunMovieListener getAdfurikunMovieListener() {
		final AdfurikunUnityManager manager = AdfurikunUnityManager.getInstance();
		// Built on first request; later calls return the same instance.
		if (manager.mMovieListener == null) {
			manager.mMovieListener = new AdfurikunMovieListener() {
				@Override
				public void onPrepareSuccess(String appID) {
					// Prepare events carry only the ID, while the other events are routed by
					// movieData.adfurikunAppId.
					AdfurikunUnityMovieListener l = manager.getAdfurikunUnityMovieListener(appID);
					if (l != null) {
						l.onPrepareSuccess(appID);
					}
				}

				@Override
				public void onStartPlaying(MovieData movieData) {
					AdfurikunUnityMovieListener l = manager.getAdfurikunUnityMovieListener(movieData.adfurikunAppId);
					if (l != null) {
						l.onStartPlaying(movieData);
					}
				}

				@Override
				public void onFinishedPlaying(MovieData movieData) {
					AdfurikunUnityMovieListener l = manager.getAdfurikunUnityMovieListener(movieData.adfurikunAppId);
					if (l != null) {
						l.onFinishedPlaying(movieData);
					}
				}

				@Override
				public void onFailedPlaying(MovieData movieData) {
					AdfurikunUnityMovieListener l = manager.getAdfurikunUnityMovieListener(movieData.adfurikunAppId);
					if (l != null) {
						l.onFailedPlaying(movieData);
					}
				}

				@Override
				public void onAdClose(MovieData movieData) {
					AdfurikunUnityMovieListener l = manager.getAdfurikunUnityMovieListener(movieData.adfurikunAppId);
					if (l != null) {
						l.onAdClose(movieData);
					}
				}
			};
		}

		return manager.mMovieListener;
	}

	/**
	 * Unity用のリスナ取得処理
	 * @param appid アプリID
	 * @return Unity用リスナ
	 */
	private AdfurikunUnityMovieListener getAdfurikunUnityMovieListener(String appid) {
		return mListenerMap.get(appid);
	}

	/**
	 * UIThread上でRunnableを起動します
	 * @param activity アクティビティ
	 * @param runnable 実行対象のRunnable
	 */
	protected static void runOnUiThread(Activity activity, Runnable runnable) {
		// With a null activity the runnable is dropped without running or any error.
		if (activity != null) {
			activity.runOnUiThread(runnable);
		}
	}

	/**
	 * DPをPXに変換します
	 * @param activity アクティビティ
	 * @param dp DP指定のサイズ
	 * @return PX指定のサイズ
	 */
	protected static int convertDpToPx(Activity activity, int dp) {
		if (activity != null) {
			// The product is truncated: 90 dp at density 2.625 gives 236.25, returned as 236.
			return (int)(dp * activity.getResources().getDisplayMetrics().density);
		}
		// Without an activity the dp value is returned unchanged as pixels.
		return dp;
	}

	/**
	 * アプリIDが空であるかチェック処理
	 *
	 * @param appID   アプリID
	 * @return true:空 / false:有効値
	 */
	protected static boolean isEmptyAppId(String appID) {
		boolean ret = true;
		// Whitespace-only IDs count as empty: "  " trims to length 0, so the result stays true.
		if (appID != null && appID.trim().length() > 0) {
			ret = false;
		}
		return ret;
	}
}
