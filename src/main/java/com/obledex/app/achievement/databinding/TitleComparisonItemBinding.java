/*
 * Declares the typed view holder for the title_comparison_item layout. It keeps final references
 * to the row's views, to the binding of an included level layout, and to the bindable
 * TitleComparisonItem. Every static inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or bind with this layout id. The overloads without a component
 * supply DataBindingUtil's default one. A concrete subclass provides setViewModel and the
 * rebinding logic.
 */
package com.obledex.app.achievement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.achievement.R;
import com.obledex.app.achievement.view.TitleComparisonItemView;
import com.obledex.app.achievement.viewmodel.TitleComparisonItem;

public abstract class TitleComparisonItemBinding extends ViewDataBinding {
    @NonNull
    public final AchievementLevelBinding currentAchievementLevel;
    @NonNull
    public final Guideline defaultHeight;
    @NonNull
    public final TextView description;
    @NonNull
    public final TextView hiddenTitleLabel;
    @NonNull
    public final ImageView opponentCheckMark;
    @NonNull
    public final TitleComparisonItemView titleComparisonItem;
    @NonNull
    public final ImageView userCheckMark;
    @Bindable
    protected TitleComparisonItem mViewModel;

    /**
     * _localFieldCount is the number of observed fields the base class tracks for this binding.
     */
    protected TitleComparisonItemBinding(Object _bindingComponent, View _root,
        int _localFieldCount, AchievementLevelBinding currentAchievementLevel,
        Guideline defaultHeight, TextView description, TextView hiddenTitleLabel,
        ImageView opponentCheckMark, TitleComparisonItemView titleComparisonItem,
        ImageView userCheckMark) {
        super(_bindingComponent, _root, _localFieldCount);
        this.currentAchievementLevel = currentAchievementLevel;
        this.defaultHeight = defaultHeight;
        this.description = description;
        this.hiddenTitleLabel = hiddenTitleLabel;
        this.opponentCheckMark = opponentCheckMark;
        this.titleComparisonItem = titleComparisonItem;
        this.userCheckMark = userCheckMark;
    }

    public static TitleComparisonItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TitleComparisonItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // With no parent and attachToRoot false, the inflated view is returned detached, and no
        // parent layout params are applied.
        return ViewDataBinding.<TitleComparisonItemBinding>inflateInternal(inflater, R.layout.title_comparison_item, null, false, component);
    }

    public static TitleComparisonItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TitleComparisonItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true and root is given, the inflated view is added to root before
        // the binding is returned.
        return ViewDataBinding.<TitleComparisonItemBinding>inflateInternal(inflater, R.layout.title_comparison_item, root, attachToRoot, component);
    }

    public static TitleComparisonItemBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TitleComparisonItemBinding bind(@NonNull View view,
        @Nullable Object component) {
        // For a view already inflated from title_comparison_item; the cast assumes the layout id
        // resolves to this binding type.
        return (TitleComparisonItemBinding) bind(component, view, R.layout.title_comparison_item);
    }

    /**
     * Null until a view model has been set.
     */
    public TitleComparisonItem getViewModel() {
        return mViewModel;
    }

    /**
     * Implementations store the item and schedule a rebind so the views pick it up.
     */
    public abstract void setViewModel(@Nullable TitleComparisonItem viewModel);
}
