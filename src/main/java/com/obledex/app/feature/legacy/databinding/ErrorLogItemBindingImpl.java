/*
 * Binds one error_log_item view by passing its ErrorLogItem to the root ErrorLogItemView. That
 * root is the only view this binding updates; the text views are only located and exposed.
 * setViewModel sets bit 0x1 and invalidateAll sets 0x2, and both request a rebind. executeBindings
 * takes and clears the bits under the lock and forwards the item when either bit is present. No
 * fields are observed, so changing the item's contents after it is set triggers no rebind from
 * here.
 */
package com.obledex.app.feature.legacy.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.feature.legacy.BR;
import com.obledex.app.feature.legacy.R;

public class ErrorLogItemBindingImpl extends ErrorLogItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Tag, timestamp, message, stacktrace label and stacktrace fill slots 1 to 5 by id. Slot 0 is
    // the root ErrorLogItemView, so the array holds 6.
    sViewsWithIds.put(R.id.tag, 1);
    sViewsWithIds.put(R.id.timestamp, 2);
    sViewsWithIds.put(R.id.message, 3);
    sViewsWithIds.put(R.id.stacktrace_label, 4);
    sViewsWithIds.put(R.id.stacktrace, 5);
  }
  // views
  @NonNull
  private final com.obledex.app.screens.error.ErrorLogItemView mboundView0;

  public ErrorLogItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private ErrorLogItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        );
    this.mboundView0 = (com.obledex.app.screens.error.ErrorLogItemView) bindings[0];
    // Clears the tag that let mapBindings find the root; setRootTag then links root to this
    // binding for later bind calls.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the full-refresh bit; it replaces other pending bits and alone passes the 0x3
        // test in executeBindings.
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
    // Returns false for any id other than BR.viewModel, telling the caller the variable does not
    // belong to this layout.
    if (BR.viewModel == variableId) {
      setViewModel((com.obledex.app.screens.error.ErrorLogItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.obledex.app.screens.error.ErrorLogItem ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // 0x1 marks a new item; setting the same item again still causes a rebind.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable slots exist, so every field change is ignored and returns false.
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Takes the bits and zeroes them under the lock, so a setViewModel arriving during the update
    // sets fresh bits and triggers another pass.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.obledex.app.screens.error.ErrorLogItem viewModel = mViewModel;
    // Example: right after construction dirtyFlags is 0x2 and 0x2 & 0x3 is nonzero, so the root
    // receives mViewModel even while it is still null.
    if ((dirtyFlags & 0x3L) != 0) {

        this.mboundView0.setViewModel(viewModel);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel
      flag 1 (0x2L): null
    flag mapping end*/
}
