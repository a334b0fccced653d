/*
 * List screens keep a reference to the CListView the framework creates and drop it when the
 * activity is destroyed.
 */
package net.mivonor.styledo.glb.common;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;

import net.mivonor.components.CListView;
import net.mivonor.components.ComponentView;

public class BaseListActivity extends BaseActivity {

    public CListView listViewComponent;

    @Override
    public void onCreatedComponent(Context context, ViewGroup parent, HashMap definition, Object componentScope, ComponentView component) {
        // Keeps the last CListView created and ignores other components; super.onCreatedComponent
        // is not called here.
        if (component instanceof CListView) {
            this.listViewComponent = (CListView) component;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy so the destroyed activity no longer holds the list view.
        listViewComponent = null;
    }
}
