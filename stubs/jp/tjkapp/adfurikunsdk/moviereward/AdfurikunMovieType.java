// Stand-in for the ad SDK: a game brings the real one. No ad network is reached here.
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieType {

    public enum AdType {
        REWARD
    }
}
