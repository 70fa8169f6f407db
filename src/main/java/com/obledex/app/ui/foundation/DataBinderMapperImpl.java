/*
 * Decides, for fourteen layouts, which binding class to create for an inflated view, and answers
 * the reverse lookups the data binding framework asks for. getDataBinder turns a resource id into
 * a small local constant through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag
 * against the string expected for that layout and constructs the matching Impl. getLayoutId maps a
 * tag back to a resource id through InnerLayoutIdLookup, and convertBrIdToString maps numeric
 * variable ids to names through InnerBrLookup. collectDependencies adds the base adapters mapper,
 * which the framework also consults.
 */
package com.obledex.app.ui.foundation;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.ui.foundation.databinding.BigListHeaderBindingImpl;
import com.obledex.app.ui.foundation.databinding.ButtonItemBindingImpl;
import com.obledex.app.ui.foundation.databinding.CardContainerViewBindingImpl;
import com.obledex.app.ui.foundation.databinding.ElementDividerBindingImpl;
import com.obledex.app.ui.foundation.databinding.EmptyStateItemBindingImpl;
import com.obledex.app.ui.foundation.databinding.HorizontalItemListBindingImpl;
import com.obledex.app.ui.foundation.databinding.LabelValueItemBindingImpl;
import com.obledex.app.ui.foundation.databinding.LinkItemBindingImpl;
import com.obledex.app.ui.foundation.databinding.ListDividerBindingImpl;
import com.obledex.app.ui.foundation.databinding.OpponentComparisonItemBindingImpl;
import com.obledex.app.ui.foundation.databinding.ShareItemBindingImpl;
import com.obledex.app.ui.foundation.databinding.TextButtonItemBindingImpl;
import com.obledex.app.ui.foundation.databinding.TextInputItemBindingImpl;
import com.obledex.app.ui.foundation.databinding.VerticalListViewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can
   * only mean that a layout id is not handled here.
   */
  private static final int LAYOUT_BIGLISTHEADER = 1;

  private static final int LAYOUT_BUTTONITEM = 2;

  private static final int LAYOUT_CARDCONTAINERVIEW = 3;

  private static final int LAYOUT_ELEMENTDIVIDER = 4;

  private static final int LAYOUT_EMPTYSTATEITEM = 5;

  private static final int LAYOUT_HORIZONTALITEMLIST = 6;

  private static final int LAYOUT_LABELVALUEITEM = 7;

  private static final int LAYOUT_LINKITEM = 8;

  private static final int LAYOUT_LISTDIVIDER = 9;

  private static final int LAYOUT_OPPONENTCOMPARISONITEM = 10;

  private static final int LAYOUT_SHAREITEM = 11;

  private static final int LAYOUT_TEXTBUTTONITEM = 12;

  private static final int LAYOUT_TEXTINPUTITEM = 13;

  private static final int LAYOUT_VERTICALLISTVIEW = 14;

  /**
   * Sized for the fourteen entries put in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.big_list_header, LAYOUT_BIGLISTHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.button_item, LAYOUT_BUTTONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_container_view, LAYOUT_CARDCONTAINERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.element_divider, LAYOUT_ELEMENTDIVIDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.empty_state_item, LAYOUT_EMPTYSTATEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.horizontal_item_list, LAYOUT_HORIZONTALITEMLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.label_value_item, LAYOUT_LABELVALUEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.link_item, LAYOUT_LINKITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_divider, LAYOUT_LISTDIVIDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.opponent_comparison_item, LAYOUT_OPPONENTCOMPARISONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.share_item, LAYOUT_SHAREITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.text_button_item, LAYOUT_TEXTBUTTONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.text_input_item, LAYOUT_TEXTINPUTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vertical_list_view, LAYOUT_VERTICALLISTVIEW);
  }

  /**
   * Called with the root view of an inflated layout and that layout's resource id.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.list_divider yields 9 and takes the LAYOUT_LISTDIVIDER case. An id not
    // in the table yields 0, skips the whole block and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag tells which layout the root view came from. Without a tag the layout cannot be
      // confirmed, so the call throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case either returns a new binding or throws, so a known layout id never falls
      // through to the null below.
      switch(localizedLayoutId) {
        case  LAYOUT_BIGLISTHEADER: {
          // The tag must equal this exact string. A tag from any other layout, such as the one for
          // button_item, raises IllegalArgumentException naming the value received.
          if ("layout/big_list_header_0".equals(tag)) {
            return new BigListHeaderBindingImpl(component, view);
          }
          // All fourteen cases repeat this pattern with their own tag string and Impl class.
          throw new IllegalArgumentException("The tag for big_list_header is invalid. Received: " + tag);
        }
        case  LAYOUT_BUTTONITEM: {
          if ("layout/button_item_0".equals(tag)) {
            return new ButtonItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for button_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDCONTAINERVIEW: {
          if ("layout/card_container_view_0".equals(tag)) {
            return new CardContainerViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_container_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ELEMENTDIVIDER: {
          if ("layout/element_divider_0".equals(tag)) {
            return new ElementDividerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for element_divider is invalid. Received: " + tag);
        }
        case  LAYOUT_EMPTYSTATEITEM: {
          if ("layout/empty_state_item_0".equals(tag)) {
            return new EmptyStateItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for empty_state_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HORIZONTALITEMLIST: {
          if ("layout/horizontal_item_list_0".equals(tag)) {
            return new HorizontalItemListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for horizontal_item_list is invalid. Received: " + tag);
        }
        case  LAYOUT_LABELVALUEITEM: {
          if ("layout/label_value_item_0".equals(tag)) {
            return new LabelValueItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for label_value_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LINKITEM: {
          if ("layout/link_item_0".equals(tag)) {
            return new LinkItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for link_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTDIVIDER: {
          if ("layout/list_divider_0".equals(tag)) {
            return new ListDividerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_divider is invalid. Received: " + tag);
        }
        case  LAYOUT_OPPONENTCOMPARISONITEM: {
          if ("layout/opponent_comparison_item_0".equals(tag)) {
            return new OpponentComparisonItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for opponent_comparison_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SHAREITEM: {
          if ("layout/share_item_0".equals(tag)) {
            return new ShareItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for share_item is invalid. Received: " + tag);
        }
        case  LAYOUT_TEXTBUTTONITEM: {
          if ("layout/text_button_item_0".equals(tag)) {
            return new TextButtonItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for text_button_item is invalid. Received: " + tag);
        }
        case  LAYOUT_TEXTINPUTITEM: {
          if ("layout/text_input_item_0".equals(tag)) {
            return new TextInputItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for text_input_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VERTICALLISTVIEW: {
          if ("layout/vertical_list_view_0".equals(tag)) {
            return new VerticalListViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for vertical_list_view is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from INTERNAL_LAYOUT_ID_LOOKUP. Returning null tells the
    // caller that this mapper has no binding for the id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. After that check the method returns null for every
      // id.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // InnerLayoutIdLookup is a nested class, so its map is built when the class is first
    // initialized, which happens on first use here.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A tag not in the map, for example one from a layout this class does not list, yields 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id without an entry. For example, 1 gives "viewModel"
    // and 2 gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single mapper added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The framework also consults the mappers returned here, covering the base adapter bindings
    // this class does not handle.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Holds the names for numeric variable ids, sized for its two entries.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys are the same tag strings that getDataBinder compares, so every tag accepted there
     * maps back to a layout id here. The map is sized for fourteen entries.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);

    static {
      sKeys.put("layout/big_list_header_0", com.obledex.app.game.R.layout.big_list_header);
      sKeys.put("layout/button_item_0", com.obledex.app.game.R.layout.button_item);
      sKeys.put("layout/card_container_view_0", com.obledex.app.game.R.layout.card_container_view);
      sKeys.put("layout/element_divider_0", com.obledex.app.game.R.layout.element_divider);
      sKeys.put("layout/empty_state_item_0", com.obledex.app.game.R.layout.empty_state_item);
      sKeys.put("layout/horizontal_item_list_0", com.obledex.app.game.R.layout.horizontal_item_list);
      sKeys.put("layout/label_value_item_0", com.obledex.app.game.R.layout.label_value_item);
      sKeys.put("layout/link_item_0", com.obledex.app.game.R.layout.link_item);
      sKeys.put("layout/list_divider_0", com.obledex.app.game.R.layout.list_divider);
      sKeys.put("layout/opponent_comparison_item_0", com.obledex.app.game.R.layout.opponent_comparison_item);
      sKeys.put("layout/share_item_0", com.obledex.app.game.R.layout.share_item);
      sKeys.put("layout/text_button_item_0", com.obledex.app.game.R.layout.text_button_item);
      sKeys.put("layout/text_input_item_0", com.obledex.app.game.R.layout.text_input_item);
      sKeys.put("layout/vertical_list_view_0", com.obledex.app.game.R.layout.vertical_list_view);
    }
  }
}
