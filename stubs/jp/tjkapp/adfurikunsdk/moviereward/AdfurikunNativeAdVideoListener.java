// Stand-in for the ad SDK: a game brings the real one. No ad network is reached here.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunNativeAdVideoListener {

    void onNativeAdViewPlayStart(String appID);

    void onNativeAdViewPlayFinish(String appID, Boolean isCompleted);

    void onNativeAdViewPlayFail(String appID, AdfurikunMovieError error);
}
