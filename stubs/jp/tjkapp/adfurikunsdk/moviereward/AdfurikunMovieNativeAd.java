// Stand-in for the ad SDK's native video ad: a game brings the real one. No ad network is reached
// here: a load is there at once, its view is one solid colour at the ad's size, and listeners are
// called synchronously on the calling thread.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdfurikunMovieNativeAd {

    private final Activity mActivity;
    private final String mAppID;
    private int mWidth;
    private int mHeight;
    private boolean mPaused = true;
    private boolean mLoaded;
    private View mView;
    private AdfurikunNativeAdLoadListener mLoadListener;
    private AdfurikunNativeAdVideoListener mVideoListener;

    public AdfurikunMovieNativeAd(Activity activity, String appID, int width, int height) {
        mActivity = activity;
        mAppID = appID;
        mWidth = width;
        mHeight = height;
    }

    public void setAdfurikunNativeAdLoadListener(AdfurikunNativeAdLoadListener listener) {
        mLoadListener = listener;
    }

    public void setAdfurikunNativeAdVideoListener(AdfurikunNativeAdVideoListener listener) {
        mVideoListener = listener;
    }

    public void resume() {
        mPaused = false;
    }

    public void pause() {
        mPaused = true;
    }

    public void load() {
        if (mPaused) {
            if (mLoadListener != null) {
                mLoadListener.onNativeAdLoadError(new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.OTHER_ERROR), mAppID);
            }
            return;
        }
        mLoaded = true;
        if (mLoadListener != null) {
            mLoadListener.onNativeAdLoadFinish(new AdfurikunMovieNativeAdInfo(), mAppID);
        }
    }

    public View getNativeAdView() {
        if (mLoaded && mView == null) {
            mView = new View(mActivity);
            mView.setBackgroundColor(Color.rgb(0x20, 0x60, 0xC0));
            mView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        }
        return mView;
    }

    public void changeAdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        if (mView != null) {
            ViewGroup.LayoutParams params = mView.getLayoutParams();
            params.width = mWidth;
            params.height = mHeight;
            mView.setLayoutParams(params);
        }
    }

    public void play() {
        if (mVideoListener == null) {
            return;
        }
        if (mLoaded) {
            mVideoListener.onNativeAdViewPlayStart(mAppID);
            mVideoListener.onNativeAdViewPlayFinish(mAppID, true);
        } else {
            mVideoListener.onNativeAdViewPlayFail(mAppID, new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.OTHER_ERROR));
        }
    }

    public void releaseNativeAdView() {
        mView = null;
    }

    public void remove() {
        mLoaded = false;
        mView = null;
    }
}
