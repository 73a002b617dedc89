package unnamed;

/**
 * Receives fetched UpdateInfo2, or an UpdateError through the inherited onError.
 */
public interface UpdateInfoListener extends UpdateErrorListener {
    /**
     * 更新信息回调
     */
    void onUpdateInfo(UpdateInfo2 updateInfo);
}
