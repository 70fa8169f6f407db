/*
 * Keeps the achievement view in step with an AchievementLevel. setViewModel or invalidateAll sets
 * bits in mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits
 * under the lock, reads every model property once and pushes all of them into the view. Changes
 * made inside the model after it is set are not observed, so the view refreshes only on another
 * setViewModel or invalidateAll.
 */
package com.obledex.app.achievement.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.achievement.BR;

public class AchievementLevelBindingImpl extends AchievementLevelBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  public AchievementLevelBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings collects the tagged views of the inflated tree into an array of size 1.
    // sViewsWithIds is null, so slot 0 holds only the root AchievementView.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private AchievementLevelBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.obledex.app.achievement.view.AchievementView) bindings[0]
        );
    // Clears the layout tag that the mapping step used. setRootTag then records this binding on
    // the root so that bind can find it again, and invalidateAll queues the first pass.
    this.achievement.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x2 marks everything as stale, and together with the viewModel bit 0x1 it forms the
        // 0x3 mask tested in executeBindings. Assigning the bits, instead of OR-ing them, drops
        // the all-ones start value.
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
    // Only BR.viewModel is accepted. Any other id leaves the binding unchanged and returns false.
    if (BR.viewModel == variableId) {
      setViewModel((com.obledex.app.core.business.achievement.model.AchievementLevel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.obledex.app.core.business.achievement.model.AchievementLevel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Taking the lock on this matches the copy-and-clear in executeBindings, so a bit set here
      // is either seen by the current pass or left for the next one.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returns false because the local field count is 0 and no observable fields are registered, so
    // nothing inside the model triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and then clearing under the lock means that a setViewModel arriving during this
      // pass sets fresh bits, which start another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.Float viewModelProgress = null;
    java.lang.String viewModelText = null;
    int viewModelLevel = 0;
    com.obledex.app.core.business.achievement.model.ColorList viewModelBackgroundColors = null;
    com.obledex.app.core.business.achievement.model.AchievementLevel viewModel = mViewModel;
    com.obledex.app.core.business.achievement.model.ColorList viewModelTextColors = null;
    int viewModelLevelCount = 0;
    boolean viewModelEnabled = false;

    if ((dirtyFlags & 0x3L) != 0) {



	// With a null model every local keeps its default: enabled false, level 0, level count 0, and
	// null progress, text and colors. These defaults are still pushed to the view below. For
	// example, invalidateAll with no model sets 0x2, and 0x2 & 0x3 = 2, so the view gets level 0
	// and null text.
	if (viewModel != null) {
	  // read viewModel.progress
	  viewModelProgress = viewModel.getProgress();
	  // read viewModel.text
	  viewModelText = viewModel.getText();
	  // read viewModel.level
	  viewModelLevel = viewModel.getLevel();
	  // read viewModel.backgroundColors
	  viewModelBackgroundColors = viewModel.getBackgroundColors();
	  // read viewModel.textColors
	  viewModelTextColors = viewModel.getTextColors();
	  // read viewModel.enabled
	  viewModelEnabled = viewModel.getEnabled();
	  // read viewModel.levelCount
	  viewModelLevelCount = viewModel.getLevelCount();
	}
    }
    if ((dirtyFlags & 0x3L) != 0) {

      this.achievement.setEnabled(viewModelEnabled);
      this.achievement.setLevel(viewModelLevel);
      this.achievement.setLevelCount(viewModelLevelCount);
      this.achievement.setProgress(viewModelProgress);
      this.achievement.setText(viewModelText);
      this.achievement.setTextColors(viewModelTextColors);
      this.achievement.setTitleColors(viewModelBackgroundColors);
    }
  }
  /**
   * Starts as all ones, so hasPendingBindings is true before the constructor's invalidateAll
   * narrows the value to 0x2.
   */
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel
    flag mapping end*/
}
