package net.mivonor.components;

/**
 * Paging state and controls for components that load their data page by page.
 */
public interface Pageable {
    /**
     * 페이징 컴포넌트인지 여부
     */
    boolean isPagingEnabled();

    /**
     * 현재 페이지 반환
     */
    int getCurrentPage();

    /**
     * load next page
     */
    void loadNextPage();

    /**
     * load next page 가능한지 여부
     */
    boolean canLoadNextPage();

    /**
     * Next 페이지를 불러오고 있는지 여부
     */
    boolean isLoadingNextPage();

    /**
     * 해당 Component 에 PageLoadingListener 를 할당.
     */
    void setPageLoadingListener(PageLoadingListener pageLoadingListener);
}
