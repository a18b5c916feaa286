// Stand-in for the ad SDK: a game brings the real one. No ad network is reached here.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunNativeAdLoadListener {

    void onNativeAdLoadFinish(AdfurikunMovieNativeAdInfo adfurikunMovieNativeAdInfo, String adfurikunAppID);

    void onNativeAdLoadError(AdfurikunMovieError adfurikunMovieError, String adfurikunAppID);
}
