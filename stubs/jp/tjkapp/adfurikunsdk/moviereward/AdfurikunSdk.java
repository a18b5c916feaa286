// Stand-in for the ad SDK: a game brings the real one. No ad network is reached here: an ad that
// is loading is there at once, and listeners are called synchronously on the calling thread.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;

public class AdfurikunSdk {

    private static final String TAG = "AdfurikunSdk";
    /** The network key that this stand-in reports for what it plays. */
    private static final String NETWORK_KEY = "standin";

    private static boolean sInitialized;
    private static String sPlatformType;
    private static String sPlatformVersion;
    private static AdfurikunMovieListener sListener;
    private static final HashMap<String, AdfurikunMovieType.AdType> sAppIds = new HashMap<>();
    private static final HashSet<String> sLoading = new HashSet<>();
    private static final HashSet<String> sPrepared = new HashSet<>();

    public static void initialize(Activity activity) {
        sInitialized = true;
    }

    public static boolean isInitialize() {
        return sInitialized;
    }

    public static void setPlatformInfo(String type, String version) {
        sPlatformType = type;
        sPlatformVersion = version;
        Log.i(TAG, "platform " + sPlatformType + " " + sPlatformVersion);
    }

    public static void addAppId(String appID, AdfurikunMovieType.AdType type) {
        sAppIds.put(appID, type);
    }

    public static void removeAppId(String appID) {
        sAppIds.remove(appID);
        sLoading.remove(appID);
        sPrepared.remove(appID);
    }

    public static void setAdfurikunMovieListener(AdfurikunMovieListener listener) {
        sListener = listener;
    }

    public static void startLoading(String... appIDs) {
        for (String appID : appIDs) {
            if (sAppIds.containsKey(appID)) {
                sLoading.add(appID);
                prepare(appID);
            }
        }
    }

    public static void stopLoading(String... appIDs) {
        for (String appID : appIDs) {
            sLoading.remove(appID);
        }
    }

    public static boolean isPrepared(String appID) {
        return sPrepared.contains(appID);
    }

    public static void play(String appID) {
        if (!sPrepared.remove(appID)) {
            if (sListener != null) {
                sListener.onFailedPlaying(movieData(appID, ""));
            }
            return;
        }
        MovieData data = movieData(appID, NETWORK_KEY);
        if (sListener != null) {
            sListener.onStartPlaying(data);
            sListener.onFinishedPlaying(data);
            sListener.onAdClose(data);
        }
        if (sLoading.contains(appID)) {
            prepare(appID);
        }
    }

    private static void prepare(String appID) {
        sPrepared.add(appID);
        if (sListener != null) {
            sListener.onPrepareSuccess(appID);
        }
    }

    private static MovieData movieData(String appID, String adnetworkKey) {
        MovieData data = new MovieData();
        data.adfurikunAppId = appID;
        data.adnetworkKey = adnetworkKey;
        return data;
    }
}
