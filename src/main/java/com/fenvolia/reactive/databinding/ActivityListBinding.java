/*
 * Binds the list activity layout by mapping its view tree into three slots and exposing the
 * RecyclerView and toolbar view. A dirty-flag word guarded by the object's monitor tracks pending
 * work: invalidateAll sets it, hasPendingBindings reads it and executeBindings clears it.
 */
package com.fenvolia.reactive.databinding;

import com.fenvolia.trial.R;

public class ActivityListBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root layout; the toolbar id maps to slot 1 and the listView id to slot 2,
        // which is why recyclerView reads bindings[2].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.listView, 2);
    }
    // views
    public final android.support.v7.widget.RecyclerView recyclerView;
    private final android.support.constraint.ConstraintLayout rootLayout;
    public final android.view.View toolbar;

    /**
     * Nonzero means a pass is pending; it starts nonzero and the constructor's invalidateAll keeps
     * it so.
     */
    private long mDirtyFlags = -1L;

    public ActivityListBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.recyclerView = (android.support.v7.widget.RecyclerView) bindings[2];
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the plain tag once mapBindings has used it; setRootTag then attaches this binding
        // to the root.
        this.rootLayout.setTag(null);
        this.toolbar = (android.view.View) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Swapping the flags to zero under the lock makes hasPendingBindings turn false; no
            // views change because nothing is bound.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static ActivityListBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag differs from this layout's tag, including a null tag, since
        // equals(null) is false.
        if (!"layout/activity_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityListBinding(bindingComponent, view);
    }
}
