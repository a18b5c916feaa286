package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

/**
 * Unity側が実装するリワード用リスナー
 */
public interface UnityMovieListener {

    /**
     * 再生準備完了
     * @param appID アプリID
     */
    public void onPrepareSuccess(String appID);

    /**
     * 再生開始
     * @param appID アプリID
     * @param adnetworkKey アドネットワークキー
     */
    public void onStartPlaying(String appID, String adnetworkKey);

    /**
     * 再生完了
     * @param appID アプリID
     * @param adnetworkKey アドネットワークキー
     */
    public void onFinishedPlaying(String appID, String adnetworkKey);

    /**
     * 再生失敗
     * @param appID アプリID
     * @param adnetworkKey アドネットワークキー
     */
    public void onFailedPlaying(String appID, String adnetworkKey);

    /**
     * 広告クローズ
     * @param appID アプリID
     * @param adnetworkKey アドネットワークキー
     */
    public void onAdClose(String appID, String adnetworkKey);
}
