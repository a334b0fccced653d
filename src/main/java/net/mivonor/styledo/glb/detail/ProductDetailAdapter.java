/*
 * Supplies the pages of a product detail pager. Each page is a ComponentView built from the
 * "detail_page_layout" template and the data map at its position, with the activity passed as both
 * context and a further argument. Views on screen are tracked by position from instantiateItem
 * until destroyItem, so updateView can push changed data into a live page. The list-changing
 * methods never call notifyDataSetChanged, so that is left to the caller.
 */
package net.mivonor.styledo.glb.detail;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.util.LogUtil;

public class ProductDetailAdapter extends PagerAdapter {
    public static final String TAG = "ProductDetailAdapter";

    private ProductDetailActivity mActivity;
    /**
     * Holds only pages currently instantiated, keyed by pager position.
     */
    private HashMap<Integer,ComponentView> mPageViews;

    private ArrayList<HashMap> mDatas;

    public ProductDetailAdapter( ProductDetailActivity activity) {
        mPageViews = new HashMap<>();

        mDatas = new ArrayList<>();

        mActivity = activity;
    }

    @Override
    public int getCount() {
        if(mDatas==null)
            return 0;

        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the ComponentView itself as the page key.
        return view==object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HashMap template = ComponentManager.getInstance().getTemplateProperty("detail_page_layout");
        // A position past the end of the list passes null data to createComponent instead of
        // throwing.
        HashMap data = mDatas.size()>position ? mDatas.get(position) : null;

        ComponentView componentView = ComponentManager.getInstance().createComponent(mActivity, container, template, data, mActivity);
        // Replaces any view stored earlier for the same position.
        mPageViews.put(position, componentView);

        return componentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
        mPageViews.remove(position);
    }


    public HashMap getItem(int index) {
        return mDatas.get(index);
    }

    public void addItems(ArrayList<HashMap> datas) {
        mDatas.addAll(datas);
    }

    public void addItem(HashMap data) {
        mDatas.add(data);
    }

    /**
     * Throws IndexOutOfBoundsException for a position not yet in the list. Follow with
     * updateView(index) to refresh a page already on screen.
     */
    public void setItem(int index, HashMap data) {
        mDatas.set(index, data);
    }

    /**
     * With 3 items, updateView(3) only logs. An in-range page that is not instantiated has no
     * stored view, so nothing is redrawn.
     */
    public void updateView(int index) {
        if( index < 0 || index >= mDatas.size() ) {
            LogUtil.e(TAG, "The index " + index + " is out of bounds.");
            return;
        }

        HashMap data = mDatas.get(index);
        ComponentView componentView = mPageViews.get(index);
        if(componentView != null) {
            componentView.updateContents(data);
        }
    }//end of updateView
}
