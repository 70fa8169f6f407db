/*
 * Binds a LinkItem view model to a row made of a root ConstraintLayout, a label TextView and an
 * ImageButton. setViewModel and invalidateAll record what changed in mDirtyFlags and request a
 * rebind. executeBindings later copies and clears those flags under the object lock, then pushes
 * the item's icon and label to the views. Clicks on the row and on the button go through
 * OnClickListener callbacks to _internalCallbackOnClick, which calls the item's onClicked function
 * with the item itself.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obledex.app.core.android.databinding.BindingAdapters;
import com.obledex.app.core.models.LinkItem;
import com.obledex.app.ui.foundation.generated.callback.OnClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LinkItemBindingImpl extends LinkItemBinding implements OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    /**
     * Listener with source id 1, set on the whole row; mCallback5 above carries id 2 and is set on
     * the button. Both are built once in the constructor and attached only on a pass where bit 0x2
     * is set.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback4;

    /**
     * Bit 0x1 means the view model was replaced and bit 0x2 means a full rebind. The starting
     * value -1 marks everything dirty until the constructor's invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public LinkItemBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the tagged views into a 3-slot array: slot 0 is the root layout, 1
        // the label and 2 the button, matching the casts in the private constructor.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private LinkItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Fails during construction when no binding component is supplied, because executeBindings
        // reaches setImageViewIcon through mBindingComponent.getBindingAdapters().
        ensureBindingComponentIsNotNull(BindingAdapters.class);
        // Clears the tags that mapBindings used to find these views.
        this.button.setTag(null);
        this.label.setTag(null);
        this.linkItem.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new OnClickListener(this, 2);
        mCallback4 = new OnClickListener(this, 1);
        // Starts with a full rebind so the first pass also attaches the click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough: every branch in executeBindings tests a mask that
                // includes 0x2, so a full rebind covers whatever 0x1 would trigger.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work; there are no child bindings to
            // ask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel variable id is accepted; any other id returns false and changes
        // nothing. A non-null value that is not a LinkItem throws ClassCastException at the cast.
        if (com.obledex.app.ui.foundation.BR.viewModel == variableId) {
            setViewModel((com.obledex.app.core.models.LinkItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.obledex.app.core.models.LinkItem ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of the bindable viewModel property first, then schedules executeBindings
        // instead of touching the views right away.
        notifyPropertyChanged(com.obledex.app.ui.foundation.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so a field change never
        // dirties this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing happen in one locked step, so a setViewModel that runs during
        // binding sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int ViewModelLabelViewVISIBLEViewGONE = 0;
        boolean viewModelLabelNull = false;
        java.lang.CharSequence ViewModelLabel = null;
        // Local snapshot, so every read below comes from one object even if setViewModel runs at
        // the same time.
        com.obledex.app.core.models.LinkItem ViewModel = mViewModel;
        com.obledex.app.core.drawable.Image viewModelIcon = null;

        // Runs when the model was replaced or on a full rebind. A null model leaves label and icon
        // null. A label such as "Docs" gives VISIBLE; a null label gives GONE, so it takes no
        // layout space.
        if ((dirtyFlags & 0x3L) != 0) {



                if (ViewModel != null) {
                    // read viewModel.label
                    ViewModelLabel = ViewModel.getLabel();
                    // read viewModel.icon
                    viewModelIcon = ViewModel.getIcon();
                }


                // read viewModel.label != null
                viewModelLabelNull = (ViewModelLabel) != (null);
            // Records in the local copy which branch the label test took: 0x8 when a label is
            // present, 0x4 when it is null.
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelLabelNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // read viewModel.label != null ? View.VISIBLE : View.GONE
                ViewModelLabelViewVISIBLEViewGONE = ((viewModelLabelNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Listeners are attached only on a full rebind. They read mViewModel at click time, so
        // replacing the model needs no reattachment.
        if ((dirtyFlags & 0x2L) != 0) {

            this.button.setOnClickListener(mCallback5);
            this.linkItem.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Icon goes to the button through the component's adapters; a null icon from a null
            // model is passed as is.
            this.mBindingComponent.getBindingAdapters().setImageViewIcon(this.button, viewModelIcon, null);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.label, ViewModelLabel);
            this.label.setVisibility(ViewModelLabelViewVISIBLEViewGONE);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        boolean viewModelNonnull = false;
        com.obledex.app.core.models.LinkItem viewModel = null;
        // Reads mViewModel once so the null check and the invoke use the same object, even if the
        // model changes on another thread.
        viewModel = mViewModel;
        // Id 1 comes from the row listener and id 2 from the button; both run the same action, and
        // any other id does nothing.
        switch(sourceId) {
            case 1: {
                viewModelNonnull = (viewModel) != (null);
                if (viewModelNonnull) {
                    Function1<LinkItem, Unit> callablerealOnClicked = null;
                    callablerealOnClicked = viewModel.getOnClicked();
                    // A model without an onClicked function makes the click a no-op.
                    if (callablerealOnClicked != null) {
                        callablerealOnClicked.invoke(viewModel);
                    }
                }
                break;
            }
            case 2: {
                viewModelNonnull = (viewModel) != (null);
                if (viewModelNonnull) {
                    Function1<LinkItem, Unit> callablerealOnClicked2 = null;
                    callablerealOnClicked2 = viewModel.getOnClicked();
                    if (callablerealOnClicked2 != null) {
                        callablerealOnClicked2.invoke(viewModel);
                    }
                }
                break;
            }
        }
    }
}
