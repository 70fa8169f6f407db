/*
 * Turns a ListHeader into the header's texts and visibilities and routes its three clickable views
 * back to functions on that model. setViewModel and invalidateAll only mark bits in mDirtyFlags
 * and ask for a rebind. executeBindings later takes and clears those bits under the lock and
 * writes every value again when either bit is set. The click listeners are built once in the
 * constructor and attached on the initial pass, and each carries an id that
 * _internalCallbackOnClick uses to pick a model function, reading the model current at click time.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.ui.foundation.BR;
import com.obledex.app.ui.foundation.R;

/**
 * Implementing the Listener interface lets each OnClickListener built in the constructor forward
 * its click, together with its id, to _internalCallbackOnClick.
 */
public class BigListHeaderBindingImpl extends BigListHeaderBinding implements com.obledex.app.ui.foundation.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The icon has an id but no bound expression, so it is mapped by id to slot 7, while slots
        // 0 to 6 are found through binding tags, giving the 8 slots passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.icon, 7);
    }
    // listeners
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;

    public BigListHeaderBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private BigListHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable inside the model is watched; each slot is
        // cast to its view type in parameter order, so slot 1 becomes headlineSingle and slot 2
        // headline.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[5]
            , (com.google.android.material.button.MaterialButton) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[7]
            , (com.obledex.app.core.android.widget.items.BigListHeaderView) bindings[0]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the tags used to find the bound views once mapBindings is done; the icon was
        // found by id, so its tag is left alone.
        this.actionButton.setTag(null);
        this.actionLink.setTag(null);
        this.headline.setTag(null);
        this.headlineSingle.setTag(null);
        this.listHeader.setTag(null);
        this.notificationBadge.setTag(null);
        this.subline.setTag(null);
        // Stores this binding on the root view so a later bind on the same view returns this
        // instance.
        setRootTag(root);
        // listeners
        mCallback2 = new com.obledex.app.ui.foundation.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.obledex.app.ui.foundation.generated.callback.OnClickListener(this, 3);
        mCallback1 = new com.obledex.app.ui.foundation.generated.callback.OnClickListener(this, 1);
        // Starts the first pass with no model, so executeBindings attaches the listeners, shows
        // headlineSingle, and sets headline, actionLink and notificationBadge to GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs bit 1, which executeBindings treats as the signal to
            // reattach listeners and, through mask 0x3, to rebind every model value.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true after any setViewModel or invalidateAll until executeBindings clears the
            // flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel variable belongs to this layout; any other id returns false and
        // changes nothing, and a value of another type fails the cast.
        if (BR.viewModel == variableId) {
            setViewModel((com.obledex.app.core.models.list.ListHeader) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.obledex.app.core.models.list.ListHeader ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // ORs bit 0 so a still pending initial bit 1 survives and the listeners still get
            // attached on the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        // Schedules executeBindings instead of running it, so repeated sets before the pending
        // pass runs lead to a single binding.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so changes inside a ListHeader after it is set reach the
        // views only through another setViewModel or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step, so a setViewModel during this pass sets
        // fresh bits for the next pass rather than being erased.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obledex.app.core.models.list.ListHeader viewModel = mViewModel;
        java.lang.CharSequence viewModelSubline = null;
        java.lang.CharSequence viewModelHeadline = null;
        java.lang.CharSequence viewModelActionLink = null;
        boolean viewModelIsNotificationBadgeVisible = false;
        boolean viewModelSublineIsNotNull = false;
        boolean viewModelActionLinkIsNotNull = false;
        int notificationBadgeVisibility = 0;
        int headlineVisibility = 0;
        int headlineSingleVisibility = 0;
        int actionLinkVisibility = 0;

        // Runs when the model changed or on the first pass; with a null model every text stays
        // null and the badge flag stays false.
        if ((dirtyFlags & 0x3L) != 0) {

                if (viewModel != null) {
                    // read viewModel.subline
                    viewModelSubline = viewModel.getSubline();
                    // read viewModel.headline
                    viewModelHeadline = viewModel.getHeadline();
                    // read viewModel.actionLink
                    viewModelActionLink = viewModel.getActionLink();
                    // read viewModel.notificationBadgeVisible
                    viewModelIsNotificationBadgeVisible = viewModel.isNotificationBadgeVisible();
                }

                // read viewModel.subline != null
                viewModelSublineIsNotNull = viewModelSubline != null;
                // read viewModel.actionLink != null
                viewModelActionLinkIsNotNull = viewModelActionLink != null;
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelIsNotificationBadgeVisible) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelSublineIsNotNull) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelActionLinkIsNotNull) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
                // read viewModel.notificationBadgeVisible ? View.VISIBLE : View.GONE
                notificationBadgeVisibility = ((viewModelIsNotificationBadgeVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.subline != null ? View.GONE : View.VISIBLE
                headlineSingleVisibility = ((viewModelSublineIsNotNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read viewModel.subline != null ? View.VISIBLE : View.GONE
                headlineVisibility = ((viewModelSublineIsNotNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.actionLink != null ? View.VISIBLE : View.GONE
                actionLinkVisibility = ((viewModelActionLinkIsNotNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Listeners are set only when bit 1 is set, because they read mViewModel at click time and
        // need no update when only the model changes.
        if ((dirtyFlags & 0x2L) != 0) {

            this.actionButton.setOnClickListener(mCallback2);
            this.actionLink.setOnClickListener(mCallback3);
            this.listHeader.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionLink, viewModelActionLink);
            this.actionLink.setVisibility(actionLinkVisibility);
            // Both headline views get the same text and visibility alone picks one: with headline
            // Inbox and subline 3 new, headline shows and headlineSingle is GONE; with a null
            // subline the reverse holds. The subline view's own visibility is never set here.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.headline, viewModelHeadline);
            this.headline.setVisibility(headlineVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.headlineSingle, viewModelHeadline);
            this.headlineSingle.setVisibility(headlineSingleVisibility);
            this.listHeader.setViewModel(viewModel);
            this.notificationBadge.setVisibility(notificationBadgeVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subline, viewModelSubline);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel
        com.obledex.app.core.models.list.ListHeader viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.getOnAction()
        kotlin.jvm.functions.Function1 viewModelOnAction = null;
        // viewModel.getOnAction() != null
        boolean viewModelOnActionJavaLangObjectNull = false;



        // sourceId is the id given to the OnClickListener in the constructor; a click does nothing
        // when the binding has no model or the chosen function is null.
        switch(sourceId) {
            // The action button here and the action link in case 3 both call the model's onAction,
            // passing the model itself.
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // viewModel.getOnAction()
                    viewModelOnAction = viewModel.getOnAction();
                    // viewModel.getOnAction() != null
                    viewModelOnActionJavaLangObjectNull = (viewModelOnAction) != (null);
                    if (viewModelOnActionJavaLangObjectNull) {

                        viewModelOnAction.invoke(viewModel);
                    }
                }
                break;
            }
            case 3: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // viewModel.getOnAction()
                    viewModelOnAction = viewModel.getOnAction();
                    // viewModel.getOnAction() != null
                    viewModelOnActionJavaLangObjectNull = (viewModelOnAction) != (null);
                    if (viewModelOnActionJavaLangObjectNull) {

                        viewModelOnAction.invoke(viewModel);
                    }
                }
                break;
            }
            // A click on the header root calls onClicked instead, behind the same null checks.
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // viewModel.getOnClicked()
                    viewModelOnAction = viewModel.getOnClicked();
                    // viewModel.getOnClicked() != null
                    viewModelOnActionJavaLangObjectNull = (viewModelOnAction) != (null);
                    if (viewModelOnActionJavaLangObjectNull) {

                        viewModelOnAction.invoke(viewModel);
                    }
                }
                break;
            }
        }
    }
    // dirty flag: bit 0 viewModel, bit 1 initial binding
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
