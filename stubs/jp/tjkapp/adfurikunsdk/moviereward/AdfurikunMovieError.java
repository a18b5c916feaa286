// Stand-in for the ad SDK: a game brings the real one. No ad network is reached here.
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieError {

    public enum MovieErrorType {
        OTHER_ERROR
    }

    public MovieErrorType errorType;

    public AdfurikunMovieError(MovieErrorType errorType) {
        this.errorType = errorType;
    }
}
