/*
 * Binding for the image-selection activity layout, which holds a recycler view and a done button
 * under a LinearLayout root. The views are looked up once in the constructor. Because the layout
 * has no variables, the dirty flags only record whether a rebind is pending, and executeBindings
 * just clears them.
 */
package com.fenvolia.common.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvolia.common.R;

public class ActivitySelectImagesBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * The root LinearLayout takes slot 0 of the mapped array, and the recycler view and done
     * button take slots 1 and 2, so the array size is 3.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    /**
     * -1 marks a binding as pending from construction until executeBindings resets it to 0;
     * invalidateAll sets it back to 1.
     */
    private long dirtyFlags = -1;
    public final Button buttonDone;
    private final LinearLayout rootLayout;
    public final RecyclerView recyclerView;

    static {
        viewIdMap.put(R.id.recyclerView, 1);
        viewIdMap.put(R.id.buttonDone, 2);
    }

    public ActivitySelectImagesBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, viewIdMap);
        this.buttonDone = (Button) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the layout tag once mapBindings has used it, before setRootTag attaches this
        // binding to the root.
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[1];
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
        // Pending exactly while dirtyFlags is nonzero, read under the lock shared with
        // invalidateAll and executeBindings.
        synchronized (this) {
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
    public static ActivitySelectImagesBinding bind(View view, DataBindingComponent bindingComponent) {
        final Object tag = view.getTag();
        // The view must carry this layout's tag; anything else, null included, is rejected with an
        // exception.
        if (!"layout/activity_select_images_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new ActivitySelectImagesBinding(bindingComponent, view);
    }
}
