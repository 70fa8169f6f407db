/*
 * Declares the typed holder for the title_reached_popup layout, with eighteen final view
 * references and the bindable TitleReachedPopup it shows. Callers either inflate the layout or
 * bind an existing view through static methods. These funnel into ViewDataBinding.inflateInternal
 * or bind with this layout's id. The overloads without a component use DataBindingUtil's default
 * one, and the forms that take a component are deprecated. Subclasses implement setViewModel to
 * store the popup and refresh the views.
 */
package com.obledex.app.achievement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.achievement.R;
import com.obledex.app.achievement.view.AchievementView;
import com.obledex.app.achievement.viewmodel.TitleReachedPopup;
import com.obledex.app.core.android.widget.BlurView;
import com.obledex.app.core.android.widget.DefaultButton;
import com.obledex.app.core.android.widget.WobbleView;

/**
 * Every view field is final and marked non-null, and is set once by the constructor from the
 * mapped views.
 */
public abstract class TitleReachedPopupBinding extends ViewDataBinding {
    @NonNull
    public final ImageView avatar;
    @NonNull
    public final BlurView blurView;
    @NonNull
    public final DefaultButton button;
    @NonNull
    public final ImageView checkmark;
    @NonNull
    public final TextView continueButton;
    @NonNull
    public final TextView description;
    @NonNull
    public final TextView equipped;
    @NonNull
    public final TextView gameName;
    @NonNull
    public final TextView headline;
    @NonNull
    public final TextView headlineShadow;
    @NonNull
    public final TextView hiddenTitle;
    @NonNull
    public final ImageView rewardDots;
    @NonNull
    public final ImageView rewardLineglow;
    @NonNull
    public final ImageView rewardOverlay;
    /**
     * Typed as AchievementView rather than a TextView, so the popup's title is drawn by that
     * custom view.
     */
    @NonNull
    public final AchievementView title;
    @NonNull
    public final TextView titleCount;
    /**
     * The popup's ConstraintLayout is held as its own field, apart from the root passed to the
     * superclass.
     */
    @NonNull
    public final ConstraintLayout titleReachedPopup;
    @NonNull
    public final WobbleView wobble;
    @Bindable
    protected TitleReachedPopup mViewModel;

    /**
     * Subclasses pass the mapped views in this exact parameter order; swapping two views of the
     * same type would still compile but bind the wrong view.
     */
    protected TitleReachedPopupBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView avatar, BlurView blurView, DefaultButton button, ImageView checkmark,
        TextView continueButton, TextView description, TextView equipped, TextView gameName,
        TextView headline, TextView headlineShadow, TextView hiddenTitle, ImageView rewardDots,
        ImageView rewardLineglow, ImageView rewardOverlay, AchievementView title,
        TextView titleCount, ConstraintLayout titleReachedPopup, WobbleView wobble) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.blurView = blurView;
        this.button = button;
        this.checkmark = checkmark;
        this.continueButton = continueButton;
        this.description = description;
        this.equipped = equipped;
        this.gameName = gameName;
        this.headline = headline;
        this.headlineShadow = headlineShadow;
        this.hiddenTitle = hiddenTitle;
        this.rewardDots = rewardDots;
        this.rewardLineglow = rewardLineglow;
        this.rewardOverlay = rewardOverlay;
        this.title = title;
        this.titleCount = titleCount;
        this.titleReachedPopup = titleReachedPopup;
        this.wobble = wobble;
    }

    public static TitleReachedPopupBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default component, then the deprecated overload, which inflates without a
        // parent.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TitleReachedPopupBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // A null parent with attachToRoot false returns a detached view without parent layout
        // params.
        return ViewDataBinding.<TitleReachedPopupBinding>inflateInternal(inflater, R.layout.title_reached_popup, null, false, component);
    }

    public static TitleReachedPopupBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component so that callers never need to pass one.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TitleReachedPopupBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true, the root is added to the parent before the binding comes back.
        return ViewDataBinding.<TitleReachedPopupBinding>inflateInternal(inflater, R.layout.title_reached_popup, root, attachToRoot, component);
    }

    public static TitleReachedPopupBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TitleReachedPopupBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds a view already inflated from title_reached_popup; the cast assumes that layout id
        // maps to this binding type.
        return (TitleReachedPopupBinding) bind(component, view, R.layout.title_reached_popup);
    }

    public TitleReachedPopup getViewModel() {
        // Stays null until setViewModel has been called.
        return mViewModel;
    }

    /**
     * Implementations are expected to store the popup and request a rebind.
     */
    public abstract void setViewModel(@Nullable TitleReachedPopup viewModel);
}
