/*
 * Binds the error_log layout by handing its view model to the root ErrorLogView, the only view
 * this binding updates. setViewModel and invalidateAll set bits in mDirtyFlags and request a
 * rebind. executeBindings clears the bits under the lock and, if either bit was set, calls the
 * root's setViewModel. No fields are observed, so nothing inside the model triggers a rebind here.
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

public class ErrorLogBindingImpl extends ErrorLogBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The toolbar and recycler view are found by id in slots 1 and 2. Slot 0 is the root
    // ErrorLogView, so the array holds 3.
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.recycler_view, 2);
  }
  // views
  @NonNull
  private final com.obledex.app.screens.error.ErrorLogView mboundView0;

  public ErrorLogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private ErrorLogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.recyclerview.widget.RecyclerView) bindings[2]
        , (com.obledex.app.core.android.widget.DefaultToolbar) bindings[1]
        );
    this.mboundView0 = (com.obledex.app.screens.error.ErrorLogView) bindings[0];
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
      setViewModel((com.obledex.app.screens.error.ErrorLogViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.obledex.app.screens.error.ErrorLogViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // 0x1 marks a new model; calling again with the same model still causes a rebind.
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
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.obledex.app.screens.error.ErrorLogViewModel viewModel = mViewModel;
    // Example: after only setViewModel, dirtyFlags is 0x1 and 0x1 & 0x3 is nonzero, so the root
    // receives the model, which may be null.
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
