/*
 * Binds a title-reached popup layout to a TitleReachedPopup view model: it maps the inflated views
 * into fields, observes the view model's LiveData state, and copies the state's icon and
 * equip-lock flag and the view model's title-count visibility onto the views. Changes are recorded
 * as bits in mDirtyFlags: 0x1 means the state value changed, 0x2 means the view model was replaced
 * and 0x4 means a full rebind. executeBindings reads and clears those bits under the object's lock
 * and updates only the views whose inputs are marked. Clicks on the two buttons reach
 * _internalCallbackOnClick through listener objects that carry a source id, and are forwarded to
 * the current view model.
 */
package com.obledex.app.achievement.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obledex.app.achievement.BR;
import com.obledex.app.achievement.R;
import com.obledex.app.core.android.databinding.BindingAdapters;

public class TitleReachedPopupBindingImpl extends TitleReachedPopupBinding implements com.obledex.app.achievement.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots of the bindings array for views found by id; slots 0 to 4 hold
        // the views whose tags the constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.blur_view, 5);
        sViewsWithIds.put(R.id.reward_overlay, 6);
        sViewsWithIds.put(R.id.reward_dots, 7);
        sViewsWithIds.put(R.id.reward_lineglow, 8);
        sViewsWithIds.put(R.id.wobble, 9);
        sViewsWithIds.put(R.id.headline_shadow, 10);
        sViewsWithIds.put(R.id.headline, 11);
        sViewsWithIds.put(R.id.game_name, 12);
        sViewsWithIds.put(androidx.viewpager.R.id.title, 13);
        sViewsWithIds.put(R.id.hidden_title, 14);
        sViewsWithIds.put(R.id.description, 15);
        sViewsWithIds.put(R.id.checkmark, 16);
        sViewsWithIds.put(R.id.equipped, 17);
    }
    // listeners
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Both listeners are created once and reused; source id 1 routes to the equip button and 2 to
     * the continue button.
     */
    private final android.view.View.OnClickListener mCallback1;

    /**
     * mapBindings walks the root into an 18-slot array, indices 0 to 17, which the private
     * constructor then casts into typed fields.
     */
    public TitleReachedPopupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    /**
     * The 1 passed to super reserves one observed-field slot, index 0, which executeBindings fills
     * with the state LiveData and onFieldChange reports on as case 0.
     */
    private TitleReachedPopupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            , (com.obledex.app.core.android.widget.BlurView) bindings[5]
            , (com.obledex.app.core.android.widget.DefaultButton) bindings[3]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[14]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[6]
            , (com.obledex.app.achievement.view.AchievementView) bindings[13]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.obledex.app.core.android.widget.WobbleView) bindings[9]
            );
        // Fails at construction when no binding component supplies BindingAdapters, because
        // executeBindings calls mBindingComponent.getBindingAdapters() to set the avatar image.
        ensureBindingComponentIsNotNull(BindingAdapters.class);
        this.avatar.setTag(null);
        this.button.setTag(null);
        this.continueButton.setTag(null);
        this.titleCount.setTag(null);
        this.titleReachedPopup.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.obledex.app.achievement.generated.callback.OnClickListener(this, 2);
        mCallback1 = new com.obledex.app.achievement.generated.callback.OnClickListener(this, 1);
        // Marks a full rebind, so the first executeBindings sets every view, including the click
        // listeners that only the 0x4 bit installs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Replaces the flags rather than ORing them in: 0x4 falls inside both the 0x7 and 0x6
        // masks in executeBindings, so every branch runs on the next pass.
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
        // Accepts only BR.viewModel, and returns false for other ids so the caller knows the
        // variable is not part of this layout. A value of the wrong type fails the cast with
        // ClassCastException.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.obledex.app.achievement.viewmodel.TitleReachedPopup) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.obledex.app.achievement.viewmodel.TitleReachedPopup ViewModel) {
        // Setting 0x2 makes the next pass re-read both the state LiveData and titleCountVisible,
        // but it does not reinstall the click listeners, which need 0x4.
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
            case 0 :
                return onChangeViewModelState((androidx.lifecycle.LiveData<com.obledex.app.achievement.viewmodel.TitleReachedState>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelState(androidx.lifecycle.LiveData<com.obledex.app.achievement.viewmodel.TitleReachedState> ViewModelState, int fieldId) {
        // Only BR._all reacts; it marks 0x1, which refreshes the avatar and button icons but
        // leaves the title-count visibility alone.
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
        // The flags are copied and cleared under the lock, so a change arriving while the views
        // update sets fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obledex.app.core.drawable.Image viewModelStateIcon = null;
        boolean viewModelStateEquipButtonLocked = false;
        int viewModelTitleCountVisibleViewVISIBLEViewGONE = 0;
        com.obledex.app.achievement.viewmodel.TitleReachedState viewModelStateGetValue = null;
        androidx.lifecycle.LiveData<com.obledex.app.achievement.viewmodel.TitleReachedState> viewModelState = null;
        com.obledex.app.achievement.viewmodel.TitleReachedPopup viewModel = mViewModel;
        boolean viewModelTitleCountVisible = false;
        android.graphics.drawable.Drawable viewModelStateEquipButtonLockedButtonAndroidDrawableIconLockJavaLangObjectNull = null;

        // Example: with only 0x1 set (the LiveData emitted), this 0x7 check passes and the 0x6
        // check below fails, so only the avatar and the button icon are recomputed.
        if ((dirtyFlags & 0x7L) != 0) {



                // With a null view model the state stays null, and the registration below drops
                // any earlier LiveData observation; the avatar icon becomes null and the button
                // gets no lock icon.
                if (viewModel != null) {
                    // read viewModel.state
                    viewModelState = viewModel.getState();
                }
                // Registration runs on every such pass, so a new view model's LiveData replaces
                // the old one in slot 0.
                updateLiveDataRegistration(0, viewModelState);


                if (viewModelState != null) {
                    // read viewModel.state.getValue()
                    viewModelStateGetValue = viewModelState.getValue();
                }

                if (viewModelStateGetValue != null) {
                    // read viewModel.state.getValue().equipButtonLocked
                    viewModelStateEquipButtonLocked = viewModelStateGetValue.isEquipButtonLocked();
                    // read viewModel.state.getValue().icon
                    viewModelStateIcon = viewModelStateGetValue.getIcon();
                }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelStateEquipButtonLocked) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read viewModel.state.getValue().equipButtonLocked ? @drawable/icon_lock : null
                viewModelStateEquipButtonLockedButtonAndroidDrawableIconLockJavaLangObjectNull = ((viewModelStateEquipButtonLocked) ? (getDrawableFromResource(button, R.drawable.icon_lock)) : null);
        }
        // titleCountVisible is re-read only on 0x2 or 0x4; nothing here observes it, so a change
        // inside the view model shows only after setViewModel or invalidateAll.
        if ((dirtyFlags & 0x6L) != 0) {



                if (viewModel != null) {
                    // read viewModel.titleCountVisible()
                    viewModelTitleCountVisible = viewModel.isTitleCountVisible();
                }
            if((dirtyFlags & 0x6L) != 0) {
                if(viewModelTitleCountVisible) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


                // read viewModel.titleCountVisible() ? View.VISIBLE : View.GONE
                viewModelTitleCountVisibleViewVISIBLEViewGONE = ((viewModelTitleCountVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // A null lock drawable clears any icon the button had before, so unlocking removes the
            // lock.
            this.mBindingComponent.getBindingAdapters().setImageViewIcon(this.avatar, viewModelStateIcon, null);
            this.button.setIcon(viewModelStateEquipButtonLockedButtonAndroidDrawableIconLockJavaLangObjectNull);
        }
        // Listeners are set only on a full rebind, since the same two listener objects serve for
        // the life of the binding.
        if ((dirtyFlags & 0x4L) != 0) {

            this.button.setOnClickListener(mCallback1);
            this.continueButton.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            this.titleCount.setVisibility(viewModelTitleCountVisibleViewVISIBLEViewGONE);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.obledex.app.achievement.viewmodel.TitleReachedPopup viewModel = mViewModel;


                // mViewModel is read once into a local, so the null check and the call see the
                // same object; with no view model the click is ignored.
                viewModelJavaLangObjectNull = (viewModel != null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onButtonClicked();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel
                com.obledex.app.achievement.viewmodel.TitleReachedPopup viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel != null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onContinueClicked();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.state
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
        flag 3 (0x8L): viewModel.state.getValue().equipButtonLocked ? @drawable/icon_lock : null
        flag 4 (0x10L): viewModel.state.getValue().equipButtonLocked ? @drawable/icon_lock : null
        flag 5 (0x20L): viewModel.titleCountVisible() ? View.VISIBLE : View.GONE
        flag 6 (0x40L): viewModel.titleCountVisible() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
