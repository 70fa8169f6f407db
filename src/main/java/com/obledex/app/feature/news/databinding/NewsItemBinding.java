/*
 * Declares the view references of the news_item layout and the NewsItem they show, and supplies
 * static inflate and bind entry points that hand the layout id to the data binding runtime. A
 * concrete subclass fills the fields through the constructor and implements setViewModel.
 * Overloads without a component argument use DataBindingUtil's default component.
 */
package com.obledex.app.feature.news.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.feature.news.screen.ui.NewsItemTagsView;

public abstract class NewsItemBinding extends ViewDataBinding {
  // views
  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView creationDate;

  @NonNull
  public final TextView headline1;

  @NonNull
  public final TextView headline2;

  @NonNull
  public final ImageView image1;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final ImageView newBadge;

  @NonNull
  public final TextView subline1;

  @NonNull
  public final TextView subline2;

  @NonNull
  public final NewsItemTagsView tags;

  @NonNull
  public final Barrier tagsBarrier;

  // variables
  @Bindable
  protected com.obledex.app.feature.news.domain.models.NewsItem mViewModel;

  /**
   * The view references are assigned once here and are final, so callers may keep them for the
   * binding's whole life; _localFieldCount tells the base class how many observable fields the
   * subclass tracks.
   */
  protected NewsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView avatar, TextView creationDate, TextView headline1, TextView headline2,
      ImageView image1, ImageView image2, ImageView newBadge, TextView subline1,
      TextView subline2, NewsItemTagsView tags, Barrier tagsBarrier) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.creationDate = creationDate;
    this.headline1 = headline1;
    this.headline2 = headline2;
    this.image1 = image1;
    this.image2 = image2;
    this.newBadge = newBadge;
    this.subline1 = subline1;
    this.subline2 = subline2;
    this.tags = tags;
    this.tagsBarrier = tagsBarrier;
  }

  // getters and abstract setters for variables
  public abstract void setViewModel(@Nullable com.obledex.app.feature.news.domain.models.NewsItem viewModel);

  /**
   * Returns the last value given to setViewModel, or null before the first call.
   */
  public com.obledex.app.feature.news.domain.models.NewsItem getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static NewsItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the caller must add the
    // view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static NewsItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The layout id selects which binding the runtime builds, and the type argument fixes the
    // returned type.
    return ViewDataBinding.<NewsItemBinding>inflateInternal(inflater, com.obledex.app.feature.news.R.layout.news_item, root, attachToRoot, component);
  }

  @NonNull
  public static NewsItemBinding inflate(LayoutInflater inflater) {
    // Delegates with the default component to the overload that has no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static NewsItemBinding inflate(LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so the returned root has no layout parameters
    // from a container.
    return ViewDataBinding.<NewsItemBinding>inflateInternal(inflater, com.obledex.app.feature.news.R.layout.news_item, null, false, component);
  }

  public static NewsItemBinding bind(@NonNull View view) {
    // Binds an already inflated news_item view instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NewsItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The runtime builds the binding for news_item around the given view, and the result is cast
    // to this type.
    return (NewsItemBinding)bind(component, view, com.obledex.app.feature.news.R.layout.news_item);
  }
}
