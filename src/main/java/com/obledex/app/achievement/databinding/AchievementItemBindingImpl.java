/*
 * Concrete binding for achievement_item. It maps the inflated view tree into 11 slots, wires two
 * click callbacks and pushes AchievementItem state into the views. Pending work is kept as bits in
 * mDirtyFlags: setViewModel sets 0x2, invalidateAll assigns 0x4, and a whole-object change in the
 * included level binding sets 0x1. executeBindings takes the flags and clears them under the lock,
 * then reads the view model once. It updates views only when 0x2 or 0x4 is set, and attaches click
 * listeners only for 0x4. The two included bindings are invalidated, given the lifecycle owner and
 * executed together with this one.
 */
package com.obledex.app.achievement.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.obledex.app.achievement.BR;
import com.obledex.app.achievement.R;
import com.obledex.app.achievement.generated.callback.OnClickListener;

public class AchievementItemBindingImpl extends AchievementItemBinding implements OnClickListener.Listener {
  /**
   * Slot 0, the root, includes achievement_metrics at slot 7 and achievement_level at slot 8, out
   * of 11 slots in all.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Views that have ids but no binding expressions: game_icon at slot 9 and default_height at slot
   * 10.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(11);
    sIncludes.setIncludes(0, 
        new String[] {"achievement_metrics", "achievement_level"},
        new int[] {7, 8},
        new int[] { R.layout.achievement_metrics,
            R.layout.achievement_level});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.game_icon, 9);
    sViewsWithIds.put(R.id.default_height, 10);
  }

  // views
  @NonNull
  private final AchievementMetricsBinding mboundView0;

  // listeners
  private final android.view.View.OnClickListener mCallback4;

  /**
   * mCallback4 (source id 1) and this listener (source id 2) both call back into
   * _internalCallbackOnClick, which picks the action by that id.
   */
  private final android.view.View.OnClickListener mCallback5;

  // dirty flag
  private  long mDirtyFlags = -1L;

  public AchievementItemBindingImpl(@NonNull DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks the view tree into an array of 11 entries, indexed as the casts in the
    // next constructor show.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private AchievementItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 1 is the number of observed local fields; field 0 is currentAchievementLevel, which
    // onFieldChange handles.
    super(bindingComponent, root, 1
      , (com.obledex.app.achievement.view.AchievementItemView) bindings[0]
      , (com.obledex.app.achievement.databinding.AchievementLevelBinding) bindings[8]
      , (androidx.constraintlayout.widget.Guideline) bindings[10]
      , (android.widget.TextView) bindings[4]
      , (com.obledex.app.core.android.widget.TextButton) bindings[1]
      , (android.widget.TextView) bindings[2]
      , (android.widget.ImageView) bindings[9]
      , (android.widget.TextView) bindings[3]
      , (com.obledex.app.achievement.view.AchievementProgressDetailsView) bindings[6]
      , (android.widget.TextView) bindings[5]
      );
    // executeBindings calls mBindingComponent.getBindingAdapters(), so the component is checked
    // for that adapter class here, at construction.
    this.ensureBindingComponentIsNotNull(com.obledex.app.core.android.databinding.BindingAdapters.class);
    // Layout tags are cleared from the mapped views; setRootTag below then tags the root with this
    // binding.
    this.achievementItem.setTag(null);
    // Registers the included level binding as a child of this binding.
    setContainedBinding(this.currentAchievementLevel);
    this.description.setTag(null);
    this.equipButton.setTag(null);
    this.equippedLabel.setTag(null);
    this.hiddenTitleLabel.setTag(null);
    // The included metrics binding at slot 7 has no field in the base class, so it is kept here
    // and registered as a child too.
    this.mboundView0 = (com.obledex.app.achievement.databinding.AchievementMetricsBinding) bindings[7];
    setContainedBinding(this.mboundView0);
    this.progressDetails.setTag(null);
    this.progressDetailsLabel.setTag(null);
    setRootTag(root);
    // listeners
    mCallback4 = new OnClickListener(this, 1);
    mCallback5 = new OnClickListener(this, 2);
    // Sets the full-bind flag, so the first executeBindings fills every view and attaches the
    // listeners.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigned rather than ORed: 0x4 on its own makes every branch of executeBindings run,
        // because they test 0x4 or 0x6.
        mDirtyFlags = 0x4L;
    }
    // The included bindings are invalidated too, so they also rebind in full.
    mboundView0.invalidateAll();
    currentAchievementLevel.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Returns true if this binding or either included binding still has work pending.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (mboundView0.hasPendingBindings()) {
        return true;
    }
    if (currentAchievementLevel.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only viewModel is accepted; any other id changes nothing and returns false.
    if (BR.viewModel == variableId) {
      // The cast throws ClassCastException if the object is not an AchievementItem.
      setViewModel((com.obledex.app.achievement.viewmodel.AchievementItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(@Nullable com.obledex.app.achievement.viewmodel.AchievementItem ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Bit 0x2 tells the next executeBindings to refresh every value that depends on the view
      // model.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.viewModel);
    // Schedules a rebind instead of binding now, so several changes made together apply in one
    // pass.
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // The owner is passed on to both included bindings.
    super.setLifecycleOwner(lifecycleOwner);
    mboundView0.setLifecycleOwner(lifecycleOwner);
    currentAchievementLevel.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Field 0 is the only observed field, which matches the count of 1 given to the base
        // class.
        return onChangeCurrentAchievementLevel((com.obledex.app.achievement.databinding.AchievementLevelBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeCurrentAchievementLevel(com.obledex.app.achievement.databinding.AchievementLevelBinding CurrentAchievementLevel, int fieldId) {
    // Only a whole-object change (_all) sets 0x1; any other property id returns false.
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
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are copied and cleared under the lock, so changes made during binding set fresh
      // bits for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.CharSequence viewModelDescription = null;
    boolean viewModelIsHiddenTitle = false;
    int viewModelProgressDetailsVisibleViewVISIBLEViewGONE = 0;
    boolean viewModelProgressDetailsVisible = false;
    com.obledex.app.core.business.achievement.model.AchievementMetrics viewModelMetrics = null;
    com.obledex.app.achievement.viewmodel.AchievementItem.Equipment viewModelEquipment = null;
    int hiddenTitleLabelVisibilityViewVISIBLEViewGONE = 0;
    java.lang.CharSequence viewModelEquipmentButtonLabel = null;
    int equipButtonVisibilityViewVISIBLEViewGONE = 0;
    com.obledex.app.core.drawable.Image viewModelEquipmentButtonIcon = null;
    boolean viewModelExpanded = false;
    boolean viewModelIsHiddenTitleAndExpanded = false;
    boolean viewModelIsEquipButtonVisible = false;
    boolean viewModelEquipmentEquipped = false;
    int descriptionVisibilityViewVISIBLEViewGONE = 0;
    int equippedLabelVisibilityViewVISIBLEViewGONE = 0;
    boolean viewModelIsSpinning = false;
    java.util.List<com.obledex.app.core.business.achievement.model.AchievementProgressDetail> viewModelProgressDetails = null;

    // read mViewModel
    com.obledex.app.achievement.viewmodel.AchievementItem viewModel = mViewModel;


    // 0x6 means the view model changed (0x2) or a full bind was requested (0x4). With a null view
    // model every boolean stays false, so each visibility computed below comes out View.GONE and
    // the text values stay null.
    if ((dirtyFlags & 0x6L) != 0) {
      if (viewModel != null) {
        // read mViewModel.isHiddenTitle()
        viewModelIsHiddenTitle = viewModel.isHiddenTitle();
        // read mViewModel.isExpanded()
        viewModelExpanded = viewModel.isExpanded();
        // read mViewModel.progressDetailsVisible
        viewModelProgressDetailsVisible = viewModel.getProgressDetailsVisible();
        // read mViewModel.equipment
        viewModelEquipment = viewModel.getEquipment();
        // read mViewModel.metrics
        viewModelMetrics = viewModel.getMetrics();
        // read mViewModel.description
        viewModelDescription = viewModel.getDescription();
        // read mViewModel.progressDetails
        viewModelProgressDetails = viewModel.getProgressDetails();
        // read mViewModel.isEquipButtonVisible()
        viewModelIsEquipButtonVisible = viewModel.isEquipButtonVisible();
        // read mViewModel.isSpinning()
        viewModelIsSpinning = viewModel.isSpinning();
      }
      // Bits from 0x8 upward record which side of each condition was taken, and are set only on
      // the local copy.
      if((dirtyFlags & 0x6L) != 0) {
        if(viewModelIsHiddenTitle) {
            dirtyFlags |= 0x10L;
        }
        else {
            dirtyFlags |= 0x8L;
        }
      }
      if((dirtyFlags & 0x6L) != 0) {
        if(viewModelExpanded) {
            dirtyFlags |= 0x100L;
        }
        else {
            dirtyFlags |= 0x80L;
        }
      }
      if((dirtyFlags & 0x6L) != 0) {
        if(viewModelProgressDetailsVisible) {
            dirtyFlags |= 0x4000L;
        }
        else {
            dirtyFlags |= 0x2000L;
        }
      }
      if((dirtyFlags & 0x6L) != 0) {
        if(viewModelIsEquipButtonVisible) {
            dirtyFlags |= 0x1000L;
        }
        else {
            dirtyFlags |= 0x800L;
        }
      }

        // For example, an expanded item shows its description and a collapsed one hides it with
        // GONE.
        descriptionVisibilityViewVISIBLEViewGONE = (viewModelExpanded) ? View.VISIBLE : View.GONE;
        // One value drives both the progress details view and its label.
        viewModelProgressDetailsVisibleViewVISIBLEViewGONE = (viewModelProgressDetailsVisible) ? View.VISIBLE : View.GONE;
        equipButtonVisibilityViewVISIBLEViewGONE = (viewModelIsEquipButtonVisible) ? View.VISIBLE : View.GONE;

      // Null equipment leaves the button label and icon null and equipped false, so the equipped
      // label is hidden.
      if (viewModelEquipment != null) {
        // read mViewModel.equipment.buttonIcon
        viewModelEquipmentButtonIcon = viewModelEquipment.getButtonIcon();
        // read mViewModel.equipment.buttonLabel
        viewModelEquipmentButtonLabel = viewModelEquipment.getButtonLabel();
        // read mViewModel.equipment.equipped
        viewModelEquipmentEquipped = viewModelEquipment.isEquipped();
      }

      if((dirtyFlags & 0x6L) != 0) {
        if(viewModelEquipmentEquipped) {
            dirtyFlags |= 0x40L;
        }
        else {
            dirtyFlags |= 0x20L;
        }
      }

        equippedLabelVisibilityViewVISIBLEViewGONE = (viewModelEquipmentEquipped) ? View.VISIBLE : View.GONE;

        // the hidden title label is only shown for an expanded hidden title
        viewModelIsHiddenTitleAndExpanded = viewModelIsHiddenTitle && viewModelExpanded;

      if((dirtyFlags & 0x6L) != 0) {
        if(viewModelIsHiddenTitleAndExpanded) {
            dirtyFlags |= 0x400L;
        }
        else {
            dirtyFlags |= 0x200L;
        }
      }

        // For example, a hidden title that is not expanded gives GONE; only a hidden title that is
        // also expanded gives VISIBLE.
        hiddenTitleLabelVisibilityViewVISIBLEViewGONE = (viewModelIsHiddenTitleAndExpanded) ? View.VISIBLE : View.GONE;
    }
    // Listeners are attached only on a full bind, not on every view model change; they read
    // mViewModel when a click happens.
    if ((dirtyFlags & 0x4L) != 0) {

      this.achievementItem.setOnClickListener(mCallback4);
      this.equipButton.setOnClickListener(mCallback5);
    }
    if ((dirtyFlags & 0x6L) != 0) {

      // The item view receives the whole view model, not single values taken from it.
      this.achievementItem.setViewModel(viewModel);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, viewModelDescription);
      this.description.setVisibility(descriptionVisibilityViewVISIBLEViewGONE);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.equipButton, viewModelEquipmentButtonLabel);
      this.equipButton.setVisibility(equipButtonVisibilityViewVISIBLEViewGONE);
      // Goes through the component's BindingAdapters, which the constructor required to be
      // present.
      this.mBindingComponent.getBindingAdapters().setMaterialButtonIcon(this.equipButton, viewModelEquipmentButtonIcon);
      this.equipButton.setSpinning(viewModelIsSpinning);
      this.equippedLabel.setVisibility(equippedLabelVisibilityViewVISIBLEViewGONE);
      this.hiddenTitleLabel.setVisibility(hiddenTitleLabelVisibilityViewVISIBLEViewGONE);
      // The metrics go to the included binding, which applies them when its own bindings run just
      // below.
      this.mboundView0.setViewModel(viewModelMetrics);
      this.progressDetails.setVisibility(viewModelProgressDetailsVisibleViewVISIBLEViewGONE);
      this.progressDetails.setItems(viewModelProgressDetails);
      this.progressDetailsLabel.setVisibility(viewModelProgressDetailsVisibleViewVISIBLEViewGONE);
    }
    // The included bindings run on every pass, even when no bit of this binding was set.
    executeBindingsOn(mboundView0);
    executeBindingsOn(currentAchievementLevel);
  }
  // callback impls
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // sourceId is the id each OnClickListener was created with: 1 for the item root and 2 for the
    // equip button.
    switch(sourceId) {
      case 1: {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.obledex.app.achievement.viewmodel.AchievementItem viewModel = mViewModel;



        // A click that arrives while no view model is set does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          viewModel.onClicked();
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.obledex.app.achievement.viewmodel.AchievementItem viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


          // Equip-button clicks go to onEquipClicked; item clicks go to onClicked.
          viewModel.onEquipClicked();
        }
        break;
      }
    }
  }
}
