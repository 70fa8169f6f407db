/*
 * Concrete binding that only locates the views of vertical_list_view and never pushes data into
 * them. The static map sends R.id.toolbar to slot 1 and R.id.item_list to slot 2, and the tagged
 * root fills slot 0. The dirty-flag methods keep the usual rebind cycle running, but
 * executeBindings just clears the flags.
 */
package com.obledex.app.ui.foundation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.core.android.widget.DefaultToolbar;
import com.obledex.app.core.components.list.view.VerticalItemListView;
import com.obledex.app.ui.foundation.R;

public class VerticalListViewBindingImpl extends VerticalListViewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Ids map views to slots, so the toolbar and list are found by id rather than by binding tag.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.item_list, 2);
  }

  public VerticalListViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots: the root plus the two id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private VerticalListViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (VerticalItemListView) bindings[2]
        , (DefaultToolbar) bindings[1]
        , (ConstraintLayout) bindings[0]
        );
    // Only the root carried a binding tag, so it is the only view whose tag is cleared.
    this.verticalListView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // A single flag bit exists because no variables are bound.
        mDirtyFlags = 0x1L;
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
    // No variables exist, so every id is reported as set without anything being stored.
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Nothing to apply; clearing the flags makes hasPendingBindings return false.
      mDirtyFlags = 0;
    }
  }
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/
}
