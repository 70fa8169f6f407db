/*
 * Binds the events layout: it resolves the root ConstraintLayout and the RecyclerView, then keeps
 * one pending-work bitmask that decides what executeBindings does. The constructor calls
 * invalidateAll, so the first pass sees bit 0x2 and asks the binding component's adapters to mark
 * the RecyclerView as fixed size. Only invalidateAll, or the mask's all-ones starting value, sets
 * that bit. setViewModel stores the view model without touching the mask, and executeBindings
 * never reads the view model.
 */
package com.obledex.app.feature.legacy.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.feature.legacy.BR;

public class EventsBindingImpl extends EventsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public EventsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 gets the root ConstraintLayout and slot 1 the RecyclerView. The includes and id
        // tables are both null, so the views are matched through their layout tags only.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private EventsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        // executeBindings calls getBindingAdapters on the component, so a component that can
        // supply BindingAdapters is required before any binding pass runs.
        this.ensureBindingComponentIsNotNull(com.obledex.app.core.android.databinding.BindingAdapters.class);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tags that were used for view lookup once the views are resolved.
        this.mboundView0.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the mask instead of OR-ing into it, dropping any other pending bits;
                // 0x2 is the only bit this class ever tests.
                mDirtyFlags = 0x2L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel id is accepted; any other id returns false so the caller knows the
        // variable does not belong to this layout.
        if (BR.viewModel == variableId) {
            setViewModel((com.obledex.app.events.EventsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.obledex.app.events.EventsViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass is given zero local fields, so no observed object can report a change
        // here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is read and cleared under the same lock that setters use, so a bit set while
        // views are updated starts a new pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after construction the mask is 0x2, 0x2 & 0x2 is nonzero, and the RecyclerView
        // gets fixed size true; a later pass with no new invalidateAll leaves it alone.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mBindingComponent.getBindingAdapters().setRecyclerViewFixedSize(this.recyclerView, true);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
