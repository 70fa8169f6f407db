/*
 * Binds an OpponentComparisonItem to the comparison row. Dirty bits set by setViewModel or
 * invalidateAll are taken and cleared in executeBindings. That pass reads every model property
 * once, turns null checks on headline, subline and percentage into visibilities, and then writes
 * texts, avatars and the bar's percentage. Avatars go through the binding component's adapters, so
 * a binding component is needed from construction on.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obledex.app.core.android.databinding.BindingAdapters;

public class OpponentComparisonItemBindingImpl extends OpponentComparisonItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final com.obledex.app.core.android.widget.items.BaseItemView mboundView0;

    /**
     * 0x1 marks a replaced model and 0x2 a full rebind; executeBindings treats either one the
     * same. The higher bits only appear in its local copy.
     */
    private long mDirtyFlags = -1L;

    public OpponentComparisonItemBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: 0 root item view, 1 wltPercent, 2 wltPercentLabel, 3 opponentAvatar, 4
        // userAvatar, 5 opponentDisplay, 6 opponentName, 7 userDisplay, 8 userName, 9 wltBar,
        // matching the casts below.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private OpponentComparisonItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (com.obledex.app.core.components.items.WltAnimationView) bindings[9]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Fails during construction when no binding component is supplied, since avatar binding
        // calls mBindingComponent.getBindingAdapters().
        ensureBindingComponentIsNotNull(BindingAdapters.class);
        // The root item view has no public field; it is kept here only to clear its tag.
        this.mboundView0 = (com.obledex.app.core.android.widget.items.BaseItemView) bindings[0];
        this.mboundView0.setTag(null);
        // Clears the tags that mapBindings used to locate each view.
        this.opponentAvatar.setTag(null);
        this.opponentDisplay.setTag(null);
        this.opponentName.setTag(null);
        this.userAvatar.setTag(null);
        this.userDisplay.setTag(null);
        this.userName.setTag(null);
        this.wltBar.setTag(null);
        this.wltPercent.setTag(null);
        this.wltPercentLabel.setTag(null);
        setRootTag(root);
        // The first pass then covers every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The 0x3 mask in executeBindings includes 0x2, so assigning 0x2 alone triggers a
                // full pass.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a binding pass is still owed; there are no included bindings to
            // check.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only the viewModel id; other ids return false. A value of another type throws
        // ClassCastException at the cast.
        if (com.obledex.app.ui.foundation.BR.viewModel == variableId) {
            setViewModel((com.obledex.app.core.models.list.OpponentComparisonItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.obledex.app.core.models.list.OpponentComparisonItem ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies property observers, then schedules a binding pass instead of writing views at
        // once.
        notifyPropertyChanged(com.obledex.app.ui.foundation.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Observable changes inside the model are not tracked, so updates to an item already bound
        // show only after setViewModel or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy-and-clear under the lock: a change made while views update sets new bits and
            // causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int ViewModelPercentageViewVISIBLEViewINVISIBLE = 0;
        java.lang.CharSequence viewModelDisplayUserLabel = null;
        int ViewModelHeadlineViewVISIBLEViewINVISIBLE = 0;
        java.lang.CharSequence viewModelHeadline = null;
        int ViewModelSublineViewVISIBLEViewINVISIBLE = 0;
        boolean viewModelSublineNull = false;
        java.lang.CharSequence viewModelUserUsername = null;
        boolean viewModelHeadlineNull = false;
        com.obledex.app.core.drawable.AvatarImage viewModelUserAvatarIcon = null;
        float viewModelPercentagePrimitive = 0.0f;
        com.obledex.app.core.models.CompoundText viewModelDisplayUser = null;
        com.obledex.app.core.models.CompoundText viewModelDisplayOpponent = null;
        java.lang.CharSequence viewModelOpponentUsername = null;
        // Snapshot of the model; with a null model every property below stays null, so texts are
        // cleared and headline, subline and bar become INVISIBLE.
        com.obledex.app.core.models.list.OpponentComparisonItem viewModel = mViewModel;
        java.lang.Float viewModelPercentage = null;
        boolean viewModelPercentageNull = false;
        java.lang.CharSequence viewModelSubline = null;
        com.obledex.app.core.drawable.AvatarImage viewModelOpponentAvatarIcon = null;
        java.lang.CharSequence viewModelDisplayOpponentLabel = null;

        // All views depend on the model, so one test of the 0x3 mask guards both reading and
        // writing.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.subline
                    viewModelSubline = viewModel.getSubline();
                    // read viewModel.headline
                    viewModelHeadline = viewModel.getHeadline();
                    // read viewModel.percentage
                    viewModelPercentage = viewModel.getPercentage();
                    // read viewModel.opponentAvatarIcon
                    viewModelOpponentAvatarIcon = viewModel.getOpponentAvatarIcon();
                    // read viewModel.userUsername
                    viewModelUserUsername = viewModel.getUserUsername();
                    // read viewModel.opponentUsername
                    viewModelOpponentUsername = viewModel.getOpponentUsername();
                    // read viewModel.userAvatarIcon
                    viewModelUserAvatarIcon = viewModel.getUserAvatarIcon();
                    // read viewModel.userDisplay
                    viewModelDisplayUser = viewModel.getUserDisplay();
                    // read viewModel.opponentDisplay
                    viewModelDisplayOpponent = viewModel.getOpponentDisplay();
                }


                // read viewModel.subline != null
                viewModelSublineNull = (viewModelSubline) != (null);
                // read viewModel.headline != null
                viewModelHeadlineNull = (viewModelHeadline) != (null);
                // read viewModel.percentage
                viewModelPercentagePrimitive = androidx.databinding.ViewDataBinding.safeUnbox(viewModelPercentage);
                // read viewModel.percentage == null
                viewModelPercentageNull = (viewModelPercentage) == (null);
            // Records the subline branch in the local copy: 0x8 when present, 0x4 when null.
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelSublineNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            // Same for the headline: 0x80 when present, 0x40 when null.
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelHeadlineNull) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            // Percentage branch: 0x10 when missing, 0x20 when present. Unlike the texts, this test
            // is on null rather than non-null.
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelPercentageNull) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
                // A missing userDisplay leaves its label null, which clears the button text.
                if (viewModelDisplayUser != null) {
                    // read viewModel.userDisplay.label
                    viewModelDisplayUserLabel = viewModelDisplayUser.getLabel();
                }
                if (viewModelDisplayOpponent != null) {
                    // read viewModel.opponentDisplay.label
                    viewModelDisplayOpponentLabel = viewModelDisplayOpponent.getLabel();
                }


                // read viewModel.subline != null ? View.VISIBLE : View.INVISIBLE
                ViewModelSublineViewVISIBLEViewINVISIBLE = ((viewModelSublineNull) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                // read viewModel.headline != null ? View.VISIBLE : View.INVISIBLE
                ViewModelHeadlineViewVISIBLEViewINVISIBLE = ((viewModelHeadlineNull) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                // read viewModel.percentage == null ? View.INVISIBLE : View.VISIBLE
                ViewModelPercentageViewVISIBLEViewINVISIBLE = ((viewModelPercentageNull) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
        }
        // INVISIBLE rather than GONE keeps the space of a hidden headline, subline or bar, so the
        // row's layout does not shift.
        if ((dirtyFlags & 0x3L) != 0) {

            this.mBindingComponent.getBindingAdapters().setImageViewIcon(this.opponentAvatar, viewModelOpponentAvatarIcon, null);
            // Each side gets its own display label and username; the opponent's avatar and text
            // are written before the user's, but the order does not matter.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.opponentDisplay, viewModelDisplayOpponentLabel);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.opponentName, viewModelOpponentUsername);
            this.mBindingComponent.getBindingAdapters().setImageViewIcon(this.userAvatar, viewModelUserAvatarIcon, null);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userDisplay, viewModelDisplayUserLabel);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userName, viewModelUserUsername);
            // Percentage null gives INVISIBLE and safeUnbox yields 0.0f, so the hidden bar is set
            // to 0; a value of 0.42f gives VISIBLE and setPercentage(0.42f).
            this.wltBar.setVisibility(ViewModelPercentageViewVISIBLEViewINVISIBLE);
            this.wltBar.setPercentage(viewModelPercentagePrimitive);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wltPercent, viewModelHeadline);
            // A headline such as "42%" shows VISIBLE; a null headline sets empty text and
            // INVISIBLE.
            this.wltPercent.setVisibility(ViewModelHeadlineViewVISIBLEViewINVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.wltPercentLabel, viewModelSubline);
            this.wltPercentLabel.setVisibility(ViewModelSublineViewVISIBLEViewINVISIBLE);
        }
    }
}
