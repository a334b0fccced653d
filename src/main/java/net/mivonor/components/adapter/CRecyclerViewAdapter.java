package net.mivonor.components.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 컴포넌트 관리를 지원하는 RecyclerView의 어댑터.
 * <ul>
 * <li>최소 0개의 영역(section)과 각 영역에 대하여 0개의 항목을 갖음.</li>
 * </ul>
 */
public abstract class CRecyclerViewAdapter extends RecyclerView.Adapter<ComponentViewHolder> {

    /**
     * Negative markers stored in place of an item position; real items use positions 0 and up, so
     * any negative value means a header or footer row. The list header and footer also store their
     * marker as the section.
     */
    protected final static int POSITION_HEADER = -1;
    protected final static int POSITION_FOOTER = -2;
    protected final static int POSITION_SECTION_HEADER = -3;
    protected final static int POSITION_SECTION_FOOTER = -4;

    /**
     * View types for the list header and footer reuse -1 and -2, so subclass view types must avoid
     * these values or onCreateViewHolder will send them to the header or footer factory.
     */
    protected final static int TYPE_HEADER = POSITION_HEADER;
    protected final static int TYPE_FOOTER = POSITION_FOOTER;

    /**
     * Parallel arrays indexed by adapter position. The initial length of 3 is replaced by setup();
     * until then mTotalViewCount is 0, so RecyclerView asks for no rows.
     */
    private int[] mSectionForIndex = new int[3];
    private int[] mPositionInSectionForIndex = new int[3];
    private int[] mViewTypeForIndex = new int[3];
    private int mTotalViewCount = 0;

    public CRecyclerViewAdapter() {
        super();

        // Only onChanged is handled, so the position arrays are rebuilt after
        // notifyDataSetChanged.
        registerAdapterDataObserver(new DataChangeObserver());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Builds the position arrays before the RecyclerView first asks for counts or types.
        setup();
    }

    @Override
    public ComponentViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        ComponentViewHolder viewHolder;

        // Dispatch uses the view type alone, so section headers, section footers and items all go
        // to onCreateComponentViewHolder with the type the subclass gave them.
        switch (viewType) {
            case TYPE_HEADER:
                viewHolder = onCreateHeaderViewHolder(container, viewType);
                break;
            case TYPE_FOOTER:
                viewHolder = onCreateFooterViewHolder(container, viewType);
                break;
            default:
                viewHolder = onCreateComponentViewHolder(container, viewType);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ComponentViewHolder itemHolder, int viewIndex) {
        // viewIndex is the adapter position and must be below the count from the last setup().
        int section = mSectionForIndex[viewIndex];
        int positionInSection = mPositionInSectionForIndex[viewIndex];

        // 해당 section에 대한 위치에 따라서 바인딩 처리(Header, Footer 또는 Item).
        switch (positionInSection) {
            case POSITION_HEADER:
                onBindHeaderViewHolder(itemHolder);
                break;
            case POSITION_FOOTER:
                onBindFooterViewHolder(itemHolder);
                break;
            case POSITION_SECTION_HEADER:
                onBindSectionHeaderViewHolder(itemHolder, section);
                break;
            case POSITION_SECTION_FOOTER:
                onBindSectionFooterViewHolder(itemHolder, section);
                break;
            // Any non-negative value is the item's position within its section.
            default:
                // section의 항목에 대한 바인딩 처리.
                onBindItemViewHolder(itemHolder, section, positionInSection);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mTotalViewCount;
    }

    /**
     * 지정 index위치의 view에 대한 view종류 정보를 리턴.
     * @param viewIndex view index
     * @return <code>TYPE_HEADER<code/>, <code>TYPE_FOOTER<code/> 또는 section별로 지정된 view 종류
     * @see #TYPE_HEADER
     * @see #TYPE_FOOTER
     * @see #onCreateHeaderViewHolder(android.view.ViewGroup, int)
     * @see #onCreateFooterViewHolder(android.view.ViewGroup, int)
     */
    @Override
    public int getItemViewType(int viewIndex) {
        return mViewTypeForIndex[viewIndex];
    }

    /**
     * A position at or past the array length gives false instead of throwing; a negative position
     * still throws.
     */
    public boolean isHeader(int viewIndex) {
        return mPositionInSectionForIndex.length > viewIndex ? mPositionInSectionForIndex[viewIndex] == POSITION_HEADER : false;
    }

    public boolean isFooter(int viewIndex) {
        return mPositionInSectionForIndex.length > viewIndex ? mPositionInSectionForIndex[viewIndex] == POSITION_FOOTER : false;
    }

    public boolean isSectionHeader(int viewIndex) {
        return mPositionInSectionForIndex.length > viewIndex ? mPositionInSectionForIndex[viewIndex] == POSITION_SECTION_HEADER : false;
    }

    public boolean isSectionFooter(int viewIndex) {
        return mPositionInSectionForIndex.length > viewIndex ? mPositionInSectionForIndex[viewIndex] == POSITION_SECTION_FOOTER : false;
    }

    public boolean isItem(int viewIndex) {
        return mPositionInSectionForIndex.length > viewIndex ? mPositionInSectionForIndex[viewIndex] >= 0 : false;
    }

    /**
     * No bounds check; for the list header or footer this returns their marker (-1 or -2), not a
     * real section.
     */
    public int getSection(int viewIndex) {
        return mSectionForIndex[viewIndex];
    }

    public int getPositionInSection(int viewIndex) {
        return mPositionInSectionForIndex[viewIndex];
    }

    /**
     * Counting and filling call the callbacks in two separate passes, so they must answer the same
     * both times; a larger count in the second pass writes past the arrays, and a smaller one
     * leaves trailing entries at 0.
     */
    public void setup() {
        mTotalViewCount = countViews();

        mSectionForIndex = new int[mTotalViewCount];
        mPositionInSectionForIndex = new int[mTotalViewCount];
        mViewTypeForIndex = new int[mTotalViewCount];

        computeViewInfo();
    }

    protected abstract boolean hasHeader();

    protected abstract int getSectionCount();

    protected abstract boolean hasHeaderInSection(int section);

    protected abstract int getSectionHeaderViewType(int section);

    protected abstract int getItemCountInSection(int section);

    protected abstract int getSectionItemViewType(int section, int positionInSection);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract int getSectionFooterViewType(int section);

    protected abstract boolean hasFooter();

    protected abstract void onBindHeaderViewHolder(ComponentViewHolder holder);

    protected abstract void onBindSectionHeaderViewHolder(ComponentViewHolder holder, int section);

    protected abstract void onBindItemViewHolder(ComponentViewHolder holder, int section, int position);

    protected abstract void onBindSectionFooterViewHolder(ComponentViewHolder holder, int section);

    protected abstract void onBindFooterViewHolder(ComponentViewHolder holder);

    protected abstract ComponentViewHolder onCreateHeaderViewHolder(ViewGroup container, int viewType);

    protected abstract ComponentViewHolder onCreateFooterViewHolder(ViewGroup container, int viewType);

    protected abstract ComponentViewHolder onCreateComponentViewHolder(ViewGroup container, int viewType);

    /**
     * Called once per item while positions are computed; viewIndex counts items only, across all
     * sections, and totalCount is the item count of the current section.
     */
    protected abstract void onComputeSectionItemViewType(int section, int positionInSection, int sectionItemViewType, int viewIndex, int totalCount);

    /**
     * Example: a list header, section 0 with a header and 3 items, section 1 with 2 items and a
     * footer, and a list footer count as 1 + (1+3+0) + (0+2+1) + 1 = 9.
     */
    private int countViews() {
        int count = 0;

        // header 개수.
        count += hasHeader() ? 1 : 0;

        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            // section header 개수.
            count += hasHeaderInSection(section) ? 1 : 0;

            // item 개수.
            count += getItemCountInSection(section);

            // section footer 개수.
            count += hasFooterInSection(section) ? 1 : 0;
        }

        // footer 개수.
        count += hasFooter() ? 1 : 0;

        return count;
    }

    /**
     * Walks rows in the same order as countViews. For the 9-row example: 0 is the list header, 1
     * section 0's header, 2 to 4 its items at positions 0 to 2, 5 and 6 section 1's items, 7 its
     * footer, 8 the list footer.
     */
    private void computeViewInfo() {
        int sectionCount = getSectionCount();
        int viewIndex = 0;
        int itemViewIndex = 0;

        if (hasHeader()) {
            setViewInfo(viewIndex++, POSITION_HEADER, POSITION_HEADER, TYPE_HEADER);
        }

        for (int section = 0; section < sectionCount; section++) {
            // section header.
            if (hasHeaderInSection(section)) {
                int headerViewType = getSectionHeaderViewType(section);
                setViewInfo(viewIndex++, section, POSITION_SECTION_HEADER, headerViewType);
            }

            // section items.
            final int itemCount = getItemCountInSection(section);
            for (int positionInSection = 0; positionInSection < itemCount; positionInSection++) {
                int sectionItemViewType = getSectionItemViewType(section, positionInSection);
                setViewInfo(viewIndex++, section, positionInSection, sectionItemViewType);

                // itemViewIndex advances only for items, so the five items above receive 0 to 4
                // even though their adapter positions are 2 to 6.
                onComputeSectionItemViewType(section, positionInSection, sectionItemViewType, itemViewIndex++, itemCount);
            }

            // section footer.
            if (hasFooterInSection(section)) {
                int footerViewType = getSectionFooterViewType(section);
                setViewInfo(viewIndex++, section, POSITION_SECTION_FOOTER, footerViewType);
            }
        }

        if (hasFooter()) {
            setViewInfo(viewIndex++, POSITION_FOOTER, POSITION_FOOTER, TYPE_FOOTER);
        }
    }

    private void setViewInfo(int viewIndex, int section, int positionInSection, int viewType) {
        mSectionForIndex[viewIndex] = section;
        mPositionInSectionForIndex[viewIndex] = positionInSection;
        mViewTypeForIndex[viewIndex] = viewType;
    }

    private class DataChangeObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            // Recounts sections and items so the arrays match the subclass's new data.
            setup(); // for refreshing sections' item count.
        }
    }
}
