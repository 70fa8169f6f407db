/*
 * Pushes an EmptyState model into the single EmptyStateView. setViewModel stores the model, sets
 * dirty bit 0x1, notifies observers of BR.viewModel and requests a rebind. executeBindings later
 * copies and clears the flags under the object lock, then passes the current model to the view
 * whenever 0x1 or the full-refresh bit 0x2 was set. The constructor calls invalidateAll so that
 * the first pass runs even if no model is ever supplied.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obledex.app.ui.foundation.BR;

public class EmptyStateItemBindingImpl extends EmptyStateItemBinding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds = null;

  /**
   * Bit 0x1 means the model changed and 0x2 means full refresh; -1 keeps the binding pending until
   * invalidateAll runs in the constructor.
   */
  private long mDirtyFlags = -1L;
  public EmptyStateItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Maps exactly one view; bindings[0] is the root EmptyStateView.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private EmptyStateItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.obledex.app.core.android.widget.items.EmptyStateView) bindings[0]
        );
    // initialize components
    this.emptyState.setTag(null);

    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Overwrites any pending 0x1, which is harmless because 0x2 alone also passes the 0x3 test
        // in executeBindings.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // An id other than BR.viewModel returns false; a wrong type for this id throws
    // ClassCastException.
    if (BR.viewModel == variableId) {
      setViewModel((com.obledex.app.core.models.EmptyState) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.obledex.app.core.models.EmptyState ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // OR keeps a pending 0x2, so an earlier full refresh is not lost.
      mDirtyFlags |= 0x1L;
    }
    // Notifies listeners registered on this binding that the viewModel property changed.
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      // No observable fields are tracked, so field changes never mark anything dirty.
      default:
        return false;
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Copying and clearing the flags in one locked step means a setViewModel that arrives
        // during the view update sets 0x1 again and gets its own pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    com.obledex.app.core.models.EmptyState viewModel = mViewModel;
    // Example: the constructor leaves 0x2, and a later setViewModel makes it 0x3; 0x3 & 0x3 is not
    // 0, so the view receives the model, which may be null if none was set.
    if ((dirtyFlags & 0x3L) != 0) {

        // read viewModel
        this.emptyState.setViewModel(viewModel);
    }
  }
}
