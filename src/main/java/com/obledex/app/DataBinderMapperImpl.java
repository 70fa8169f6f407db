/*
 * Root data-binding mapper for the app package. Its own layout and tag tables are empty, so its
 * binder and layout-id lookups never resolve anything here. Its real work is to list the
 * per-module mappers that do bind layouts, and to name the nine binding-variable ids it knows.
 */
package com.obledex.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Nothing is ever put here, so get() returns its default 0 for every layout id and the tag
   * checks below never run.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every layout id ends here, so this mapper never creates a binding itself.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // InnerLayoutIdLookup is empty, so any non-null tag also yields 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id outside 0–8, for example 9.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Ten mappers are added, which matches the initial capacity.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(10);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.obledex.app.achievement.DataBinderMapperImpl());
    result.add(new com.obledex.app.advertisement.DataBinderMapperImpl());
    result.add(new com.obledex.app.feature.legacy.DataBinderMapperImpl());
    result.add(new com.obledex.app.feature.news.DataBinderMapperImpl());
    result.add(new com.obledex.app.feature.opengames.DataBinderMapperImpl());
    result.add(new com.obledex.app.feature.tournament.DataBinderMapperImpl());
    result.add(new com.obledex.app.feature.user.DataBinderMapperImpl());
    result.add(new com.obledex.app.game.DataBinderMapperImpl());
    result.add(new com.obledex.app.ui.foundation.DataBinderMapperImpl());
    return result;
  }

  /**
   * Maps binding-variable ids 0–8 to their names, where 0 is "_all".
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(9);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "active");
      sKeys.put(2, "icon");
      sKeys.put(3, "label");
      sKeys.put(4, "notificationCount");
      sKeys.put(5, "onClick");
      sKeys.put(6, "popupManager");
      sKeys.put(7, "value");
      sKeys.put(8, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * No tag maps to a layout here.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}
