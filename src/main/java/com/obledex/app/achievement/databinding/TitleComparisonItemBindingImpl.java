/*
 * Pushes a TitleComparisonItem's state into a comparison row and sends clicks on the row back to
 * the item. The constructor maps seven slots: views 0 to 4, the included level binding at 5 and a
 * guideline at 6. It then links the included binding, creates one click callback and invalidates
 * everything. Dirty bit 0x1 marks a change in the included binding, 0x2 a replaced view model, and
 * 0x4 a full invalidation. executeBindings reads every item property once, turns the booleans into
 * VISIBLE or GONE, and writes the results. The included binding shares this binding's
 * invalidation, pending check, lifecycle owner and execution pass.
 */
package com.obledex.app.achievement.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.obledex.app.achievement.BR;
import com.obledex.app.achievement.R;
import com.obledex.app.achievement.generated.callback.OnClickListener;
import com.obledex.app.achievement.view.TitleComparisonItemView;
import com.obledex.app.achievement.viewmodel.TitleComparisonItem;
import com.obledex.app.core.business.achievement.model.AchievementLevels;

public class TitleComparisonItemBindingImpl extends TitleComparisonItemBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Seven slots, counting the included layout's binding as one of them.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        // Inside the root, slot 0, the achievement_level layout is included and its binding goes
        // to slot 5.
        sIncludes.setIncludes(0, new String[]{"achievement_level"}, new int[]{5}, new int[]{R.layout.achievement_level});
        sViewsWithIds = new android.util.SparseIntArray();
        // The guideline carries no expression and is only looked up by id, into slot 6.
        sViewsWithIds.put(R.id.default_height, 6);
    }

    // listeners
    @NonNull
    private final View.OnClickListener mCallback6;

    public TitleComparisonItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
        @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private TitleComparisonItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
        View root, Object[] bindings) {
        // A local field count of 1 makes the included binding observed field 0, which
        // onFieldChange handles.
        super(bindingComponent, root, 1
            , (AchievementLevelBinding) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (TitleComparisonItemView) bindings[0]
            , (android.widget.ImageView) bindings[2]
            );
        // Links the included binding to this one as its container.
        setContainedBinding(this.currentAchievementLevel);
        this.description.setTag(null);
        this.hiddenTitleLabel.setTag(null);
        this.opponentCheckMark.setTag(null);
        this.titleComparisonItem.setTag(null);
        this.userCheckMark.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the full-invalidation bit is set, which satisfies both the 0x6 mask for
                // values and the 0x4 mask for attaching the click listener.
                mDirtyFlags = 0x4L;
        }
        // The included binding is invalidated as well so its own views are rebound too.
        currentAchievementLevel.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts, even when this binding has no dirty bits.
        if (currentAchievementLevel.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            // A value that is not a TitleComparisonItem makes this cast throw.
            setViewModel((TitleComparisonItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable TitleComparisonItem ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 makes executeBindings reread every property, but it does not reattach the
            // click listener, which is tied to 0x4.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The owner is forwarded so the included binding observes with the same lifecycle.
        currentAchievementLevel.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the included binding.
                return onChangeCurrentAchievementLevel((AchievementLevelBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeCurrentAchievementLevel(AchievementLevelBinding CurrentAchievementLevel, int fieldId) {
        switch (fieldId) {
            // Only a whole-binding change (BR._all) marks bit 0x1, and other ids return false; 0x1
            // lies outside the 0x6 mask, so on its own it only leads to executeBindingsOn below.
            case BR._all: {
                synchronized (this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are snapshotted and cleared together under the lock, so a change made
            // mid-pass triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer viewModelOpponentLevel = null;
        boolean viewModelExpanded = false;
        boolean viewModelOpponentLevelReached = false;
        boolean viewModelHiddenTitle = false;
        java.lang.Integer viewModelUserLevel = null;
        int viewModelHiddenTitleTitleComparisonItemHiddenTitleViewGONEVISIBLE = 0;
        boolean viewModelUserLevelReached = false;
        java.lang.CharSequence viewModelDescription = null;
        AchievementLevels viewModelLevels = null;
        TitleComparisonItem viewModel = mViewModel;
        int viewModelExpandedViewGONEVISIBLE = 0;
        int viewModelOpponentLevelReachedViewGONEVISIBLE = 0;
        boolean viewModelHiddenTitleTitleComparisonItemHiddenTitle = false;
        int viewModelUserLevelReachedViewGONEVISIBLE = 0;
        boolean viewModelHiddenTitleTitleComparisonItemHiddenTitleViewModelExpanded = false;

        // Properties are read only when the view model was replaced or everything was invalidated;
        // a change in the included binding alone skips this block.
        if ((dirtyFlags & 0x6L) != 0) {



                // With a null item the defaults stand: all flags are false and the description,
                // levels and both levels are null, so every conditional view ends up GONE.
                if (viewModel != null) {
                    // read viewModel.opponentLevelReached
                    viewModelOpponentLevelReached = viewModel.getOpponentLevelReached();
                    // read viewModel.hiddenTitle
                    viewModelHiddenTitle = viewModel.getHiddenTitle();
                    // read viewModel.expanded
                    viewModelExpanded = viewModel.getExpanded();
                    // read viewModel.userLevel
                    viewModelUserLevel = viewModel.getUserLevel();
                    // read viewModel.userLevelReached
                    viewModelUserLevelReached = viewModel.getUserLevelReached();
                    // read viewModel.description
                    viewModelDescription = viewModel.getDescription();
                    // read viewModel.opponentLevel
                    viewModelOpponentLevel = viewModel.getOpponentLevel();
                    // read viewModel.levels
                    viewModelLevels = viewModel.getLevels();
                }
            if ((dirtyFlags & 0x6L) != 0) {
                if(viewModelOpponentLevelReached) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if(viewModelHiddenTitle) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if(viewModelExpanded) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if(viewModelUserLevelReached) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


            // read viewModel.opponentLevelReached ? View.VISIBLE : View.GONE
            viewModelOpponentLevelReachedViewGONEVISIBLE = ((viewModelOpponentLevelReached) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read viewModel.userLevelReached ? View.VISIBLE : View.GONE
            viewModelUserLevelReachedViewGONEVISIBLE = ((viewModelUserLevelReached) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read viewModel.expanded ? View.VISIBLE : View.GONE
            viewModelExpandedViewGONEVISIBLE = ((viewModelExpanded) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // The hidden-title label needs both flags: expanded true with hiddenTitle true gives
        // VISIBLE, while expanded false with hiddenTitle true gives GONE.
        if ((dirtyFlags & 0x6L) != 0) {

                // read viewModel.expanded ? viewModel.hiddenTitle : false
                viewModelHiddenTitleTitleComparisonItemHiddenTitle = ((viewModelExpanded) ? (viewModelHiddenTitle) : (false));
            if ((dirtyFlags & 0x6L) != 0) {
                if(viewModelHiddenTitleTitleComparisonItemHiddenTitle) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }


                // read viewModel.expanded ? viewModel.hiddenTitle : false
                viewModelHiddenTitleTitleComparisonItemHiddenTitleViewModelExpanded = ((viewModelExpanded) ? (viewModelHiddenTitle) : (false));
                // read viewModel.expanded ? viewModel.hiddenTitle : false ? View.VISIBLE : View.GONE
                viewModelHiddenTitleTitleComparisonItemHiddenTitleViewGONEVISIBLE = ((viewModelHiddenTitleTitleComparisonItemHiddenTitleViewModelExpanded) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {

            // The description's text and its visibility both come from the same read; its
            // visibility follows expanded.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, viewModelDescription);
            this.description.setVisibility(viewModelExpandedViewGONEVISIBLE);
            this.hiddenTitleLabel.setVisibility(viewModelHiddenTitleTitleComparisonItemHiddenTitleViewGONEVISIBLE);
            this.opponentCheckMark.setVisibility(viewModelOpponentLevelReachedViewGONEVISIBLE);
            // The row view receives the raw values, including user and opponent levels that may be
            // null.
            this.titleComparisonItem.setExpanded(viewModelExpanded);
            this.titleComparisonItem.setLevels(viewModelLevels);
            this.titleComparisonItem.setOpponentLevel(viewModelOpponentLevel);
            this.titleComparisonItem.setUserLevel(viewModelUserLevel);
            this.userCheckMark.setVisibility(viewModelUserLevelReachedViewGONEVISIBLE);
        }
        // The click listener is attached only on a full invalidation, since replacing the view
        // model leaves it in place.
        if ((dirtyFlags & 0x4L) != 0) {

            this.titleComparisonItem.setOnClickListener(mCallback6);
        }
        // Runs on every pass, after this binding's own writes, so the included layout's pending
        // changes are applied.
        executeBindingsOn(currentAchievementLevel);
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The field is read once into a local, so the null test and the call both use the same
        // item; sourceId is not consulted.
        TitleComparisonItem viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            // A click while no view model is set does nothing.
            viewModel.onClicked();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): currentAchievementLevel
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
        flag 3 (0x8L): viewModel.userLevelReached ? View.VISIBLE : View.GONE
        flag 4 (0x10L): viewModel.userLevelReached ? View.VISIBLE : View.GONE
        flag 5 (0x20L): viewModel.expanded ? viewModel.hiddenTitle : false
        flag 6 (0x40L): viewModel.expanded ? viewModel.hiddenTitle : false
        flag 7 (0x80L): viewModel.opponentLevelReached ? View.VISIBLE : View.GONE
        flag 8 (0x100L): viewModel.opponentLevelReached ? View.VISIBLE : View.GONE
        flag 9 (0x200L): viewModel.expanded ? View.VISIBLE : View.GONE
        flag 10 (0x400L): viewModel.expanded ? View.VISIBLE : View.GONE
        flag 11 (0x800L): viewModel.expanded ? viewModel.hiddenTitle : false ? View.VISIBLE : View.GONE
        flag 12 (0x1000L): viewModel.expanded ? viewModel.hiddenTitle : false ? View.VISIBLE : View.GONE
    flag mapping end*/
}
