/*
 * Connects an ItemList model to the HorizontalItemListView at the root of the layout. Setting the
 * model marks bit 0x1, raises a BR.viewModel change and requests a rebind. executeBindings takes
 * and clears the flags under the lock, then calls setItems with the current model if 0x1 or the
 * full-refresh 0x2 was pending. Because the constructor calls invalidateAll, the list receives one
 * setItems call even before any model is set, in which case the argument is null.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obledex.app.ui.foundation.BR;

public class HorizontalItemListBindingImpl extends HorizontalItemListBinding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds = null;

  /**
   * -1 marks the binding as pending until the constructor's invalidateAll sets 0x2; after that,
   * 0x1 is the model bit and 0x2 the full-refresh bit.
   */
  private long mDirtyFlags = -1L;
  public HorizontalItemListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // One view is collected; index 0 holds the root list view.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private HorizontalItemListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.obledex.app.core.components.list.view.HorizontalItemListView) bindings[0]
        );
    // initialize components
    this.recyclerView.setTag(null);

    // Links the root view to this binding so the binding can be found from that view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigning, not OR-ing, is enough: 0x2 alone passes the 0x3 mask, so a pending model
        // change is still applied.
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
    if (BR.viewModel == variableId) {
      // The cast throws ClassCastException for a non-ItemList value; unknown ids fall through to
      // false.
      setViewModel((com.obledex.app.core.components.list.model.ItemList) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.obledex.app.core.components.list.model.ItemList ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Combined with any pending 0x2, so both reasons for a rebind are kept until executeBindings
      // runs.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    // Calls the base requestRebind directly, bypassing any override.
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default:
        // No observable fields are registered (local field count 0), so this never reports a
        // change.
        return false;
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Snapshot and reset happen together under the lock; a setViewModel during setItems sets
        // 0x1 again and schedules another pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    com.obledex.app.core.components.list.model.ItemList viewModel = mViewModel;
    // Example: flags 0x1 after a model change give 0x1 & 0x3 = 0x1, so setItems runs; with flags 0
    // nothing is pushed.
    if ((dirtyFlags & 0x3L) != 0) {

        // read viewModel
        this.recyclerView.setItems(viewModel);
    }
  }
}
