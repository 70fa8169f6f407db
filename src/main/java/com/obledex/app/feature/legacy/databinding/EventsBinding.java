/*
 * Holds typed references to the events layout's views and its view-model variable, and offers
 * static factories that inflate that layout or attach to a view tree already built from it. Each
 * factory without a component argument passes DataBindingUtil's default component on to the
 * overload that takes one, which hands the events layout id to ViewDataBinding. A subclass
 * supplies setViewModel and writes the shared protected field that getViewModel reads.
 */
package com.obledex.app.feature.legacy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obledex.app.events.EventsViewModel;
import com.obledex.app.feature.legacy.R;

public abstract class EventsBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Protected so the subclass setter can store into it; getViewModel returns it unchanged, so it
   * stays null until a view model is set.
   */
  @Bindable
  protected EventsViewModel mViewModel;

  /**
   * The subclass resolves the RecyclerView from the inflated tree and passes it in, so the public
   * field is filled once and never changes.
   */
  protected EventsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  public abstract void setViewModel(@Nullable EventsViewModel viewModel);

  @Nullable
  public EventsViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static EventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot go to the inflater unchanged, so with attachToRoot false the view
    // comes back without being added to root.
    return ViewDataBinding.<EventsBinding>inflateInternal(inflater, R.layout.events, root, attachToRoot, component);
  }

  @NonNull
  public static EventsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EventsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null root and false, so the view comes back with no parent and the caller must add
    // it to a container.
    return ViewDataBinding.<EventsBinding>inflateInternal(inflater, R.layout.events, null, false, component);
  }

  public static EventsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EventsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from the events layout, because the layout id
    // given here selects which binding class is built.
    return (EventsBinding)bind(component, view, R.layout.events);
  }
}
