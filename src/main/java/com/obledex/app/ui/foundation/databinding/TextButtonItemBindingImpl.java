/*
 * Concrete binding that passes a TextButtonItem into the single TextButtonItemView at the layout
 * root. Both setViewModel and invalidateAll record work in mDirtyFlags under synchronized(this)
 * and then request a rebind. When executeBindings later runs, it takes and clears those flags and
 * calls the view's setViewModel if either bit was set. Bit 0x1 means the model changed and bit 0x2
 * means full invalidation.
 */
package com.obledex.app.ui.foundation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.core.android.widget.items.TextButtonItemView;
import com.obledex.app.core.models.list.TextButtonItem;
import com.obledex.app.ui.foundation.BR;

public class TextButtonItemBindingImpl extends TextButtonItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }
  @NonNull
  private final TextButtonItemView textButtonItemView;

  public TextButtonItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // One binding slot is enough because the only mapped view is the root; no included layouts or
    // id-mapped views exist.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private TextButtonItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        );
    this.textButtonItemView = (TextButtonItemView) bindings[0];
    // Clears the tag that mapBindings used to locate this view, so it no longer reads as a binding
    // marker.
    this.textButtonItemView.setTag(null);
    setRootTag(root);
    // Ensures the first rebind pushes the model, even a null one, into the view.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns instead of ORing, which drops any earlier bits; 0x2 alone still passes the 0x3
        // check in executeBindings.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // True until executeBindings clears the flags, including the initial all-ones value before
        // the first pass.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only the viewModel variable is known; any other id is ignored and reported with false.
    if (BR.viewModel == variableId) {
      setViewModel((TextButtonItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable TextButtonItem ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Sets the flag before requesting the rebind so the scheduled executeBindings sees the
      // change.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
    // No observable fields are registered (local field count 0), so field changes never trigger a
    // rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copies and clears under the lock; a setViewModel arriving after this sets fresh bits and
      // gets its own pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    TextButtonItem viewModel = mViewModel;

    // 0x3 covers both bits, so either a new model (0x1) or invalidateAll (0x2) updates the view.
    if ((dirtyFlags & 0x3L) != 0) {
      this.textButtonItemView.setViewModel(viewModel);
    }
  }
  /**
   * Starts with every bit set so the binding reports pending work before invalidateAll narrows it.
   */
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel
      flag 1 (0x2L): null
    flag mapping end*/
}
