/*
 * Shows one AchievementProgressDetail in a single TextView. The description becomes the text, and
 * the reached flag picks both the start icon and the text tint. setViewModel and invalidateAll set
 * dirty bits and request a rebind, then executeBindings reads the model and applies all three
 * properties together. The tint is applied through the BindingAdapters held by the binding
 * component, which is why the constructor insists that the component is present.
 */
package com.obledex.app.achievement.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obledex.app.achievement.BR;
import com.obledex.app.achievement.R;
import com.obledex.app.core.android.databinding.BindingAdapters;

public class AchievementProgressDetailBindingImpl extends AchievementProgressDetailBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  public AchievementProgressDetailBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Size 1 because the TextView root is the only tagged view and no other view has an id entry.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private AchievementProgressDetailBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[0]
        );
    // executeBindings calls mBindingComponent.getBindingAdapters() on every pass. Without a
    // component that supplies BindingAdapters the tint could not be applied, so this check stops
    // construction up front.
    ensureBindingComponentIsNotNull(BindingAdapters.class);
    this.achievementProgressDetail.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets only the "everything" bit 0x2, which the 0x3 mask in executeBindings treats the
        // same as a new view model.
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
    // Only BR.viewModel is handled, and any other id returns false with no effect.
    if (BR.viewModel == variableId) {
      setViewModel((com.obledex.app.core.business.achievement.model.AchievementProgressDetail) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.obledex.app.core.business.achievement.model.AchievementProgressDetail ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so changes inside the model need a new setViewModel
    // call before they appear.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Copying and clearing under the lock keeps bits that another setViewModel sets during this
      // pass, so they start the next pass.
      mDirtyFlags = 0;
    }
    java.lang.CharSequence viewModelDescription = null;
    boolean viewModelReached = false;
    Drawable viewModelReachedIconCheckIconNull = null;
    com.obledex.app.core.business.achievement.model.AchievementProgressDetail viewModel = mViewModel;
    com.obledex.app.core.ColorName viewModelReachedBooleanContentColorNeutralDarkColor = null;

    if ((dirtyFlags & 0x3L) != 0) {



	// A null model leaves the description null and reached false. The view then shows no text, the
	// icon_null drawable and the neutral dark tint.
	if (viewModel != null) {
	  // read viewModel.description
	  viewModelDescription = viewModel.getDescription();
	  // read viewModel.reached
	  viewModelReached = viewModel.getReached();
	}
	if((dirtyFlags & 0x3L) != 0) {
	  if(viewModelReached) {
		dirtyFlags |= 0x8L;
		dirtyFlags |= 0x20L;
	  } else {
		dirtyFlags |= 0x4L;
		dirtyFlags |= 0x10L;
	  }
	}

        // For example, reached true resolves icon_check from the ui assets resources, and false
        // resolves icon_null from this module's resources. The drawable is loaded through the
        // TextView on every pass.
        viewModelReachedIconCheckIconNull = getDrawableFromResource(achievementProgressDetail, viewModelReached ? com.obledex.app.ui.assets.R.drawable.icon_check : R.drawable.icon_null);
	// Reached text gets CONTENT_COLOR and unreached text gets NEUTRAL_DARK_COLOR. The chosen
	// ColorName goes to setTextColorTint below.
	viewModelReachedBooleanContentColorNeutralDarkColor = ((viewModelReached) ? (com.obledex.app.core.ColorName.CONTENT_COLOR) : (com.obledex.app.core.ColorName.NEUTRAL_DARK_COLOR));
    }
    if ((dirtyFlags & 0x3L) != 0) {

      // All three setters run together even when only one value changed, because the 0x3 mask does
      // not tell properties apart.
      TextViewBindingAdapter.setDrawableStart(this.achievementProgressDetail, viewModelReachedIconCheckIconNull);
      TextViewBindingAdapter.setText(this.achievementProgressDetail, viewModelDescription);
      this.mBindingComponent.getBindingAdapters().setTextColorTint(this.achievementProgressDetail, viewModelReachedBooleanContentColorNeutralDarkColor);
    }
  }
  /**
   * Starts as all ones, so hasPendingBindings reports true until the first executeBindings clears
   * it.
   */
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel
    flag mapping end*/
}
