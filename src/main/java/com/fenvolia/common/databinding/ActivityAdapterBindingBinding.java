/*
 * Binding for the adapter activity layout. It looks up the root coordinator layout, the
 * swipe-refresh layout, the list and the bottom sheet once, and exposes them as fields. The layout
 * declares no variables, so the dirty-flag cycle of invalidateAll, hasPendingBindings and
 * executeBindings only tracks whether a rebind is pending.
 */
package com.fenvolia.common.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import com.fenvolia.common.R;

public class ActivityAdapterBindingBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps view ids to slots of the array from mapBindings. Slot 0 is the root, which mapBindings
     * finds by its layout tag, so the highest slot is 3 and the array size passed is 4.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    /**
     * Starts at -1, all bits set, so a binding is pending from construction. invalidateAll sets it
     * to 1 and executeBindings resets it to 0.
     */
    private long dirtyFlags = -1;
    public final NestedScrollView bottomSheet;
    public final RecyclerView listViewFences;
    public final CoordinatorLayout rootLayout;
    public final SwipeRefreshLayout swipeRefreshLayout;

    static {
        viewIdMap.put(R.id.swipe_refresh_layout, 1);
        viewIdMap.put(R.id.listViewFences, 2);
        viewIdMap.put(R.id.bottom_sheet, 3);
    }

    public ActivityAdapterBindingBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap);
        this.bottomSheet = (NestedScrollView) bindings[3];
        this.listViewFences = (RecyclerView) bindings[2];
        this.rootLayout = (CoordinatorLayout) bindings[0];
        // Clears the layout tag after mapBindings has read it; setRootTag then stores this binding
        // on the root view.
        this.rootLayout.setTag(null);
        this.swipeRefreshLayout = (SwipeRefreshLayout) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                    dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Read under the same lock that invalidateAll and executeBindings take, so a flag
            // change in progress is never half seen.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    public static ActivityAdapterBindingBinding bind(View view, DataBindingComponent bindingComponent) {
        final Object tag = view.getTag();
        // Only a view carrying this layout's tag is accepted; any other tag, null included,
        // throws.
        if (!"layout/activity_adapter_binding_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new ActivityAdapterBindingBinding(bindingComponent, view);
    }
}
