/*
 * Binds the main screen layout: it resolves ten slots, including two nested bindings, and keeps
 * popupContainer in step with the PopupManager's state LiveData. Five dirty bits drive
 * executeBindings: 0x1 navigation bar changed, 0x2 wallet layout changed, 0x4 state LiveData
 * emitted, 0x8 manager replaced, and 0x10 full invalidation. Any of the last three (mask 0x1c)
 * reloads the popup list, and only 0x10 reattaches the dismissal listener. Dismissals come back
 * through _internalCallbackOnPopupDismissed to whatever manager is set at that moment.
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each also act on both
 * nested bindings.
 */
package com.obledex.app.feature.legacy.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.feature.legacy.BR;

public class MainLayoutBindingImpl extends MainLayoutBinding implements com.obledex.app.feature.legacy.generated.callback.OnPopupDismissedListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Ten slots in total; slot 0 is the root, which includes cardstack_wallet in slot 2 and
        // main_navigation_bar in slot 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, 
            new String[] {"cardstack_wallet", "main_navigation_bar"},
            new int[] {2, 3},
            new int[] {com.obledex.app.feature.legacy.R.layout.cardstack_wallet,
                com.obledex.app.feature.legacy.R.layout.main_navigation_bar});
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 4 to 9 are found by view id; slot 1, the popup container, has no id entry and is
        // matched through its layout tag.
        sViewsWithIds.put(com.obledex.app.feature.legacy.R.id.screen_switcher, 4);
        sViewsWithIds.put(com.obledex.app.feature.legacy.R.id.cardstack_background, 5);
        sViewsWithIds.put(com.obledex.app.feature.legacy.R.id.cardstack, 6);
        sViewsWithIds.put(com.obledex.app.feature.legacy.R.id.wallet_bottom_divider, 7);
        sViewsWithIds.put(com.obledex.app.feature.legacy.R.id.bottom_sheet_container, 8);
        sViewsWithIds.put(com.obledex.app.feature.legacy.R.id.dialog_container, 9);
    }
    // listeners
    private final com.obledex.app.core.components.popup.OnPopupDismissedListener mCallback3;

    public MainLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private MainLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observed local fields: 0 the navigation bar binding, 1 the wallet binding, 2 the
        // popup state LiveData. These numbers must match the switch in onFieldChange and the
        // updateLiveDataRegistration call.
        super(bindingComponent, root, 3
            , (com.obledex.app.core.android.widget.bottomsheet.BottomSheetContainerView) bindings[8]
            , (com.obledex.app.core.components.cardstack.view.CardStackView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (com.obledex.app.core.android.widget.dialogcontainer.DialogContainerView) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.obledex.app.feature.legacy.databinding.MainNavigationBarBinding) bindings[3]
            , (com.obledex.app.core.components.popup.PopupContainerView) bindings[1]
            , (com.obledex.app.core.components.screenswitcher.view.ScreenSwitcherView) bindings[4]
            , (android.view.View) bindings[7]
            , (com.obledex.app.feature.legacy.databinding.CardstackWalletBinding) bindings[2]
            );
        this.mainLayout.setTag(null);
        // Registers the nested binding as an observed child so that its change reports reach
        // onFieldChange.
        setContainedBinding(this.navigationBar);
        this.popupContainer.setTag(null);
        setContainedBinding(this.walletLayout);
        setRootTag(root);
        // listeners
        mCallback3 = new com.obledex.app.feature.legacy.generated.callback.OnPopupDismissedListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x10, and 0x1c includes 0x10, so a full invalidation both reattaches
                // the listener and reloads the popups.
                mDirtyFlags = 0x10L;
        }
        // Children are invalidated as well, because executeBindings runs their passes at the end
        // of this one.
        walletLayout.invalidateAll();
        navigationBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either child counts, even when this binding's own mask is empty.
        if (walletLayout.hasPendingBindings()) {
            return true;
        }
        if (navigationBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.popupManager == variableId) {
            setPopupManager((com.obledex.app.core.components.popup.PopupManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPopupManager(@Nullable com.obledex.app.core.components.popup.PopupManager PopupManager) {
        this.mPopupManager = PopupManager;
        synchronized(this) {
            // Bit 0x8 falls inside mask 0x1c, so the next pass reads the new manager's state and
            // resubscribes to it.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.popupManager);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner to both nested bindings, so their LiveData follows the same
        // lifecycle as this binding.
        walletLayout.setLifecycleOwner(lifecycleOwner);
        navigationBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Unknown ids return false, which tells the caller that nothing was marked dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeNavigationBar((com.obledex.app.feature.legacy.databinding.MainNavigationBarBinding) object, fieldId);
            case 1 :
                return onChangeWalletLayout((com.obledex.app.feature.legacy.databinding.CardstackWalletBinding) object, fieldId);
            case 2 :
                return onChangePopupManagerState((androidx.lifecycle.LiveData<com.obledex.app.core.components.popup.PopupViewState>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeNavigationBar(MainNavigationBarBinding NavigationBar, int fieldId) {
        // Only a report of all properties (BR._all) sets the bit. Bits 0x1 and 0x2 are outside
        // 0x1c, so a child change does not reload the popups here.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeWalletLayout(CardstackWalletBinding WalletLayout, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePopupManagerState(androidx.lifecycle.LiveData<com.obledex.app.core.components.popup.PopupViewState> PopupManagerState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obledex.app.core.components.popup.PopupManager popupManager = mPopupManager;
        com.obledex.app.core.components.popup.PopupViewState popupManagerStateValue = null;
        java.util.List<com.obledex.app.core.components.popup.Popup> popupManagerStatePopups = null;
        androidx.lifecycle.LiveData<com.obledex.app.core.components.popup.PopupViewState> popupManagerState = null;

        // Example: after setPopupManager the mask is 0x8, 0x8 & 0x1c is nonzero, and the chain
        // below reads the state and then its popups.
        if ((dirtyFlags & 0x1cL) != 0) {

                if (popupManager != null) {
                    // read popupManager.state
                    popupManagerState = popupManager.getState();
                }
            // Runs even when the state is null, so switching to a null manager drops the
            // observation of the old LiveData.
            updateLiveDataRegistration(2, popupManagerState);


            if (popupManagerState != null) {
                // read popupManager.state.getValue()
                popupManagerStateValue = popupManagerState.getValue();
            }


            // Each of the three steps stops on null, so popupManagerStatePopups stays null unless
            // the manager, its state and the current value all exist.
            if (popupManagerStateValue != null) {
                // read popupManager.state.getValue().getPopups()
                popupManagerStatePopups = popupManagerStateValue.getPopups();
            }
        }
        if ((dirtyFlags & 0x10L) != 0) {
            this.popupContainer.setOnPopupDismissed(mCallback3);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            // Can pass null when any step above yielded nothing, so the container must accept a
            // null list.
            this.popupContainer.setPopups(popupManagerStatePopups);
        }
        // Children are processed after this binding's own views, in a fixed order: wallet first,
        // then navigation bar.
        executeBindingsOn(walletLayout);
        executeBindingsOn(navigationBar);
    }
    // callback impls
    public final void _internalCallbackOnPopupDismissed(int sourceId , com.obledex.app.core.components.popup.Popup callbackArg_0) {
        // Reads the field at dismissal time, so a dismissal after setPopupManager(null) is ignored
        // rather than reaching a previous manager.
        com.obledex.app.core.components.popup.PopupManager popupManager = mPopupManager;
        boolean popupManagerJavaLangObjectNull = false;

        // Despite its name, this flag is true when popupManager is not null.
        popupManagerJavaLangObjectNull = (popupManager) != (null);

        if (popupManagerJavaLangObjectNull) {
            popupManager.onPopupDismissed(callbackArg_0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
