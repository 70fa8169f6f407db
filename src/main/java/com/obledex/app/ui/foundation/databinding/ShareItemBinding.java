/*
 * Declares the binding type for the share_item layout, exposing its icon, spinning and title views
 * as final fields and holding a ShareItem model in a bindable field. The static inflate and bind
 * factories create a concrete binding through ViewDataBinding. ShareItemBindingImpl supplies
 * setViewModel and hands the model to the root view rather than writing these child views itself.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.core.models.list.ShareItem;

/**
 * The three view fields are public so callers can reach them directly; the binding never writes
 * them.
 */
public abstract class ShareItemBinding extends ViewDataBinding {
    // views
    @NonNull
    public final android.widget.ImageView icon;
    @NonNull
    public final android.widget.ImageView spinning;
    @NonNull
    public final android.widget.TextView title;
    // variables
    @Bindable
    protected ShareItem mViewModel;



    /**
     * Receives the three child views already cast by the subclass and keeps them for the binding's
     * lifetime.
     */
    protected ShareItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView icon, android.widget.ImageView spinning, android.widget.TextView title
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.spinning = spinning;
        this.title = title;
    }
    /**
     * Implementations store the model and request a rebind.
     */
    public abstract void setViewModel(@Nullable com.obledex.app.core.models.list.ShareItem ViewModel);


    @Nullable
    public ShareItem getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static com.obledex.app.ui.foundation.databinding.ShareItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component, which may be null.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static com.obledex.app.ui.foundation.databinding.ShareItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // attachToRoot follows LayoutInflater: when true the layout is added to root, and root
        // supplies layout parameters either way.
        return androidx.databinding.ViewDataBinding.<com.obledex.app.ui.foundation.databinding.ShareItemBinding>inflateInternal(inflater, com.obledex.app.ui.foundation.R.layout.share_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static com.obledex.app.ui.foundation.databinding.ShareItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the overload below, using the default component.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static com.obledex.app.ui.foundation.databinding.ShareItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and without attaching; the caller adds the root view where
        // needed.
        return androidx.databinding.ViewDataBinding.<com.obledex.app.ui.foundation.databinding.ShareItemBinding>inflateInternal(inflater, com.obledex.app.ui.foundation.R.layout.share_item, null, false, bindingComponent);
    }

    @NonNull
    public static com.obledex.app.ui.foundation.databinding.ShareItemBinding bind(@NonNull View view) {
        // Delegates with the default component.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static com.obledex.app.ui.foundation.databinding.ShareItemBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The view must be the root of a share_item layout; the generic result is cast to this
        // type.
        return (com.obledex.app.ui.foundation.databinding.ShareItemBinding)bind(bindingComponent, view, com.obledex.app.ui.foundation.R.layout.share_item);
    }

}
