/*
 * Maps the achievement module's nine layouts to their binding classes. A layout resource id is
 * first turned by INTERNAL_LAYOUT_ID_LOOKUP into a local constant from 1 to 9. The root view's tag
 * must then equal that layout's "layout/<name>_0" string before the matching binding is built.
 * getLayoutId goes the other way, from such a tag back to the resource id. convertBrIdToString
 * names the two binding variables this module knows, and collectDependencies names the
 * base-adapters and ui.foundation mappers.
 */
package com.obledex.app.achievement;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.achievement.databinding.AchievementItemBindingImpl;
import com.obledex.app.achievement.databinding.AchievementLevelBindingImpl;
import com.obledex.app.achievement.databinding.AchievementMetricsBindingImpl;
import com.obledex.app.achievement.databinding.AchievementProgressDetailBindingImpl;
import com.obledex.app.achievement.databinding.AchievementProgressPopupBindingImpl;
import com.obledex.app.achievement.databinding.GameComparisonItemBindingImpl;
import com.obledex.app.achievement.databinding.HiddenTitlesItemBindingImpl;
import com.obledex.app.achievement.databinding.TitleComparisonItemBindingImpl;
import com.obledex.app.achievement.databinding.TitleReachedPopupBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 has to
   * mean "not a layout of this module".
   */
  private static final int LAYOUT_ACHIEVEMENTITEM = 1;

  private static final int LAYOUT_ACHIEVEMENTLEVEL = 2;

  private static final int LAYOUT_ACHIEVEMENTMETRICS = 3;

  private static final int LAYOUT_ACHIEVEMENTPROGRESSDETAIL = 4;

  private static final int LAYOUT_ACHIEVEMENTPROGRESSPOPUP = 5;

  private static final int LAYOUT_GAMECOMPARISONITEM = 6;

  private static final int LAYOUT_HIDDENTITLESITEM = 7;

  private static final int LAYOUT_TITLECOMPARISONITEM = 8;

  private static final int LAYOUT_TITLEREACHEDPOPUP = 9;

  /**
   * Keyed by R.layout resource id, with the local constants above as values, and filled once in
   * the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.achievement_item, LAYOUT_ACHIEVEMENTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.achievement_level, LAYOUT_ACHIEVEMENTLEVEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.achievement_metrics, LAYOUT_ACHIEVEMENTMETRICS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.achievement_progress_detail, LAYOUT_ACHIEVEMENTPROGRESSDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.achievement_progress_popup, LAYOUT_ACHIEVEMENTPROGRESSPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.game_comparison_item, LAYOUT_GAMECOMPARISONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hidden_titles_item, LAYOUT_HIDDENTITLESITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.title_comparison_item, LAYOUT_TITLECOMPARISONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.title_reached_popup, LAYOUT_TITLEREACHEDPOPUP);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // For example, R.layout.hidden_titles_item gives 7, while a layout id from another module
    // gives 0 and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root carries no tag cannot be matched to a binding, so this fails
      // instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its own layout's "_0" tag; any other tag throws
      // IllegalArgumentException, naming the layout and the tag it received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACHIEVEMENTITEM: {
          if ("layout/achievement_item_0".equals(tag)) {
            return new AchievementItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for achievement_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ACHIEVEMENTLEVEL: {
          if ("layout/achievement_level_0".equals(tag)) {
            return new AchievementLevelBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for achievement_level is invalid. Received: " + tag);
        }
        case  LAYOUT_ACHIEVEMENTMETRICS: {
          if ("layout/achievement_metrics_0".equals(tag)) {
            return new AchievementMetricsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for achievement_metrics is invalid. Received: " + tag);
        }
        case  LAYOUT_ACHIEVEMENTPROGRESSDETAIL: {
          if ("layout/achievement_progress_detail_0".equals(tag)) {
            return new AchievementProgressDetailBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for achievement_progress_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACHIEVEMENTPROGRESSPOPUP: {
          if ("layout/achievement_progress_popup_0".equals(tag)) {
            return new AchievementProgressPopupBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for achievement_progress_popup is invalid. Received: " + tag);
        }
        case  LAYOUT_GAMECOMPARISONITEM: {
          if ("layout/game_comparison_item_0".equals(tag)) {
            return new GameComparisonItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for game_comparison_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HIDDENTITLESITEM: {
          if ("layout/hidden_titles_item_0".equals(tag)) {
            return new HiddenTitlesItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for hidden_titles_item is invalid. Received: " + tag);
        }
        case  LAYOUT_TITLECOMPARISONITEM: {
          if ("layout/title_comparison_item_0".equals(tag)) {
            return new TitleComparisonItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for title_comparison_item is invalid. Received: " + tag);
        }
        case  LAYOUT_TITLEREACHEDPOPUP: {
          if ("layout/title_reached_popup_0".equals(tag)) {
            return new TitleReachedPopupBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for title_reached_popup is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup gave 0, because every case above either returns or throws.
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
    // Even for one of the nine known layouts, the multi-view form returns null once the tag check
    // passes.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/title_reached_popup_0" gives R.layout.title_reached_popup, and any
    // string that is not one of the nine keys gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only ids 0 and 1 are known here; any other id returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Two mappers, the base adapters and ui.foundation, which matches the capacity.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.obledex.app.ui.foundation.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Id 0 is "_all" and id 1 is "viewModel", the only variable the achievement_item binding
     * accepts.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The reverse direction of INTERNAL_LAYOUT_ID_LOOKUP: from the same tag strings that the
     * switch checks to the resource ids.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      sKeys.put("layout/achievement_item_0", com.obledex.app.achievement.R.layout.achievement_item);
      sKeys.put("layout/achievement_level_0", com.obledex.app.achievement.R.layout.achievement_level);
      sKeys.put("layout/achievement_metrics_0", com.obledex.app.achievement.R.layout.achievement_metrics);
      sKeys.put("layout/achievement_progress_detail_0", com.obledex.app.achievement.R.layout.achievement_progress_detail);
      sKeys.put("layout/achievement_progress_popup_0", com.obledex.app.achievement.R.layout.achievement_progress_popup);
      sKeys.put("layout/game_comparison_item_0", com.obledex.app.achievement.R.layout.game_comparison_item);
      sKeys.put("layout/hidden_titles_item_0", com.obledex.app.achievement.R.layout.hidden_titles_item);
      sKeys.put("layout/title_comparison_item_0", com.obledex.app.achievement.R.layout.title_comparison_item);
      sKeys.put("layout/title_reached_popup_0", com.obledex.app.achievement.R.layout.title_reached_popup);
    }
  }
}
