/*
 * Binds the edit_image screen to its view model. It locates the views, observes the model's
 * LiveData state and, on each rebind, pushes the state's busy flag, bitmap and image type into the
 * overlay, buttons, photo and progress bar. Changes arrive by three routes: setViewModel, a new
 * LiveData value reported through onFieldChange, and invalidateAll. Each route sets a bit in
 * mDirtyFlags and requests a rebind. executeBindings then takes and clears those bits under the
 * lock and updates only the views the bits cover. Clicks on the modal overlay return to the view
 * model through _internalCallbackOnClick.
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

public class EditImageBindingImpl extends EditImageBinding implements com.obledex.app.feature.legacy.generated.callback.OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Only views with an id but no bound expression are looked up here, in slots 6 to 8. The bound
    // views fill slots 1 to 5 through their binding tags, and slot 0 is the root, giving an array
    // of 9.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.fill1, 6);
    sViewsWithIds.put(R.id.fill2, 7);
    sViewsWithIds.put(R.id.cancel_button, 8);
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  /**
   * One listener is kept for the binding's lifetime; its id 1 is the sourceId that
   * _internalCallbackOnClick receives.
   */
  @NonNull
  private final android.view.View.OnClickListener mCallback1;

  public EditImageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  private EditImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 1 reserves slot 0 for the LiveData state registered in
    // executeBindings.
    super(bindingComponent, root, 1
        , (com.obledex.app.core.android.widget.DefaultButton) bindings[8]
        , (com.obledex.app.core.android.widget.CircularOverlay) bindings[2]
        , (android.view.View) bindings[6]
        , (android.view.View) bindings[7]
        , (android.view.View) bindings[4]
        , (com.obledex.app.core.android.widget.DefaultButton) bindings[3]
        , (android.widget.ImageView) bindings[1]
        , (me.zhanghai.android.materialprogressbar.MaterialProgressBar) bindings[5]
        );
    // Clears the tags that marked the bound views for mapBindings.
    this.circularOverlay.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.modalOverlay.setTag(null);
    this.okButton.setTag(null);
    this.profilePhoto.setTag(null);
    this.progressBar.setTag(null);
    setRootTag(root);
    // listeners
    mCallback1 = new com.obledex.app.feature.legacy.generated.callback.OnClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x4 replaces any pending bits. It is the only bit that also reattaches the overlay
        // click listener.
        mDirtyFlags = 0x4L;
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
      setViewModel((com.obledex.app.screens.editimage.EditImageViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * Bit 0x2 marks the model as changed. The next executeBindings re-reads its state LiveData and
   * moves the observer to it, but leaves the click listener alone because 0x4 is not set.
   */
  public void setViewModel(@Nullable com.obledex.app.screens.editimage.EditImageViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      // Slot 0 is the LiveData registered by updateLiveDataRegistration(0, ...).
      case 0 :
        return onChangeViewModelState((androidx.lifecycle.LiveData<com.obledex.app.screens.editimage.EditImageState>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelState(androidx.lifecycle.LiveData<com.obledex.app.screens.editimage.EditImageState> ViewModelState, int fieldId) {
    // LiveData changes report BR._all, so this marks the state dirty and returns true, which makes
    // the base class schedule a rebind. Any other field id is ignored.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Takes the bits and zeroes them under the lock. A change arriving while the views are being
    // updated sets fresh bits and triggers another pass instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int viewModelStateProgressVisibility = 0;
    boolean viewModelStateIsBusy = false;
    int viewModelStateProgressVisibilityViewVISIBLEViewINVISIBLE = 0;
    com.obledex.app.screens.editimage.EditImageViewModel viewModel = mViewModel;
    com.obledex.app.core.session.api.RemoteImageApi.CreateImage.Type viewModelStateType = null;
    android.graphics.drawable.BitmapDrawable viewModelStateBitmapDrawable = null;
    com.obledex.app.screens.editimage.EditImageState viewModelState = null;
    boolean viewModelStateIsBusyViewDataBindingSafeUnboxViewModelStateIsBusy = false;
    androidx.lifecycle.LiveData<com.obledex.app.screens.editimage.EditImageState> viewModelState1 = null;
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelStateIsBusy = false;

    // The state, model or full-refresh bit means the values must be recomputed. Each null step
    // below keeps its defaults, so with no model the result is busy false, no drawable and no
    // type.
    if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.state
                    viewModelState1 = viewModel.getState();
                }
                // Runs even with a null LiveData, which drops the observer on a previous model's
                // state. New values only arrive once a LifecycleOwner has been set on the binding.
                updateLiveDataRegistration(0, viewModelState1);


                // getValue is null until the LiveData first holds a value, which keeps the
                // defaults.
                if (viewModelState1 != null) {
                    // read viewModel.state.getValue()
                    viewModelState = viewModelState1.getValue();
                }


                if (viewModelState != null) {
                    // read viewModel.state.isBusy
                    viewModelStateIsBusy = viewModelState.isBusy();
                    // read viewModel.state.bitmapDrawable
                    viewModelStateBitmapDrawable = viewModelState.getBitmapDrawable();
                    // read viewModel.state.type
                    viewModelStateType = viewModelState.getType();
                }
        if((dirtyFlags & 0x7L) != 0) {
            if(viewModelStateIsBusy) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }
                if (viewModelStateIsBusy) {
                    androidxDatabindingViewDataBindingSafeUnboxViewModelStateIsBusy = true;
                } else {
                    androidxDatabindingViewDataBindingSafeUnboxViewModelStateIsBusy = false;
                }
                // Example: isBusy true makes the overlay and progress bar VISIBLE and disables OK.
                // false makes both INVISIBLE, so they keep their layout space, and enables OK.
                if (androidxDatabindingViewDataBindingSafeUnboxViewModelStateIsBusy) {
                    viewModelStateProgressVisibility = android.view.View.VISIBLE;
                } else {
                    viewModelStateProgressVisibility = android.view.View.INVISIBLE;
                }

                // the OK button is only enabled while not busy
                viewModelStateIsBusyViewDataBindingSafeUnboxViewModelStateIsBusy = !androidx.databinding.ViewDataBinding.safeUnbox(viewModelStateIsBusy);


                if (viewModelStateIsBusy) {
                    viewModelStateProgressVisibilityViewVISIBLEViewINVISIBLE = android.view.View.VISIBLE;
                } else {
                    viewModelStateProgressVisibilityViewVISIBLEViewINVISIBLE = android.view.View.INVISIBLE;
                }
    }
    // Uses the same mask, so these views are touched only when their values were recomputed; a
    // null drawable clears the photo.
    if ((dirtyFlags & 0x7L) != 0) {

        this.circularOverlay.setCreateImageType(viewModelStateType);
        this.modalOverlay.setVisibility(viewModelStateProgressVisibility);
        this.okButton.setEnabled(viewModelStateIsBusyViewDataBindingSafeUnboxViewModelStateIsBusy);
        androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.profilePhoto, viewModelStateBitmapDrawable);
        this.progressBar.setVisibility(viewModelStateProgressVisibilityViewVISIBLEViewINVISIBLE);
    }
    // The listener only needs attaching on a full refresh, which the constructor's invalidateAll
    // provides once.
    if ((dirtyFlags & 0x4L) != 0) {

        this.modalOverlay.setOnClickListener(mCallback1);
    }
  }
  /**
   * Receives modal overlay clicks through mCallback1; a click while no view model is set does
   * nothing.
   */
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // localize variables for thread safety
    // viewModel
    com.obledex.app.screens.editimage.EditImageViewModel viewModel = mViewModel;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;



    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {



        viewModel.onModalOverlayClicked();
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.state
      flag 1 (0x2L): viewModel
      flag 2 (0x4L): null
      flag 3 (0x8L): !viewModel.state.isBusy
      flag 4 (0x10L): viewModel.state.isBusy
    flag mapping end*/
}
