/*
 * Records the reward callbacks in order, as strings that tests compare in one assertion.
 */
package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

import java.util.List;

/**
 * The game's side of the reward callbacks: writes each one down as "event appID [adnetworkKey]".
 */
class RecordingListener implements UnityMovieListener {

    /**
     * The list belongs to the caller, which reads and clears it directly between steps.
     */
    private final List<String> mEvents;

    RecordingListener(List<String> events) {
        mEvents = events;
    }

    @Override
    public void onPrepareSuccess(String appID) {
        // A prepare has no network key, so only the app id is written.
        mEvents.add("prepare " + appID);
    }

    @Override
    public void onStartPlaying(String appID, String adnetworkKey) {
        mEvents.add("start " + appID + " " + adnetworkKey);
    }

    @Override
    public void onFinishedPlaying(String appID, String adnetworkKey) {
        mEvents.add("finish " + appID + " " + adnetworkKey);
    }

    @Override
    public void onFailedPlaying(String appID, String adnetworkKey) {
        // When the key is empty, the line ends in a space, as in "fail reward_app ".
        mEvents.add("fail " + appID + " " + adnetworkKey);
    }

    @Override
    public void onAdClose(String appID, String adnetworkKey) {
        mEvents.add("close " + appID + " " + adnetworkKey);
    }
}
