/*
 * Wraps a ComponentView as a RecyclerView view holder, detaching it first from any parent it
 * already has.
 */
package net.mivonor.components.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import net.mivonor.components.ComponentView;

/**
 * ComponentView를 위한 뷰홀더
 */
public class ComponentViewHolder extends RecyclerView.ViewHolder {

    private ComponentView mComponentView;

    public ComponentViewHolder(ComponentView v) {
        // The ComponentView is cast to View, so the object passed must be a View subclass.
        super((View)v);
        mComponentView = v;

        // 뷰의 부모가 설정되어 있을 경우 부모에서 제거해 준다.
        ViewParent parent = v.getParent();

        // A view can have only one parent, so it is removed here before RecyclerView adds it.
        if (parent instanceof ViewGroup)
            ((ViewGroup)parent).removeView((View)v);
    }

    public ComponentView getComponentView() {
        return mComponentView;
    }
}
