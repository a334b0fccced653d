package net.mivonor.components;

/**
 * Notified when a page load starts, and when it succeeds or fails.
 */
public interface PageLoadingListener {
    /**
     *  PageLoading 시작시 호출.
     */
    void onStartPageLoading();

    /**
     *  PageLoading 성공시 호출.
     */
    void onSuccessPageLoading(Object itemsAdapter);

    /**
     * PageLoading 실패시 호출.
     * @param error error
     */
    void onErrorPageLoading(Object error);
}
