/*
 * Concrete binding for the divider layout, in which no view reads the model. The constructor maps
 * one view, links the root to this binding and calls invalidateAll, which schedules an
 * executeBindings pass that only clears the pending flags. setViewModel just stores the model.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obledex.app.ui.foundation.BR;

public class ElementDividerBindingImpl extends ElementDividerBinding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds = null;

  /**
   * Starts with every bit set so the binding counts as pending until the constructor's
   * invalidateAll replaces it with 0x2.
   */
  private long mDirtyFlags = -1L;
  public ElementDividerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Collects one view from the layout; index 0 is the root, which is the divider view itself.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private ElementDividerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.view.View) bindings[0]
        );
    // initialize components
    this.elementDivider.setTag(null);

    // Links the root view to this binding so the binding can be retrieved from that view later.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the full-refresh bit; apart from the initial -1 and the reset to 0, it is the
        // only value this class assigns.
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
    // Any other id returns false and changes nothing; a value of the wrong type fails the cast
    // with ClassCastException.
    if (BR.viewModel == variableId) {
      setViewModel((com.obledex.app.core.models.list.ElementDivider) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.obledex.app.core.models.list.ElementDivider ViewModel) {
    // No dirty bit, change notification or rebind follows, because executeBindings reads nothing
    // from the model.
    this.mViewModel = ViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default:
        // With a local field count of 0, no observable fields are registered, so no change is
        // handled here.
        return false;
    }
  }

  @Override
  protected void executeBindings() {
    // nothing is bound here; only the pending state is cleared
    synchronized(this) {
        // Once this is 0, hasPendingBindings returns false until invalidateAll runs again.
        mDirtyFlags = 0;
    }
  }
}
