// Stand-in for the ad SDK: a game brings the real one. No ad network is reached here.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieListener {

    void onPrepareSuccess(String appID);

    void onStartPlaying(MovieData movieData);

    void onFinishedPlaying(MovieData movieData);

    void onFailedPlaying(MovieData movieData);

    void onAdClose(MovieData movieData);
}
