/*
 * Shows a category result list through the base list activity, adding debug logging while selected
 * components receive their contents.
 */
package net.mivonor.styledo.glb.category;

import GalteMex.Slog;

import android.os.Bundle;

import net.mivonor.components.ComponentView;
import net.mivonor.styledo.glb.common.BaseListActivity;

public class CategoryResultActivity extends BaseListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onInterceptSetContents(ComponentView component, Object contents) {
        // Only these three IDs are logged, and the call always falls through to the base class, so
        // the logging never changes what is set.
        if(component.getID().equals("delivery_need_cnt")) {
            Slog.e("contents = " + contents);
        }
        if(component.getID().equals("search_column_item")) {
            Slog.e("component.getContents()" + component.getContents());
        }
        if(component.getID().equals("product_column_item")) {
            Slog.e("component.getContents()" + component.getContents());


        }
        return super.onInterceptSetContents(component, contents);
    }
}
