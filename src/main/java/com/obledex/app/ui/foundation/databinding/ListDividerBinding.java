/*
 * Declares the binding type for the list_divider layout. It holds the ListDivider view model and
 * offers static inflate and bind factories that obtain a concrete binding through ViewDataBinding.
 * ListDividerBindingImpl supplies setViewModel, which stores the value and schedules a rebind;
 * getViewModel returns whatever was last set, possibly null.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.core.models.list.ListDivider;

public abstract class ListDividerBinding extends ViewDataBinding {
    // variables
    @Bindable
    protected ListDivider mViewModel;



    /**
     * Declares no view fields; the layout's single bound view is held by the concrete subclass.
     */
    protected ListDividerBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    /**
     * Implementations store the model and request a rebind rather than updating views immediately.
     */
    public abstract void setViewModel(@Nullable com.obledex.app.core.models.list.ListDivider ViewModel);


    @Nullable
    public ListDivider getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static com.obledex.app.ui.foundation.databinding.ListDividerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component registered with DataBindingUtil, which may be null when none
        // was set.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static com.obledex.app.ui.foundation.databinding.ListDividerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // attachToRoot follows LayoutInflater rules: when true the new layout is added to root,
        // and root also supplies layout parameters.
        return androidx.databinding.ViewDataBinding.<com.obledex.app.ui.foundation.databinding.ListDividerBinding>inflateInternal(inflater, com.obledex.app.ui.foundation.R.layout.list_divider, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static com.obledex.app.ui.foundation.databinding.ListDividerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static com.obledex.app.ui.foundation.databinding.ListDividerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and without attaching, so the caller must add the root view
        // itself.
        return androidx.databinding.ViewDataBinding.<com.obledex.app.ui.foundation.databinding.ListDividerBinding>inflateInternal(inflater, com.obledex.app.ui.foundation.R.layout.list_divider, null, false, bindingComponent);
    }

    @NonNull
    public static com.obledex.app.ui.foundation.databinding.ListDividerBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static com.obledex.app.ui.foundation.databinding.ListDividerBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The view must be the root of an inflated list_divider layout; the result of the generic
        // bind is cast to this type.
        return (com.obledex.app.ui.foundation.databinding.ListDividerBinding)bind(bindingComponent, view, com.obledex.app.ui.foundation.R.layout.list_divider);
    }

}
