package net.mivonor.styledo.glb.shopmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.Component;
import net.mivonor.components.ComponentView;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.styledo.glb.shopmain.ShopmainCategoryAdapter.ShopmainCategoryData;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.StorageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Category list of a shop. The main contents hold cate_list: each first-level category is a
 * section header, its sub_cate_list the rows under it, and their sub_cate_list the sub rows shown
 * under the tapped row (one row open at a time). ShopmainCategoryAdapter writes the chosen
 * category into ShopMainActivity and finishes this screen.
 */
public class ShopmainCategoryActivity extends BaseActivity {

    private static final String TAG = "ShopmainCategoryActivity";
    private static final String ROOT_LAYOUT = "shopmaincategory_root_layout";
    private static final String CATE_LIST = "cate_list";
    private static final String SUB_CATE_LIST = "sub_cate_list";
    private static final String CLOSED = "closed";

    /**
     * Static, so a reopened list shows the last choice: selected_position is the chosen (or
     * opened) row, filter_position the row whose sub rows were open.
     */
    public static int selected_position;
    public static int filter_position;

    private ListView listView;
    private ShopmainCategoryAdapter adapter;
    private ArrayList<ShopmainCategoryData> datas = new ArrayList<ShopmainCategoryData>();
    private JSONArray cateList;
    private int subDataCount;
    private int subParentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //! available check.
        if (this.getMainComponent() == null && this.isFinishing()) {
            return;
        }

        ComponentView root = getComponentWithID(ROOT_LAYOUT);
        if (root instanceof ViewGroup) {
            listView = new ListView(this);
            listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adapter = new ShopmainCategoryAdapter(this, 0, datas);
            listView.setAdapter(adapter);
            ((ViewGroup) root).addView(listView);
        }

        // Contents given with the open order are here already; loaded ones come in onFinishDataLoading.
        setCategoryData(getMainComponentContents());
    }

    @Override
    public void onFinishDataLoading(ComponentView componentView, String uri, Object data) {
        super.onFinishDataLoading(componentView, uri, data);
        if (componentView == getMainComponent()) {
            setCategoryData(data);
        }
    }

    private void setCategoryData(Object contents) {
        if (!(contents instanceof HashMap) || !((HashMap) contents).containsKey(CATE_LIST) || adapter == null) {
            return;
        }

        try {
            cateList = new JSONObject((HashMap) contents).getJSONArray(CATE_LIST);
            datas.clear();
            subDataCount = 0;
            for (int i = 0; i < cateList.length(); i++) {
                JSONObject cate = cateList.getJSONObject(i);
                datas.add(new ShopmainCategoryData(cate, null, null, ShopmainCategoryData.HEADER));

                JSONArray normals = cate.optJSONArray(SUB_CATE_LIST);
                for (int j = 0; normals != null && j < normals.length(); j++) {
                    datas.add(new ShopmainCategoryData(normals.getJSONObject(j), cate.optString("cateno"), cate.optString("cate_nm"), ShopmainCategoryData.NORMAL));
                }
            }

            // Reopen the row whose sub rows were open at the last choice.
            if (filter_position < datas.size() && datas.get(filter_position).type == ShopmainCategoryData.NORMAL) {
                HashMap<String, Integer> map = findNormalCate(datas.get(filter_position).cate_no);
                if (map != null) {
                    setSubData(map, filter_position, true);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "Error on category data", e);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Number of sub rows now in the list.
     */
    public int getSubDataCount() {
        return subDataCount;
    }

    /**
     * Where the row with this cate_no sits in cate_list: "cate" (first level index) and
     * "sub_cate" (index in its sub_cate_list). Null when not found.
     */
    public HashMap<String, Integer> findNormalCate(String cate_no) {
        for (int i = 0; cateList != null && i < cateList.length(); i++) {
            JSONArray normals = cateList.optJSONObject(i).optJSONArray(SUB_CATE_LIST);
            for (int j = 0; normals != null && j < normals.length(); j++) {
                if (normals.optJSONObject(j).optString("cateno").equals(cate_no)) {
                    HashMap<String, Integer> map = new HashMap<String, Integer>();
                    map.put("cate", i);
                    map.put("sub_cate", j);
                    return map;
                }
            }
        }
        return null;
    }

    /**
     * Removes the sub rows that follow the row at position.
     */
    public void subDataRemove(int position) {
        for (int i = 0; i < subDataCount; i++) {
            datas.remove(position + 1);
        }
        subDataCount = 0;
        adapter.notifyDataSetChanged();
    }

    /**
     * Closes the open row, then shows the sub rows of the category at map under the row at
     * position (counted without the closed sub rows) and gives that row the selected state flag.
     */
    public void setSubData(HashMap<String, Integer> map, int position, boolean flag) {
        if (subDataCount > 0) {
            datas.get(subParentPosition).selected = false;
            subDataRemove(subParentPosition);
        }

        try {
            JSONObject normal = cateList.getJSONObject(map.get("cate")).getJSONArray(SUB_CATE_LIST).getJSONObject(map.get("sub_cate"));
            JSONArray subs = normal.optJSONArray(SUB_CATE_LIST);
            for (int i = 0; subs != null && i < subs.length(); i++) {
                datas.add(position + 1 + i, new ShopmainCategoryData(subs.getJSONObject(i), normal.optString("cateno"), normal.optString("cate_nm"), ShopmainCategoryData.SUB));
                subDataCount++;
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "Error on sub category data", e);
        }

        subParentPosition = position;
        datas.get(position).selected = flag;
        adapter.notifyDataSetChanged();
    }

    /**
     * 화면 닫을때 애니메이션 적용을 위해 finish() 재정의. The template's closed execute is run by the
     * opener (e.g. reloading its list with ${cate_no1}, ${cate_no2}, ${cate_no3}).
     */
    @Override
    public void finish() {
        HashMap properties = getMainComponentProperties();
        if (properties != null && properties.get(CLOSED) != null) {
            Intent intent = new Intent();
            intent.putExtra("execute", DataUtil.toJSONString(properties.get(CLOSED)));
            setResult(Component.RESULT_CODE_EXECUTE, intent);
        }
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter writes the choice after finish(); onPause still runs before the opener's
        // result, so its templates read the choice from memory.
        if (isFinishing()) {
            StorageUtil.putDataToMemory(this, "cate_no1", ShopMainActivity.cate_no1);
            StorageUtil.putDataToMemory(this, "cate_no2", ShopMainActivity.cate_no2);
            StorageUtil.putDataToMemory(this, "cate_no3", ShopMainActivity.cate_no3);
            StorageUtil.putDataToMemory(this, "cate_name", ShopMainActivity.cate_name);
        }
    }
}
