package net.mivonor.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

/**
 * 
 * 기본 리스트뷰 어댑터에 섹션을 적용한 어댑터.
 *   - 섹션별 header/footer 를 추가시킨다.
 *   - 아래의 함수들을 구현해야 한다.
 *   - getSectionHeaderView(int section, View convertView, ViewGroup parent)
 *   - getSectionFooterView(int section, View convertView, ViewGroup parent)
 *   - getSectionItemView(int section, int row, View convertView, ViewGroup parent)
 *
 * Multiple sections adapter
 */
public abstract class MultiSectionAdapter extends BaseAdapter {

    /**
     * View types are laid out as follows. 0 and 1 are fixed header and footer, 2 is the default
     * item, 3 is an unregistered item, and registered identifiers start at 4. In non-fixed mode,
     * per-section header and footer types follow after those.
     */
    public static final String TAG="MultiSectionAdapter";

    /**
     * 기본형 header/footer 타입
     */
    public static final int SECTION_VIEW_TYPE_FIXED_HEADER  = 0;
    public static final int SECTION_VIEW_TYPE_FIXED_FOOTER  = 1;

    /**
     * 기본형 데이터 아이템 타입
     */
    public static final int SECTION_VIEW_TYPE_DEFAULT_ITEM  = 2;
    
    /**
     * 섹션 리스트뷰의 기본형 타입 갯수
     */
    public static final int SECTION_FIXED_VIEW_TYPE_COUNT = 4;

    /**
     * 식별자가 등록되지 않은 아이템의 기본 타입
     */
    public static final int SECTION_VIEW_TYPE_ITEM  = SECTION_FIXED_VIEW_TYPE_COUNT - 1;

    /**
     * 
     * 섹션 단위 데이터
     * 
     */
    private class SectionInfo {
        public ArrayList items;
        public int numHeaders;
        public int numItems;
        public int numFooters;
        /**
         * Caches the sizes from the time of init. If the items list changes afterwards, getCount
         * does not follow until putSection is called again.
         */
        public int numViews;  /* (numHeaders+numItems+numFooters) 총 갯수 정보 */
        
        public void init(ArrayList items, boolean useHeader, boolean useFooter) {
            this.items = items;
            
            this.numItems = (items != null) ? items.size() : 0;
            
            this.numHeaders = (useHeader) ? 1 : 0;
            this.numFooters = (useFooter) ? 1 : 0;
            
            this.numViews = this.numItems + this.numHeaders + this.numFooters;
        }
    }
    
    /**
     * 리스트뷰용 헤더/푸터 뷰 타입 리스트 (<view position, view type>)
     */
    private HashMap<Integer, Integer> mHederFooterViewTypes = new HashMap<Integer, Integer> ();
    
    /**
     * 리스트뷰 아이템 뷰 종류 리스트
     */
    private HashMap<String, Integer> mItemViewTypes = new HashMap<String, Integer> ();

    /**
     * 섹션 리스트뷰에 사용할 섹션 데이터
     */
    private TreeMap<Integer, SectionInfo> mSectionDatas = new TreeMap<Integer, SectionInfo> ();
    /**
     * Only its length is used. The sections themselves are fetched by the index 0..length-1.
     */
    private Integer[] mSectionIndexes = new Integer[0];

    /**
     * 리스트뷰의 총 view 갯수
     */
    private int mTotalViewCount = 0;
    
    /**
     * 헤더가 fixed 형태인지 여부 (false 면 스크롤 하는 방식의 헤더)
     */
    private boolean mUseFixedHeader = false;
    
    /**
     * 모든 섹션 데이터를 삭제한다. 추가된 데이터 정보를 초기화했을때 사용한다. 
     */
    public void clearData() {
        mSectionDatas.clear();
        // Recomputes the cached counts but does not notify the list. Call notifyDataSetChanged to
        // refresh the views.
        calculateViewCountAndType();
    }
    
    /**
     * 섹션 데이터를 추가해주는 함수. 이 함수를 사용해야 해당 데이터를 보여주는 추가 처리를 할 수 있다.
     */
    public void putSection(int section, ArrayList items, boolean useHeader, boolean useFooter) {
        // A null list is ignored. Reusing a section number replaces that section. Nothing is
        // recomputed until notifyDataSetChanged runs.
        if(items != null) {
            SectionInfo sectionInfo = new SectionInfo();
            sectionInfo.init(items, useHeader, useFooter);
            mSectionDatas.put(section, sectionInfo);
        }
    }
        
    /**
     * 데이터가 변경되었을 경우 데이터 정보를 갱신해주어야 하고 기존 함수를 호출해주기 위해 override
     */
    @Override
    public void notifyDataSetChanged() {
        calculateViewCountAndType();
        super.notifyDataSetChanged();
    }
    
    /**
     * 전체 view 갯수를 구하는 함수
     * BaseAdapter 의 getCount 함수가 호출될때마다 중복 계산하지 않도록 캐시를 두고 처리한다. 
     * 또한 각 view position 별 헤더/푸터 view type 도 캐시를 두고 처리한다.
     */
    public void calculateViewCountAndType() {
        
        int viewPos = 0;
        Set<Integer> keys = mSectionDatas.keySet();
        int keysCount = keys.size();
        mSectionIndexes = keys.toArray(new Integer[keysCount]);
        mHederFooterViewTypes.clear();

        if(mUseFixedHeader) {
            for (int i = 0; i < keysCount; i++) {
                // Sections are looked up by 0..count-1, not by their keys, so section numbers must
                // run contiguously from 0. A gap returns null here.
                SectionInfo sectionInfo = mSectionDatas.get(i);
                if (sectionInfo.numHeaders > 0) {
                    /* backup view type */
                    mHederFooterViewTypes.put(viewPos, SECTION_VIEW_TYPE_FIXED_HEADER);
                }
                if (sectionInfo.numFooters > 0) {
                    /* backup view type */
                    mHederFooterViewTypes.put(viewPos + sectionInfo.numHeaders
                            + sectionInfo.numItems, SECTION_VIEW_TYPE_FIXED_FOOTER);
                }
                // Position example: a section with a header, 3 items and a footer occupies 5
                // positions. Its header is at 0, its footer at 4, and the next section starts at
                // 5.
                viewPos += sectionInfo.numViews;
            }
        } else {
            for (int i = 0; i < keysCount; i++) {
                SectionInfo sectionInfo = mSectionDatas.get(i);
                if (sectionInfo.numHeaders > 0) {
                    /* backup view type */
                    int viewType = (mItemViewTypes.size() + SECTION_FIXED_VIEW_TYPE_COUNT) + (i * 2); /* * 2 => 섹션마다 헤더/푸터 두 타입 */
                    mHederFooterViewTypes.put(viewPos, viewType);
                }
                if (sectionInfo.numFooters > 0) {
                    /* backup view type */
                    int viewType = (mItemViewTypes.size() + SECTION_FIXED_VIEW_TYPE_COUNT) + (i * 2) + 1;
                    mHederFooterViewTypes.put(viewPos + sectionInfo.numHeaders
                            + sectionInfo.numItems, viewType);
                }
                viewPos += sectionInfo.numViews;
            }
        }

        mTotalViewCount = viewPos;
    }
    
    /**
     * 리스트뷰의 섹션 갯수를 반환한다.
     */
    public int getSectionCount() {
        return mSectionDatas.size();
    }
    
    /**
     * 지정된 섹션의 아이템 갯수를 반환한다. (헤더/푸터 제하고)
     */
    public int getItemCountOfSection(int section) {
        
        int nItemCount = 0;
        SectionInfo sectionInfo = mSectionDatas.get(section);
        
        if(sectionInfo != null) {
            nItemCount = sectionInfo.items.size();
        }
        
        return nItemCount;
    }
    
    /**
     * 전체 섹션의 아이템 총 갯수를 반환한다.
     */
    public int getAllItemCount() {
        int nCount = 0;
        
        final int nSectionCount = mSectionDatas.size();
        for(int i=0; i<nSectionCount; i++) {
            // Uses the live list sizes and assumes contiguous section numbers from 0.
            nCount += mSectionDatas.get(i).items.size();
        }
        
        return nCount;
    }
    
    /**
     * 지정된 위치의 데이터 아이템을 반환한다.
     */
    public Object getSectionItem(int section, int row) {
        
        Object object = null;
        SectionInfo sectionInfo = mSectionDatas.get(section);
        
        if(sectionInfo != null) {
            ArrayList items = sectionInfo.items;
            // A row past the end gives null. A negative row throws.
            if(items.size() > row) {
                object = items.get(row);
            }
        }
        
        return object;
    }
    
    /**
     * 아이템 뷰정보 초기화 처리를 한다.
     */
    public void clearSectionItemViewType() {
        mItemViewTypes.clear();
    }
    
    /**
     * 아이템 뷰타입 식별자를 등록한다.
     */
    public int addItemViewTypeIdentifier(String identifier) {
        // Types are numbered by registration order: the first identifier gets 4, the next 5.
        Integer existingType = mItemViewTypes.get(identifier);
        if (existingType != null) {
            return existingType;
        }
        int viewType = mItemViewTypes.size() + SECTION_FIXED_VIEW_TYPE_COUNT;
        mItemViewTypes.put(identifier, viewType);
        return viewType;
    }

    /**
     * row,section 정보용 아이템 뷰 식별자를 반환한다.
     * 
     *   - 커스터마이징된 아이템 뷰타입을 사용할 경우 식별자를 override 해야 한다.
     */
    public String getItemViewTypeIdentifier(int section, int row) {
        return "";
    }
    
    /**
     * row,section 정보용 아이템 뷰 타입을 반환한다.
     */
    public int getSectionItemViewType(int section, int row) {
        
        int viewType = SECTION_VIEW_TYPE_ITEM;
        String identifier = getItemViewTypeIdentifier(section, row);
        
        if(mItemViewTypes.containsKey(identifier)) {
            viewType = mItemViewTypes.get(identifier);
        }
        
        return viewType;
    }
    
    /**
     * header 가 fixed 타입으로 표현되는지 여부를 반환하는 함수
     */
    public boolean isUseFixedHeader() {
        return mUseFixedHeader;
    }

    /**
     * header 가 fixed 타입으로 표현이 되는지 설정하는 함수
     * @param useFixedHeader
     */
    public void setUseFixedHeader(boolean useFixedHeader) {
        // Takes effect only at the next calculateViewCountAndType, because the header and footer
        // types are cached there.
        this.mUseFixedHeader = useFixedHeader;
    }
 
    
    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);
    public abstract View getSectionFooterView(int section, View convertView, ViewGroup parent);
    public abstract View getSectionItemView(int section, int row, View convertView, ViewGroup parent);
    
    // getCount 는 데이터 전체 개수를 반환하는 메소드는 아니다.
    @Override
    public int getCount() {
        // Counts headers, items and footers of all sections, as cached at the last recalculation.
        return mTotalViewCount;
    }

    /**
     * positon view 의 아이템 id 를 반환한다. (오버라이드 대상)
     */
    @Override
    public long getItemId(int position) {
        /* optional implement */
        return position;
    }

    /**
     * positon view 의 실제 정보 데이터를 반환한다. (오버라이드 대상)
     */
    @Override
    public Object getItem(int position) {
        /* optional implement */
        return null;
    }

    /**
     * position 의 뷰 타입을 반환한다.
     */
    @Override
    public int getItemViewType(int position) {

        int viewType = SECTION_VIEW_TYPE_ITEM;
        
        /* fixed header/footer view type */
        if(mHederFooterViewTypes.containsKey(position)) {
            viewType = mHederFooterViewTypes.get(position);
        }
        /* views view type */
        else {
            int sectionLength = mSectionIndexes.length;
            for(int i=0; i<sectionLength; i++) {
                
                int section = i;
                SectionInfo sectionInfo = mSectionDatas.get(section);
                int numViews = sectionInfo.numViews;
                
                // Headers and footers were already matched through the cached map, so only item
                // positions reach this branch.
                if (position >= numViews) {
                    position -= numViews;
                } else {
                    int row = position - sectionInfo.numHeaders;
                    viewType = getSectionItemViewType(section, row);
                    break;
                }
            }
        }
        
        return viewType;
    }

    /**
     * 구현된 뷰 타입 갯수 반환 함수
     */
    @Override
    public int getViewTypeCount() {
        // Every returned view type must be below this count. With 2 identifiers and 3 non-fixed
        // sections the count is 4+2+6=12 and the largest type is 11. ListView reads this when the
        // adapter is set, so the identifiers and the section count should be settled by then.
        int numViewTypes = SECTION_FIXED_VIEW_TYPE_COUNT + mItemViewTypes.size();

        if(!mUseFixedHeader) {
            numViewTypes += ((mSectionDatas.size()) * 2);
        }
        
        return numViewTypes;
    }

    /**
     * positon view 의 내부 view 를 반환한다.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        
        int sectionLength = mSectionIndexes.length;
        for(int section = 0; section < sectionLength; section++) {
            SectionInfo sectionInfo = mSectionDatas.get(section);

            int numViews = sectionInfo.numViews;
            if(position >= numViews) {
                position -= numViews;
            } else {
                if(position < sectionInfo.numHeaders) {
                    view = getSectionHeaderView(section, convertView, parent);
                } else {
                    int row = position - sectionInfo.numHeaders;
                    
                    if(row < sectionInfo.numItems) {
                        view = getSectionItemView(section, row, convertView, parent);
                    } else {
                        view = getSectionFooterView(section, convertView, parent);
                    }
                }
                break;
            }
        }
        
        // Returns null for a position beyond the cached total.
        return view;
    }
}
