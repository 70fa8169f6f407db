/*
 * Resolves this module's inflated layouts to their binding classes for Android data binding. A
 * layout resource id goes through INTERNAL_LAYOUT_ID_LOOKUP to a small local index, the root
 * view's tag is checked against the expected "layout/<name>_0" string, and the matching
 * BindingImpl is built. getLayoutId runs the other way, from a tag string to a resource id, and
 * convertBrIdToString turns binding variable ids into names. collectDependencies returns the
 * mappers of other modules and libraries for the data binding runtime to use as well.
 */
package com.obledex.app.feature.legacy;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.feature.legacy.databinding.CardstackWalletBindingImpl;
import com.obledex.app.feature.legacy.databinding.EditImageBindingImpl;
import com.obledex.app.feature.legacy.databinding.ErrorLogBindingImpl;
import com.obledex.app.feature.legacy.databinding.ErrorLogItemBindingImpl;
import com.obledex.app.feature.legacy.databinding.EventsBindingImpl;
import com.obledex.app.feature.legacy.databinding.MainLayoutBindingImpl;
import com.obledex.app.feature.legacy.databinding.MainNavigationBarAvatarItemBindingImpl;
import com.obledex.app.feature.legacy.databinding.MainNavigationBarBindingImpl;
import com.obledex.app.feature.legacy.databinding.MainNavigationBarItemBindingImpl;
import com.obledex.app.feature.legacy.databinding.SigninCredentialsBindingImpl;
import com.obledex.app.feature.legacy.databinding.UserProfileTabbarItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, so in
   * getDataBinder 0 means the layout is not one of this mapper's.
   */
  private static final int LAYOUT_CARDSTACKWALLET = 1;

  private static final int LAYOUT_EDITIMAGE = 2;

  private static final int LAYOUT_ERRORLOG = 3;

  private static final int LAYOUT_ERRORLOGITEM = 4;

  private static final int LAYOUT_EVENTS = 5;

  private static final int LAYOUT_MAINLAYOUT = 6;

  private static final int LAYOUT_MAINNAVIGATIONBAR = 7;

  private static final int LAYOUT_MAINNAVIGATIONBARAVATARITEM = 8;

  private static final int LAYOUT_MAINNAVIGATIONBARITEM = 9;

  private static final int LAYOUT_SIGNINCREDENTIALS = 10;

  private static final int LAYOUT_USERPROFILETABBARITEM = 11;

  /**
   * Capacity 11 matches the eleven entries put below; the keys are layout resource ids and the
   * values are the constants above.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.obledex.app.achievement.R.layout.cardstack_wallet, LAYOUT_CARDSTACKWALLET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.obledex.app.achievement.R.layout.edit_image, LAYOUT_EDITIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.obledex.app.achievement.R.layout.error_log, LAYOUT_ERRORLOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.obledex.app.achievement.R.layout.error_log_item, LAYOUT_ERRORLOGITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.obledex.app.achievement.R.layout.events, LAYOUT_EVENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.obledex.app.achievement.R.layout.main_layout, LAYOUT_MAINLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.obledex.app.achievement.R.layout.main_navigation_bar, LAYOUT_MAINNAVIGATIONBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.obledex.app.achievement.R.layout.main_navigation_bar_avatar_item, LAYOUT_MAINNAVIGATIONBARAVATARITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.obledex.app.achievement.R.layout.main_navigation_bar_item, LAYOUT_MAINNAVIGATIONBARITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.obledex.app.achievement.R.layout.signin_credentials, LAYOUT_SIGNINCREDENTIALS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.obledex.app.achievement.R.layout.user_profile_tabbar_item, LAYOUT_USERPROFILETABBARITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: the edit_image resource id yields 2, and the view must then carry the tag
    // "layout/edit_image_0". An id missing from the table yields 0, and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag fails with RuntimeException instead of returning
      // null, since the tag is the only check that the view matches the layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares one exact tag string with equals, so a tag from another layout, or a
      // tag that is not a String, throws IllegalArgumentException naming the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_CARDSTACKWALLET: {
          if ("layout/cardstack_wallet_0".equals(tag)) {
            return new CardstackWalletBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cardstack_wallet is invalid. Received: " + tag);
        }
        case  LAYOUT_EDITIMAGE: {
          if ("layout/edit_image_0".equals(tag)) {
            return new EditImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for edit_image is invalid. Received: " + tag);
        }
        case  LAYOUT_ERRORLOG: {
          if ("layout/error_log_0".equals(tag)) {
            return new ErrorLogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for error_log is invalid. Received: " + tag);
        }
        case  LAYOUT_ERRORLOGITEM: {
          if ("layout/error_log_item_0".equals(tag)) {
            return new ErrorLogItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for error_log_item is invalid. Received: " + tag);
        }
        case  LAYOUT_EVENTS: {
          if ("layout/events_0".equals(tag)) {
            return new EventsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for events is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINLAYOUT: {
          if ("layout/main_layout_0".equals(tag)) {
            return new MainLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINNAVIGATIONBAR: {
          if ("layout/main_navigation_bar_0".equals(tag)) {
            return new MainNavigationBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_navigation_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINNAVIGATIONBARAVATARITEM: {
          if ("layout/main_navigation_bar_avatar_item_0".equals(tag)) {
            return new MainNavigationBarAvatarItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_navigation_bar_avatar_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINNAVIGATIONBARITEM: {
          if ("layout/main_navigation_bar_item_0".equals(tag)) {
            return new MainNavigationBarItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_navigation_bar_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SIGNINCREDENTIALS: {
          if ("layout/signin_credentials_0".equals(tag)) {
            return new SigninCredentialsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for signin_credentials is invalid. Received: " + tag);
        }
        case  LAYOUT_USERPROFILETABBARITEM: {
          if ("layout/user_profile_tabbar_item_0".equals(tag)) {
            return new UserProfileTabbarItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for user_profile_tabbar_item is invalid. Received: " + tag);
        }
      }
    }
    // Null means the id belongs to no layout in this table.
    return null;
  }

  /**
   * For a known layout this throws only when the first view lacks a tag; it returns null in every
   * other case, including null or empty arrays, since no case here builds a binding from several
   * views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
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

  /**
   * Reverses the tag check: "layout/events_0" gives the events resource id. A null or unknown tag
   * gives 0, and the null test keeps the Integer from being unboxed when it is null.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name stored for a binding variable id, such as "viewModel" for 8; ids outside 0 to
   * 8 give null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new list on each call; capacity 7 matches the seven mappers added, the base adapters
   * plus six other modules.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(7);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.obledex.app.achievement.DataBinderMapperImpl());
    result.add(new com.obledex.app.advertisement.DataBinderMapperImpl());
    result.add(new com.obledex.app.feature.news.DataBinderMapperImpl());
    result.add(new com.obledex.app.feature.tournament.DataBinderMapperImpl());
    result.add(new com.obledex.app.game.DataBinderMapperImpl());
    result.add(new com.obledex.app.ui.foundation.DataBinderMapperImpl());
    return result;
  }

  /**
   * Keeping the table in a nested class means it is filled only when convertBrIdToString first
   * touches it, under Java class initialization rules.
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

  /**
   * Keys mirror the tags accepted in getDataBinder. Adding a layout needs a constant, an
   * INTERNAL_LAYOUT_ID_LOOKUP entry, a switch case and an entry here, all kept consistent.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/cardstack_wallet_0", com.obledex.app.achievement.R.layout.cardstack_wallet);
      sKeys.put("layout/edit_image_0", com.obledex.app.achievement.R.layout.edit_image);
      sKeys.put("layout/error_log_0", com.obledex.app.achievement.R.layout.error_log);
      sKeys.put("layout/error_log_item_0", com.obledex.app.achievement.R.layout.error_log_item);
      sKeys.put("layout/events_0", com.obledex.app.achievement.R.layout.events);
      sKeys.put("layout/main_layout_0", com.obledex.app.achievement.R.layout.main_layout);
      sKeys.put("layout/main_navigation_bar_0", com.obledex.app.achievement.R.layout.main_navigation_bar);
      sKeys.put("layout/main_navigation_bar_avatar_item_0", com.obledex.app.achievement.R.layout.main_navigation_bar_avatar_item);
      sKeys.put("layout/main_navigation_bar_item_0", com.obledex.app.achievement.R.layout.main_navigation_bar_item);
      sKeys.put("layout/signin_credentials_0", com.obledex.app.achievement.R.layout.signin_credentials);
      sKeys.put("layout/user_profile_tabbar_item_0", com.obledex.app.achievement.R.layout.user_profile_tabbar_item);
    }
  }
}
