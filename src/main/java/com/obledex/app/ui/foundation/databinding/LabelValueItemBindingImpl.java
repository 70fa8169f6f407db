/*
 * Renders a LabelValueItem into two TextViews. The label text goes to label; the value text and a
 * start icon go to value. setViewModel sets bit 0x1, notifies observers of BR.viewModel and
 * requests a rebind, while the constructor's invalidateAll sets 0x2. executeBindings copies and
 * clears the flags under the lock, reads the three model properties once and writes them to the
 * views whenever either bit was set. The icon is applied through the binding component's
 * BindingAdapters instance, so this binding needs a component that provides one, and the
 * constructor checks for it.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obledex.app.ui.foundation.BR;

public class LabelValueItemBindingImpl extends LabelValueItemBinding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds = null;

  /**
   * -1 keeps the binding pending until invalidateAll sets 0x2; 0x1 later marks a model change.
   */
  private long mDirtyFlags = -1L;
  public LabelValueItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Collects three views: index 0 is the root ConstraintLayout, 1 the label and 2 the value,
    // which matches the casts below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private LabelValueItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.TextView) bindings[2]
        );
    // initialize components
    ensureBindingComponentIsNotNull(com.obledex.app.core.android.databinding.BindingAdapters.class);
    this.label.setTag(null);
    this.labelValueItem.setTag(null);
    this.value.setTag(null);

    // Links the root view to this binding after the three mapping tags have been cleared.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 alone passes the 0x3 mask, so this covers any model change still pending.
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
      // Unknown ids return false; a value that is not a LabelValueItem throws ClassCastException.
      setViewModel((com.obledex.app.core.models.list.LabelValueItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.obledex.app.core.models.list.LabelValueItem ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // OR keeps a pending 0x2 as well, so neither reason for a refresh is dropped.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default:
        // No observable fields are tracked, so property changes inside the model do not trigger a
        // rebind; only setViewModel or invalidateAll do.
        return false;
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        // Reset together with the snapshot under the lock; a model set during the view updates
        // sets 0x1 again and gets another pass.
        mDirtyFlags = 0;
    }
    com.obledex.app.core.models.list.LabelValueItem viewModel = mViewModel;
    // These stay null when the model is null, so a null model pushes null text and a null icon to
    // the views.
    java.lang.CharSequence viewModelLabel = null;
    com.obledex.app.core.drawable.Image viewModelValueIcon = null;
    java.lang.CharSequence viewModelValue = null;

    // Values are read here and written in the block below, so each getter runs once per pass.
    if ((dirtyFlags & 0x3L) != 0) {

        if (viewModel != null) {
            // read viewModel.label
            viewModelLabel = viewModel.getLabel();
            // read viewModel.valueIcon
            viewModelValueIcon = viewModel.getValueIcon();
            // read viewModel.value
            viewModelValue = viewModel.getValue();
        }
    }
    // Same mask as above: any pass that read the model also writes all three view properties.
    if ((dirtyFlags & 0x3L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.label, viewModelLabel);
        // Goes through the component's BindingAdapters instance, which is why the constructor
        // checks that this adapter class is present.
        this.mBindingComponent.getBindingAdapters().setDrawableStartIcon(this.value, viewModelValueIcon);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.value, viewModelValue);
    }
  }
}
