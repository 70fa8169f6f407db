/*
 * Hands a ShareItem model to the root ShareItemView and finds the icon, spinning and title
 * children by id. setViewModel and invalidateAll set dirty bits and request a rebind.
 * executeBindings takes and clears those bits and calls the root view's setViewModel, so showing
 * the item is left to that view.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ShareItemBindingImpl extends ShareItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The children have no bound expressions, so they are found by id: icon in slot 1,
        // spinning in 2 and title in 3. Slot 0 is the tagged root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.obledex.app.ui.foundation.R.id.icon, 1);
        sViewsWithIds.put(com.obledex.app.ui.foundation.R.id.spinning, 2);
        sViewsWithIds.put(com.obledex.app.ui.foundation.R.id.title, 3);
    }
    // views
    @NonNull
    private final com.obledex.app.core.android.widget.ShareItemView mboundView0;

    private long mDirtyFlags = -1L;

    public ShareItemBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root and the three id-mapped children.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ShareItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // Only the root was tagged, so only its tag needs clearing; the children were matched by
        // id.
        this.mboundView0 = (com.obledex.app.core.android.widget.ShareItemView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the full-rebind bit so the first pass passes the model, even a null one, to the
        // root view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit set by invalidateAll or setViewModel means a pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel id is handled; other ids return false, and a value of the wrong type
        // throws ClassCastException.
        if (com.obledex.app.ui.foundation.BR.viewModel == variableId) {
            setViewModel((com.obledex.app.core.models.list.ShareItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.obledex.app.core.models.list.ShareItem ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.obledex.app.ui.foundation.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so changes inside a ShareItem reach the view only
        // through a new setViewModel or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under one lock means a setViewModel during the pass
            // schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obledex.app.core.models.list.ShareItem viewModel = mViewModel;

        // Either bit of the 0x3 mask forwards the current model, null included.
        if ((dirtyFlags & 0x3L) != 0) {

            this.mboundView0.setViewModel(viewModel);
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
