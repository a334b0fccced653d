/*
 * Activity for a brand's new-product list. It takes the CRecyclerView its layout creates and reads
 * from the component properties which content keys and section to use. Before each data change it
 * counts the non-product items. Each product item in the chosen section then gets a product index
 * derived from its row as it binds.
 */
package net.mivonor.styledo.glb.brand;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.HashMap;

import net.mivonor.components.CRecyclerView;
import net.mivonor.components.ComponentView;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.util.DataUtil;

/***
 * 브랜드 신상품 화면 CRecyclerView의 섹션단위 처리 필요로 인해 CustomView 처리 설정을 위해 생성된 activity 입니다.
 */
public class BrandNewProductActivity extends BaseActivity implements CRecyclerView.RecyclerViewEventListener {

    private CRecyclerView mRecyclerView;
    private String recShopInfo;
    private String bannerInfo = null;
    /**
     * Section index whose items receive a product index.
     */
    private int sectionInfo;
    /**
     * Item count of the recShopInfo list plus, when present, the bannerInfo list. It is refreshed
     * in onPreNotifyDataSetChanged.
     */
    private int notProductCnt;
    /**
     * Row group size used in onBindItemView. With 0, the row - row/productShopSetInfo branch is
     * never taken for rows of zero or more, so no division by zero happens.
     */
    private int productShopSetInfo = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

        if (getMainComponent() == null) {
            if (isFinishing() == false) {
            }
        }
    }

    @Override
    public void finish() {
        // slide right 애니메이션을 사용한다.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreatedComponent(Context context, ViewGroup parent, HashMap joProperties, Object objContent, ComponentView componentView){
        super.onCreatedComponent(context, parent, joProperties, objContent, componentView);
        // Only the recycler view component is kept; other components get the base handling alone.
        if(componentView instanceof CRecyclerView) {
            mRecyclerView = (CRecyclerView)componentView;
            mRecyclerView.setRecyclerViewEventListener(this);
            recShopInfo= DataUtil.getString(joProperties,"rec_shop_info");
            bannerInfo = DataUtil.getString(joProperties,"banner_info");
            sectionInfo = DataUtil.getInt(joProperties,"section_info");
            productShopSetInfo = DataUtil.getInt(joProperties,"product_shop_set_info");
        }
    }

    @Override
    public void onPreNotifyDataSetChanged(CRecyclerView recyclerView){
        // Counted before the adapter rebinds, so onBindItemView works with the current count.
        if(recyclerView.getContents() instanceof HashMap) {
            HashMap joContents = (HashMap)recyclerView.getContents();
            notProductCnt= DataUtil.getArrayList(joContents,recShopInfo).size();
            if(joContents.containsKey(bannerInfo)) {
                notProductCnt += DataUtil.getArrayList(joContents, bannerInfo).size();
            }
        }
    }

    @Override
    public void onBindHeaderView(ComponentView componentViewSource){}

    @Override
    public void onBindFooterView(ComponentView componentViewSource){}

    @Override
    public void onBindSectionHeaderView(ComponentView componentViewSource, int section){}

    @Override
    public void onBindSectionFooterView(ComponentView componentViewSource, int section){}

    @Override
    public void onBindItemView(ComponentView componentViewSource, int section, int row){
        Object obj = componentViewSource.getContents();
        if(section==sectionInfo && obj instanceof HashMap) {
            HashMap joContents = (HashMap)obj;
            // Only product items whose index is still empty are numbered, so rebinding a row keeps
            // the value it got first.
            if("product".equals(DataUtil.getString(joContents, "data_type")) && "".equals(DataUtil.getString(joContents, "@prdIndexNo"))) {
                // With productShopSetInfo 4 and notProductCnt 2, rows below 8 get row - row/4 (row
                // 5 gives 4). Later rows get row - 2 (row 9 gives 7).
                joContents.put("@prdIndexNo", row >= productShopSetInfo * notProductCnt ? row - notProductCnt :row - row/productShopSetInfo);
            }
        }
    }

}
