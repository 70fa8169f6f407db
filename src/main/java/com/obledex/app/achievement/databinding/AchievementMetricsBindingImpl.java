/*
 * Pushes the difficulty and rarity of an AchievementMetrics into the two metric views.
 * setViewModel and invalidateAll set bits in mDirtyFlags and request a rebind. executeBindings
 * takes and clears the bits, reads both values, turns a null into 0 and calls setLevel on each
 * view. The views refresh only on a new setViewModel or invalidateAll, because changes inside the
 * model are not observed.
 */
package com.obledex.app.achievement.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.achievement.BR;
import com.obledex.app.achievement.R;

public class AchievementMetricsBindingImpl extends AchievementMetricsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // The two labels have ids but no expressions. They get slots 3 and 4 after the tagged views in
    // slots 0 to 2, which is why mapBindings is sized 5.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.rarity_label, 3);
    sViewsWithIds.put(R.id.difficulty_label, 4);
  }

  public AchievementMetricsBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private AchievementMetricsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot order follows the layout tags, not the parameter order: slot 2 is difficulty and slot 1
    // is rarity. Swapping these casts would show each value in the other view.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (com.obledex.app.achievement.view.AchievementMetricView) bindings[2]
        , (android.widget.TextView) bindings[4]
        , (com.obledex.app.achievement.view.AchievementMetricView) bindings[1]
        , (android.widget.TextView) bindings[3]
        );
    // Only the tagged views have their tags cleared, since the labels are found by id alone.
    this.achievementMetrics.setTag(null);
    this.difficulty.setTag(null);
    this.rarity.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x2 means rebind everything. executeBindings reacts to it through the same 0x3 mask
        // it uses for the viewModel bit.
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
    // Any id other than BR.viewModel is ignored and reported by returning false.
    if (BR.viewModel == variableId) {
      setViewModel((com.obledex.app.core.business.achievement.model.AchievementMetrics) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.obledex.app.core.business.achievement.model.AchievementMetrics ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so a change inside the model never triggers a rebind
    // through this path.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing under the lock lets a concurrent setViewModel set new bits for a
      // later pass instead of having them wiped.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int viewModelRarity = 0;
    int viewModelDifficulty = 0;
    java.lang.Integer viewModelDifficulty1 = null;
    java.lang.Integer viewModelRarity1 = null;
    com.obledex.app.core.business.achievement.model.AchievementMetrics viewModel = mViewModel;

    if ((dirtyFlags & 0x3L) != 0) {
	// A null model leaves both boxed values null, and the unboxing below handles that case.
	if (viewModel != null) {
	  // read viewModel.difficulty
	  viewModelDifficulty1 = viewModel.getDifficulty();
	  // read viewModel.rarity
	  viewModelRarity1 = viewModel.getRarity();
	}
	// read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.difficulty)
	viewModelDifficulty = androidx.databinding.ViewDataBinding.safeUnbox(viewModelDifficulty1);
	// read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.rarity)
	viewModelRarity = androidx.databinding.ViewDataBinding.safeUnbox(viewModelRarity1);
    }
    if ((dirtyFlags & 0x3L) != 0) {

      this.difficulty.setLevel(viewModelDifficulty);
      this.rarity.setLevel(viewModelRarity);
    }
  }
  /**
   * Starts as all ones, so a pending bind is reported until the constructor's invalidateAll and
   * the first executeBindings run.
   */
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel
    flag mapping end*/
}
