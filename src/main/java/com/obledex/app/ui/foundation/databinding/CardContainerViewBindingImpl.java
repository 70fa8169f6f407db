/*
 * Keeps a CardContainerView in step with a CardContainerViewModel: its items LiveData, its
 * visibleCard ObservableInt, and a scroll listener that forwards to the model. Besides the model
 * and initial bits, mDirtyFlags has one bit for each observable, set from onFieldChange when an
 * observed value changes. executeBindings takes and clears the flags, re-reads and pushes only the
 * values whose masks match, and calls the view in the order items, listener, visible card.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.ui.foundation.BR;

public class CardContainerViewBindingImpl extends CardContainerViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // listeners
    @Nullable
    private CardContainerViewListenerImpl mScroll;

    public CardContainerViewBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private CardContainerViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2: id 0 is visibleCard and id 1 is items, the same ids used by
        // onFieldChange and by the registration calls in executeBindings.
        super(bindingComponent, root, 2
            , (com.obledex.app.core.components.cardstack.view.CardContainerView) bindings[0]
            );
        this.cardContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 3 is the initial bit and every mask in executeBindings includes it, so this
            // rebinds all three values.
            mDirtyFlags = 0x8L;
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
            setViewModel((com.obledex.app.core.components.cardstack.viewmodel.CardContainerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.obledex.app.core.components.cardstack.viewmodel.CardContainerViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 2 is in masks 0xd, 0xc and 0xe, so a new model re-reads the visible card, the
            // listener and the items and moves both registrations.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any other local id returns false, so no rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelVisibleCard((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeViewModelItems((androidx.lifecycle.LiveData<com.obledex.app.core.components.cardstack.model.CardContainerItems>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelVisibleCard(androidx.databinding.ObservableInt ViewModelVisibleCard, int fieldId) {
        // Only a whole-object change id marks bit 0; returning true lets the base class schedule a
        // rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelItems(androidx.lifecycle.LiveData<com.obledex.app.core.components.cardstack.model.CardContainerItems> ViewModelItems, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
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
        int viewModelVisibleCardGet = 0;
        androidx.databinding.ObservableInt viewModelVisibleCard = null;
        com.obledex.app.core.components.cardstack.viewmodel.CardContainerViewModel viewModel = mViewModel;
        CardContainerViewListenerImpl viewModelScrollListener = null;
        androidx.lifecycle.LiveData<com.obledex.app.core.components.cardstack.model.CardContainerItems> viewModelItems = null;
        com.obledex.app.core.components.cardstack.model.CardContainerItems viewModelItemsGetValue = null;

        if ((dirtyFlags & 0xfL) != 0) {



                // Mask 0xd covers bits 0, 2 and 3: a flags value of 0x2, where only items changed,
                // gives 0x2 & 0xd = 0 and leaves the visible card alone.
                if ((dirtyFlags & 0xdL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.visibleCard
                            viewModelVisibleCard = viewModel.getVisibleCard();
                        }
                        // Moves the observer for id 0 to the current ObservableInt, or drops it
                        // when there is none, so an old model's value stops triggering rebinds.
                        updateRegistration(0, viewModelVisibleCard);


                        // Without a model or an observable the view receives card 0.
                        if (viewModelVisibleCard != null) {
                            // read viewModel.visibleCard.get()
                            viewModelVisibleCardGet = viewModelVisibleCard.get();
                        }
                }
                // Mask 0xc covers only the model and initial bits, because the listener depends on
                // no observable; with a null model the view receives a null listener.
                if ((dirtyFlags & 0xcL) != 0) {

                        if (viewModel != null) {
                            // reuse one listener that forwards to viewModel::onScrollStateChanged
                            if (mScroll == null) {
                                mScroll = new CardContainerViewListenerImpl();
                            }
                            viewModelScrollListener = mScroll.setValue(viewModel);
                        }
                }
                if ((dirtyFlags & 0xeL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.items
                            viewModelItems = viewModel.getItems();
                        }
                        // LiveData is observed only while the binding has a lifecycle owner; a
                        // null getValue reaches setItems as null.
                        updateLiveDataRegistration(1, viewModelItems);


                        if (viewModelItems != null) {
                            // read viewModel.items.getValue()
                            viewModelItemsGetValue = viewModelItems.getValue();
                        }
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            this.cardContainer.setItems(viewModelItemsGetValue);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            this.cardContainer.setListener(viewModelScrollListener);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            this.cardContainer.setVisibleCard(viewModelVisibleCardGet);
        }
    }
    // Listener Stub Implementations
    public static class CardContainerViewListenerImpl implements com.obledex.app.core.components.cardstack.view.CardContainerViewListener{
        private com.obledex.app.core.components.cardstack.viewmodel.CardContainerViewModel value;
        /**
         * Returns null for a null model, so the caller hands the view no listener rather than one
         * with nothing to forward to.
         */
        public CardContainerViewListenerImpl setValue(com.obledex.app.core.components.cardstack.viewmodel.CardContainerViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onScrollStateChanged(com.obledex.app.core.components.cardstack.model.ScrollState state, int position) {
            // Forwards state and position unchanged to the model last given to setValue.
            this.value.onScrollStateChanged(state, position);
        }
    }
    // dirty flag: bit 0 viewModel.visibleCard, bit 1 viewModel.items, bit 2 viewModel, bit 3 initial binding
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
