/*
 * Binds an AchievementProgressPopup view model to a popup of four views: an explanation text, an
 * increment text with an optional check icon, and an AchievementView that shows level progress.
 * Changes are tracked as bits in mDirtyFlags. Bit 0x1 is set when the observed state LiveData
 * emits, bit 0x2 when a new view model is set, and bit 0x4 on full invalidation. Each of these
 * paths schedules a rebind, and executeBindings then takes and clears the bits under the lock and
 * updates only the views whose inputs changed. Clicks on the progress view go through mCallback3
 * to _internalCallbackOnClick, which forwards them to the view model.
 */
package com.obledex.app.achievement.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.achievement.BR;
import com.obledex.app.achievement.R;
import com.obledex.app.core.android.databinding.BindingAdapters;

/**
 * Implements the Listener interface so that the click wrapper held in mCallback3 can call back
 * into this binding.
 */
public class AchievementProgressPopupBindingImpl extends AchievementProgressPopupBinding implements com.obledex.app.achievement.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // With no included layouts and no id-only views, mapBindings finds every bound view by its
        // binding tag.
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * This single click listener is created once in the constructor and attached to the progress
     * view only when the full-invalidation bit 0x4 is set.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    /**
     * Collects the layout's four bound views into an array indexed 0 to 3 and hands that array to
     * the private constructor.
     */
    public AchievementProgressPopupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AchievementProgressPopupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves slot 0 for the view model's state LiveData, which
        // onFieldChange handles. The array slots are cast in order to the root ConstraintLayout,
        // the two TextViews and the AchievementView.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (com.obledex.app.achievement.view.AchievementView) bindings[3]
            );
        // Fails early when no binding component is supplied, because executeBindings calls
        // mBindingComponent.getBindingAdapters() for the increment's drawable tint.
        ensureBindingComponentIsNotNull(BindingAdapters.class);
        // Clears the layout's binding tags now that the views are mapped; setRootTag then stores
        // this binding on the root view so it can be found from that view.
        this.achievementProgressPopup.setTag(null);
        this.explanation.setTag(null);
        this.increment.setTag(null);
        this.progress.setTag(null);
        setRootTag(root);
        // Source id 1 is passed on to _internalCallbackOnClick, which ignores it because this
        // layout has only one callback.
        mCallback3 = new com.obledex.app.achievement.generated.callback.OnClickListener(this, 1);
        // Leaves only bit 0x4 set, which overwrites the all-ones initial value of mDirtyFlags, so
        // the first pass binds everything and attaches the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
            setViewModel((com.obledex.app.achievement.viewmodel.AchievementProgressPopup) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.obledex.app.achievement.viewmodel.AchievementProgressPopup ViewModel) {
        // Bit 0x2 makes the next executeBindings reread both the state LiveData and every plain
        // view-model property, but it does not reattach the click listener.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the state LiveData registered in executeBindings; every other id is not
        // observed and reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelState((androidx.lifecycle.LiveData<com.obledex.app.achievement.viewmodel.AchievementProgressPopup.State>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelState(androidx.lifecycle.LiveData<com.obledex.app.achievement.viewmodel.AchievementProgressPopup.State> ViewModelState, int fieldId) {
        // Only a whole-value change (BR._all) sets bit 0x1, and returning true tells the base
        // class to schedule a rebind.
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
        // Takes a snapshot of the dirty bits and clears them under the lock, so changes that
        // arrive during this pass set fresh bits and cause another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence viewModelExplanation = null;
        android.graphics.drawable.Drawable incrementAndroidDrawableCheckCheck = null;
        java.lang.CharSequence viewModelIncrement = null;
        com.obledex.app.core.business.achievement.model.Achievement viewModelConsumedGetAchievement = null;
        boolean viewModelDigital = false;
        java.lang.CharSequence viewModelTitleName = null;
        com.obledex.app.achievement.viewmodel.AchievementProgressPopup.State viewModelState = null;
        com.obledex.app.core.business.achievement.model.AchievementMeta viewModelConsumedGetMeta = null;
        int viewModeTextColor = 0;
        int viewModeBackgroundColor = 0;
        com.obledex.app.core.business.achievement.model.AchievementDescription viewModelConsumedGetMetaGetDescription = null;
        // Reads mViewModel once into a local, so every property below comes from the same model
        // object even if setViewModel runs meanwhile.
        com.obledex.app.achievement.viewmodel.AchievementProgressPopup viewModel = mViewModel;
        java.util.List<java.lang.Integer> viewModelConsumedGetMetaGetDescriptionGetCounts = null;
        com.obledex.app.core.business.achievement.model.ColorList viewModelConsumedGetMetaGetBackgroundColors = null;
        com.obledex.app.core.business.achievement.model.ColorList viewModelConsumedGetMetaGetTextColors = null;
        int viewModelStateExplanationVisibleViewVisibleViewInvisible = 0;
        com.obledex.app.core.business.achievement.model.ConsumedAchievementProgress viewModelConsumed = null;
        androidx.lifecycle.LiveData<com.obledex.app.achievement.viewmodel.AchievementProgressPopup.State> viewModelState1 = null;
        int viewModelConsumedLevel = 0;
        boolean viewModelStateExplanationVisible = false;
        int viewModelConsumedLevelCount = 0;

        // Any of bits 0x1, 0x2 or 0x4 means the state may differ, so the LiveData is read again.
        // For example, a state emission sets only 0x1: it passes this test but fails the 0x6 test
        // below, so only the explanation's visibility is updated.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.state
                    viewModelState1 = viewModel.getState();
                }
                // Registers the slot 0 observer on the current LiveData. Passing null when the
                // model is missing drops the old registration, so a replaced model's state stops
                // causing rebinds.
                updateLiveDataRegistration(0, viewModelState1);


                if (viewModelState1 != null) {
                    // read viewModel.state.getValue()
                    viewModelState = viewModelState1.getValue();
                }


                // A missing model, LiveData or current value leaves explanationVisible false. The
                // explanation then becomes INVISIBLE rather than GONE, so it keeps its space in
                // the layout.
                if (viewModelState != null) {
                    // read viewModel.state.explanationVisible
                    viewModelStateExplanationVisible = viewModelState.getExplanationVisible();
                }
            // Records in the local copy which branch of the visibility choice applies; these bits
            // are never written back to mDirtyFlags.
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelStateExplanationVisible) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read viewModel.state.explanationVisible ? View.VISIBLE : View.INVISIBLE
                viewModelStateExplanationVisibleViewVisibleViewInvisible = ((viewModelStateExplanationVisible) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
        // Bits 0x2 and 0x4 mean the model itself changed, so all its plain properties are read
        // again. This binding does not observe them, so a change to them alone causes no rebind.
        if ((dirtyFlags & 0x6L) != 0) {

                if (viewModel != null) {
                    // read viewModel.explanation
                    viewModelExplanation = viewModel.getExplanation();
                    // read viewModel.increment
                    viewModelIncrement = viewModel.getIncrement();
                    // read viewModel.consumed
                    viewModelConsumed = viewModel.getConsumed();
                    // read viewModel.digital
                    viewModelDigital = viewModel.isDigital();
                    // read viewModel.textColor
                    viewModeTextColor = viewModel.getTextColor();
                    // read viewModel.backgroundColor
                    viewModeBackgroundColor = viewModel.getBackgroundColor();
                    // read viewModel.titleName
                    viewModelTitleName = viewModel.getTitleName();
                }
            if((dirtyFlags & 0x6L) != 0) {
                // A digital model gets the check icon as the start drawable; otherwise null
                // removes any icon set on an earlier pass.
                if(viewModelDigital) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


                // read viewModel.digital ? @drawable/icon_check : null
                incrementAndroidDrawableCheckCheck = ((viewModelDigital) ? (getDrawableFromResource(increment, com.obledex.app.ui.assets.R.drawable.icon_check)) : null);


                // Each link in consumed → achievement or meta → description → counts is
                // null-checked. A missing link falls back to level 0, a count of 0 and null
                // colors.
                if (viewModelConsumed != null) {
                    // read viewModel.consumed.getAchievement()
                    viewModelConsumedGetAchievement = viewModelConsumed.getAchievement();
                    // read viewModel.consumed.getMeta()
                    viewModelConsumedGetMeta = viewModelConsumed.getMeta();
                }


                if (viewModelConsumedGetAchievement != null) {
                    // read viewModel.consumed.getAchievement().getLevel()
                    viewModelConsumedLevel = viewModelConsumedGetAchievement.getLevel();
                }


                if (viewModelConsumedGetMeta != null) {
                    // read viewModel.consumed.getMeta().getDescription()
                    viewModelConsumedGetMetaGetDescription = viewModelConsumedGetMeta.getDescription();
                }


                if (viewModelConsumedGetMetaGetDescription != null) {
                    // read viewModel.consumed.getMeta().getDescription().getCounts()
                    viewModelConsumedGetMetaGetDescriptionGetCounts = viewModelConsumedGetMetaGetDescription.getCounts();
                }
                if (viewModelConsumedGetMeta != null) {
                    // read viewModel.consumed.getMeta().getBackgroundColors()
                    viewModelConsumedGetMetaGetBackgroundColors = viewModelConsumedGetMeta.getBackgroundColors();
                }
                if (viewModelConsumedGetMeta != null) {
                    // read viewModel.consumed.getMeta().getTextColors()
                    viewModelConsumedGetMetaGetTextColors = viewModelConsumedGetMeta.getTextColors();
                }


                // The number of entries in counts becomes the level count; for example, counts
                // [10, 50, 100] gives levelCount 3 for the AchievementView.
                if (viewModelConsumedGetMetaGetDescriptionGetCounts != null) {
                    // read viewModel.consumed.getMeta().getDescription().getCounts().size()
                    viewModelConsumedLevelCount = viewModelConsumedGetMetaGetDescriptionGetCounts.size();
                }
        }

        // This block runs only for bits 0x2 and 0x4. The single text color drives the explanation
        // text, the increment text and the increment drawable tint together.
        if (((dirtyFlags & 0x6L) != 0)) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.explanation, viewModelExplanation);
            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableStart(this.increment, incrementAndroidDrawableCheckCheck);
            // The tint goes through the BindingAdapters instance from the binding component that
            // the constructor required.
            mBindingComponent.getBindingAdapters().setTextViewDrawableTint(this.increment, viewModeTextColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.increment, viewModelIncrement);
                this.progress.setLevel(viewModelConsumedLevel);
                this.progress.setLevelCount(viewModelConsumedLevelCount);
                this.progress.setText(viewModelTitleName);
                this.progress.setTextColors(viewModelConsumedGetMetaGetTextColors);
                this.progress.setTitleColors(viewModelConsumedGetMetaGetBackgroundColors);
            // setBackgroundTintList exists only from API 21, so older devices keep the increment's
            // default background.
            if(getBuildSdkInt() >= 21) {

                    this.increment.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(viewModeBackgroundColor));
            }
            this.explanation.setTextColor(viewModeTextColor);
            this.increment.setTextColor(viewModeTextColor);
        }
        // Visibility is applied again for any of bits 0x1, 0x2 or 0x4, the same test that guarded
        // the state read.
        if ((dirtyFlags & 0x7L) != 0) {
            this.explanation.setVisibility(viewModelStateExplanationVisibleViewVisibleViewInvisible);
        }
        // The listener is attached only on full invalidation. A new model does not need it
        // attached again, because the callback reads mViewModel at click time.
        if ((dirtyFlags & 0x4L) != 0) {
            this.progress.setOnClickListener(mCallback3);
        }
    }

    /**
     * Copies mViewModel to a local before the null check so the call cannot reach a model cleared
     * in between; with no model the click is dropped.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel.onProgressClicked()
        com.obledex.app.achievement.viewmodel.AchievementProgressPopup viewModel = mViewModel;
        boolean viewModelNotNull = false;
        // viewModel != null
        viewModelNotNull = (viewModel) != (null);


        if (viewModelNotNull) {


            viewModel.onProgressClicked();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
