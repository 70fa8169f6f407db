/*
 * Passes a ButtonItem straight to the root ButtonItemView. setViewModel sets bit 0 and
 * invalidateAll sets bit 1 of mDirtyFlags, and each asks for a rebind. executeBindings takes and
 * clears the bits and, when either is set, calls setViewModel on the root view, passing null if no
 * model is set.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.ui.foundation.BR;

public class ButtonItemBindingImpl extends ButtonItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final com.obledex.app.core.android.widget.items.ButtonItemView mboundView0;

    public ButtonItemBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot is enough because the root view is the only bound view and none needs an id
        // lookup.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ButtonItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (com.obledex.app.core.android.widget.items.ButtonItemView) bindings[0];
        // Clears the binding tag used to find the root once mapBindings has run.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Makes the first pass push the current model, null until setViewModel is called, into the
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.obledex.app.core.models.list.ButtonItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.obledex.app.core.models.list.ButtonItem ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // ORs rather than assigns so a pending initial bit is not lost.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing inside ButtonItem is observed, so its later changes reach the view only through
        // another setViewModel or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags together under the lock, so a set that arrives during this
        // pass is kept for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obledex.app.core.models.list.ButtonItem viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {

            this.mboundView0.setViewModel(viewModel);
        }
    }
    // dirty flag: bit 0 viewModel, bit 1 initial binding
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
