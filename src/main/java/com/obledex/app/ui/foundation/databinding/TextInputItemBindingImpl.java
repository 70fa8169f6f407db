/*
 * Concrete binding that copies a TextInputItem's hint, IME options, input type, counter limit and
 * end-icon settings into the edit text and its TextInputLayout. setViewModel sets dirty bit 0x1
 * and invalidateAll sets 0x2, both under synchronized(this), before requesting a rebind.
 * executeBindings reads the model once, falls back to defaults when it is null, and applies every
 * property in one pass. The end-icon drawable goes through the binding component's
 * BindingAdapters, so the binding must be built with such a component.
 */
package com.obledex.app.ui.foundation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obledex.app.core.android.databinding.BindingAdapters;
import com.obledex.app.core.android.widget.EloEditText;
import com.obledex.app.core.components.textinput.TextInputItem;
import com.obledex.app.core.drawable.Image;
import com.obledex.app.ui.foundation.BR;
import com.google.android.material.textfield.TextInputLayout;

public class TextInputItemBindingImpl extends TextInputItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  public TextInputItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots, filled from the views' binding tags because no ids are mapped: slot 0 is the
    // root ConstraintLayout, slot 1 the TextInputLayout, slot 2 the EloEditText.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private TextInputItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (EloEditText) bindings[2]
        , (ConstraintLayout) bindings[0]
        , (TextInputLayout) bindings[1]
        );
    // Fails at construction when no binding component is present, rather than later at the
    // getBindingAdapters call in executeBindings.
    ensureBindingComponentIsNotNull(BindingAdapters.class);
    // Clears the binding tags mapBindings used to find these three views.
    this.editText.setTag(null);
    this.textInputItem.setTag(null);
    this.textInputLayout.setTag(null);
    setRootTag(root);
    // Schedules the first pass so defaults are applied even before a model is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assignment replaces earlier bits; 0x2 still passes the 0x3 checks below.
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
      // Any id other than viewModel is ignored and reported with false.
      setViewModel((TextInputItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable TextInputItem ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Flag set before requestRebind so the scheduled pass sees it.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // These defaults apply when the model is null: null hint and counter, 0 for IME options, input
    // type and icon mode, false for checkable.
    int viewModelEndIconMode = 0;
    boolean viewModelIsEndIconCheckable = false;
    Image viewModelEndIconDrawable = null;
    int viewModelMaxInputLength = 0;
    CharSequence viewModelHint = null;
    Integer viewModelCounterMaxLength = null;
    boolean viewModelCounterMaxLengthJavaLangObjectNull = false;
    int viewModelImeOptions = 0;
    int viewModelCounterMaxLengthUnbox = 0;
    int viewModelInputType = 0;

    synchronized(this) {
        // Take and clear under the lock; later setViewModel calls set fresh bits and trigger
        // another pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    TextInputItem viewModel = mViewModel;

    if ((dirtyFlags & 0x3L) != 0) {
        if (viewModel != null) {
            viewModelHint = viewModel.getHint();
            viewModelImeOptions = viewModel.getImeOptions();
            viewModelEndIconDrawable = viewModel.getEndIconDrawable();
            viewModelCounterMaxLength = viewModel.getCounterMaxLength();
            viewModelEndIconMode = viewModel.getEndIconMode();
            viewModelIsEndIconCheckable = viewModel.isEndIconCheckable();
            viewModelInputType = viewModel.getInputType();
        }
        // safeUnbox turns a null counter limit into 0, which is what setCounterMaxLength receives
        // in that case.
        viewModelCounterMaxLengthUnbox = ViewDataBinding.safeUnbox(viewModelCounterMaxLength);
        viewModelCounterMaxLengthJavaLangObjectNull = viewModelCounterMaxLength == null;
        if((dirtyFlags & 0x3L) != 0) {
            if(viewModelCounterMaxLengthJavaLangObjectNull) {
                    // Records in the local copy which counter branch applies: 0x8 for a null
                    // limit, 0x4 otherwise.
                    dirtyFlags |= 0x8L;
            }
            else {
                    dirtyFlags |= 0x4L;
            }
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
        // without a counter limit the input may hold up to 10000 characters
        viewModelMaxInputLength = viewModelCounterMaxLengthJavaLangObjectNull ? 10000 : viewModelCounterMaxLength.intValue();
    }
    if ((dirtyFlags & 0x3L) != 0) {
        // The IME options and input type setters run only when the build SDK int is at least 3.
        if (getBuildSdkInt() >= 3) {
            this.editText.setImeOptions(viewModelImeOptions);
            this.editText.setInputType(viewModelInputType);
        }
        // The max-length filter goes through TextViewBindingAdapter so the editable text is
        // capped, not just the counter.
        TextViewBindingAdapter.setMaxLength(this.editText, viewModelMaxInputLength);
        this.textInputLayout.setHint(viewModelHint);
        this.textInputLayout.setCounterMaxLength(viewModelCounterMaxLengthUnbox);
        this.textInputLayout.setEndIconCheckable(viewModelIsEndIconCheckable);
        // Routed through the component's BindingAdapters, which is why the constructor insists on
        // a non-null component.
        this.mBindingComponent.getBindingAdapters().setTextInputLayoutEndIconDrawable(this.textInputLayout, viewModelEndIconDrawable);
        this.textInputLayout.setEndIconMode(viewModelEndIconMode);
    }
  }
  /**
   * Starts all ones so the binding reports pending work until invalidateAll narrows it to 0x2.
   */
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel
      flag 1 (0x2L): null
      flag 2 (0x4L): viewModel.counterMaxLength != null
      flag 3 (0x8L): viewModel.counterMaxLength == null
    flag mapping end*/
}
