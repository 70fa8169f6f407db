/*
 * Declares the binding type for the opponent_comparison_item layout: two players side by side,
 * each with an avatar, a name and a MaterialButton label, plus a WltAnimationView bar with a
 * percentage headline and subline. It exposes those nine views as final fields and keeps the
 * OpponentComparisonItem model in a bindable field. The static inflate and bind factories build a
 * concrete binding through ViewDataBinding. OpponentComparisonItemBindingImpl supplies
 * setViewModel.
 */
package com.obledex.app.ui.foundation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.core.models.list.OpponentComparisonItem;

public abstract class OpponentComparisonItemBinding extends ViewDataBinding {
    // views
    @NonNull
    public final android.widget.ImageView opponentAvatar;
    /**
     * Button that shows the label of the model's opponentDisplay compound text.
     */
    @NonNull
    public final com.google.android.material.button.MaterialButton opponentDisplay;
    @NonNull
    public final android.widget.TextView opponentName;
    @NonNull
    public final android.widget.ImageView userAvatar;
    /**
     * Button that shows the label of the model's userDisplay compound text.
     */
    @NonNull
    public final com.google.android.material.button.MaterialButton userDisplay;
    @NonNull
    public final android.widget.TextView userName;
    /**
     * Bar driven by the model's percentage; it is hidden with INVISIBLE when no percentage is
     * given.
     */
    @NonNull
    public final com.obledex.app.core.components.items.WltAnimationView wltBar;
    /**
     * Shows the model's headline text.
     */
    @NonNull
    public final android.widget.TextView wltPercent;
    /**
     * Shows the model's subline text.
     */
    @NonNull
    public final android.widget.TextView wltPercentLabel;
    // variables
    @Bindable
    protected OpponentComparisonItem mViewModel;



    /**
     * View references arrive already cast by the subclass, in the same order as the parameters,
     * and never change afterwards.
     */
    protected OpponentComparisonItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView opponentAvatar, com.google.android.material.button.MaterialButton opponentDisplay, android.widget.TextView opponentName, android.widget.ImageView userAvatar, com.google.android.material.button.MaterialButton userDisplay, android.widget.TextView userName, com.obledex.app.core.components.items.WltAnimationView wltBar, android.widget.TextView wltPercent, android.widget.TextView wltPercentLabel
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.opponentAvatar = opponentAvatar;
        this.opponentDisplay = opponentDisplay;
        this.opponentName = opponentName;
        this.userAvatar = userAvatar;
        this.userDisplay = userDisplay;
        this.userName = userName;
        this.wltBar = wltBar;
        this.wltPercent = wltPercent;
        this.wltPercentLabel = wltPercentLabel;
    }
    /**
     * Implementations store the model and request a rebind; the views update on the next binding
     * pass.
     */
    public abstract void setViewModel(@Nullable com.obledex.app.core.models.list.OpponentComparisonItem ViewModel);


    @Nullable
    public OpponentComparisonItem getViewModel() {
        // Returns the model last passed to setViewModel, or null before any call.
        return mViewModel;
    }

    @NonNull
    public static com.obledex.app.ui.foundation.databinding.OpponentComparisonItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static com.obledex.app.ui.foundation.databinding.OpponentComparisonItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // attachToRoot follows LayoutInflater: when true the inflated layout is added to root;
        // either way root supplies layout parameters.
        return androidx.databinding.ViewDataBinding.<com.obledex.app.ui.foundation.databinding.OpponentComparisonItemBinding>inflateInternal(inflater, com.obledex.app.ui.foundation.R.layout.opponent_comparison_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static com.obledex.app.ui.foundation.databinding.OpponentComparisonItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the overload below, using the default component.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static com.obledex.app.ui.foundation.databinding.OpponentComparisonItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates without a parent and without attaching, so layout parameters from a parent are
        // not applied.
        return androidx.databinding.ViewDataBinding.<com.obledex.app.ui.foundation.databinding.OpponentComparisonItemBinding>inflateInternal(inflater, com.obledex.app.ui.foundation.R.layout.opponent_comparison_item, null, false, bindingComponent);
    }

    @NonNull
    public static com.obledex.app.ui.foundation.databinding.OpponentComparisonItemBinding bind(@NonNull View view) {
        // Delegates with the default component.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static com.obledex.app.ui.foundation.databinding.OpponentComparisonItemBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The view must be the root of an opponent_comparison_item layout; the generic result is
        // cast to this type.
        return (com.obledex.app.ui.foundation.databinding.OpponentComparisonItemBinding)bind(bindingComponent, view, com.obledex.app.ui.foundation.R.layout.opponent_comparison_item);
    }

}
