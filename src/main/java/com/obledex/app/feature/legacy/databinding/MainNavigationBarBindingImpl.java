/*
 * Wires the navigation bar layout to its five included item bindings and drives their updates. The
 * static tables tell mapBindings that root slot 0 includes four main_navigation_bar_item layouts
 * in slots 1 to 4 and an avatar item in slot 5. The constructor casts those slots into the base
 * fields, registers each child as a contained binding and schedules a first full bind. Pending
 * work is tracked in mDirtyFlags: child whole-object changes set bits 0x1 to 0x10, and
 * invalidateAll sets 0x20. executeBindings pushes the fixed icons and labels only on bit 0x20,
 * then runs every child's bindings.
 */
package com.obledex.app.feature.legacy.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.feature.legacy.BR;
import com.obledex.app.feature.legacy.R;

public class MainNavigationBarBindingImpl extends MainNavigationBarBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Six binding slots: the root view plus five includes. setIncludes hangs all five off slot 0,
    // the root.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(0, 
      new String[] {"main_navigation_bar_item", "main_navigation_bar_item", "main_navigation_bar_item", "main_navigation_bar_item", "main_navigation_bar_avatar_item"},
      new int[] {1, 2, 3, 4, 5},
      new int[] {R.layout.main_navigation_bar_item,
        R.layout.main_navigation_bar_item,
        R.layout.main_navigation_bar_item,
        R.layout.main_navigation_bar_item,
        R.layout.main_navigation_bar_avatar_item});
    // No extra id-tagged views are tracked apart from the included layouts.
    sViewsWithIds = null;
  }

  public MainNavigationBarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the view tree under root and returns a six-entry array indexed as declared
    // in sIncludes.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private MainNavigationBarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Five observed local fields, one for each child binding. The slot order differs from the
    // parameter order: friends comes from slot 4, games from 1, groups from 2, navigationBar from
    // 0, profile from 5 and tournaments from 3.
    super(bindingComponent, root, 5
        , (com.obledex.app.feature.legacy.databinding.MainNavigationBarItemBinding) bindings[4]
        , (com.obledex.app.feature.legacy.databinding.MainNavigationBarItemBinding) bindings[1]
        , (com.obledex.app.feature.legacy.databinding.MainNavigationBarItemBinding) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (com.obledex.app.feature.legacy.databinding.MainNavigationBarAvatarItemBinding) bindings[5]
        , (com.obledex.app.feature.legacy.databinding.MainNavigationBarItemBinding) bindings[3]
        );
    // Makes this binding the container of each child, so a child's rebind requests are passed up
    // and executed from this binding.
    setContainedBinding(this.friends);
    setContainedBinding(this.games);
    setContainedBinding(this.groups);
    // Clears the tag that was used to locate the root layout during mapping. setRootTag then tags
    // root with this binding so that bind can find it later.
    this.navigationBar.setTag(null);
    setContainedBinding(this.profile);
    setContainedBinding(this.tournaments);
    setRootTag(root);
    // Schedules the first bind, so icons and labels appear without any outside call.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces the flags rather than OR-ing them, leaving only 0x20, the one bit
        // executeBindings tests for its own setters. The children are invalidated separately
        // below.
        mDirtyFlags = 0x20L;
    }
    games.invalidateAll();
    groups.invalidateAll();
    tournaments.invalidateAll();
    friends.invalidateAll();
    profile.invalidateAll();
    // A single rebind request covers this binding and, through containment, the children it runs
    // in executeBindings.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Reports pending work if this binding or any child has dirty bits. The lock is released
    // before the children are asked.
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (games.hasPendingBindings()) {
        return true;
    }
    if (groups.hasPendingBindings()) {
        return true;
    }
    if (tournaments.hasPendingBindings()) {
        return true;
    }
    if (friends.hasPendingBindings()) {
        return true;
    }
    if (profile.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    // Passes the same owner to every child, so all five items share this binding's lifecycle.
    super.setLifecycleOwner(lifecycleOwner);
    games.setLifecycleOwner(lifecycleOwner);
    groups.setLifecycleOwner(lifecycleOwner);
    tournaments.setLifecycleOwner(lifecycleOwner);
    friends.setLifecycleOwner(lifecycleOwner);
    profile.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Maps each local field id to its child: 0 profile, 1 groups, 2 friends, 3 tournaments and 4
    // games. Any other id returns false.
    switch (localFieldId) {
      case 0 :
        return onChangeProfile((com.obledex.app.feature.legacy.databinding.MainNavigationBarAvatarItemBinding) object, fieldId);
      case 1 :
        return onChangeGroups((com.obledex.app.feature.legacy.databinding.MainNavigationBarItemBinding) object, fieldId);
      case 2 :
        return onChangeFriends((com.obledex.app.feature.legacy.databinding.MainNavigationBarItemBinding) object, fieldId);
      case 3 :
        return onChangeTournaments((com.obledex.app.feature.legacy.databinding.MainNavigationBarItemBinding) object, fieldId);
      case 4 :
        return onChangeGames((com.obledex.app.feature.legacy.databinding.MainNavigationBarItemBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeProfile(com.obledex.app.feature.legacy.databinding.MainNavigationBarAvatarItemBinding object, int fieldId) {
    // Only a whole-object change (BR._all) sets the bit and returns true. Any single property id
    // returns false and leaves the flags unchanged.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeGroups(com.obledex.app.feature.legacy.databinding.MainNavigationBarItemBinding object, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeFriends(com.obledex.app.feature.legacy.databinding.MainNavigationBarItemBinding object, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeTournaments(com.obledex.app.feature.legacy.databinding.MainNavigationBarItemBinding object, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeGames(com.obledex.app.feature.legacy.databinding.MainNavigationBarItemBinding object, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copies and clears the flags under the lock, so changes made during this pass set fresh
      // bits for the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Only the 0x20 bit from invalidateAll enters this block. Example: flags 0x4 after a friends
    // change skip it, while 0x20 runs all ten setters.
    if ((dirtyFlags & 0x20L) != 0) {
      // Drawables and strings are resolved from the root view's context and resources, so they
      // follow its theme and configuration.
      this.friends.setIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.icon_group));
      this.friends.setLabel(getRoot().getResources().getString(R.string.main_navigation_bar_friends));
      this.games.setIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.icon_dice));
      this.games.setLabel(getRoot().getResources().getString(R.string.main_navigation_bar_games));
      this.groups.setIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.icon_room));
      this.groups.setLabel(getRoot().getResources().getString(R.string.main_navigation_bar_groups));
      this.profile.setIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.icon_avatar_default));
      this.profile.setLabel(getRoot().getResources().getString(R.string.main_navigation_bar_profile));
      this.tournaments.setIcon(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), R.drawable.icon_challenge));
      this.tournaments.setLabel(getRoot().getResources().getString(R.string.main_navigation_bar_tournaments));
    }
    // Runs each child's pending bindings right away, in the order invalidateAll uses. The setters
    // above have already marked them dirty.
    executeBindingsOn(games);
    executeBindingsOn(groups);
    executeBindingsOn(tournaments);
    executeBindingsOn(friends);
    executeBindingsOn(profile);
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): profile
      flag 1 (0x2L): groups
      flag 2 (0x4L): friends
      flag 3 (0x8L): tournaments
      flag 4 (0x10L): games
      flag 5 (0x20L): null
    flag mapping end*/
}
