/*
 * Builds the cardstack_wallet binding by locating its views once and keeps a single dirty bit that
 * only marks a pending full refresh. No expressions are bound, so executeBindings just clears that
 * bit. The constructor's invalidateAll still schedules one rebind pass.
 */
package com.obledex.app.feature.legacy.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obledex.app.feature.legacy.R;

public class CardstackWalletBindingImpl extends CardstackWalletBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps view ids to slots in the array that mapBindings fills. Slot 0 is the root, so wallet,
    // expand and open-games views take slots 1 to 3 and the array size is 4.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.wallet, 1);
    sViewsWithIds.put(R.id.expand_button, 2);
    sViewsWithIds.put(R.id.open_games_button, 3);
  }

  public CardstackWalletBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private CardstackWalletBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.ImageButton) bindings[2]
        , (android.widget.ImageButton) bindings[3]
        , (android.widget.ImageView) bindings[1]
        );
    // Clears the tag that let mapBindings find the root; setRootTag then links root to this
    // binding so later bind calls return it.
    this.cardStackWallet.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  /**
   * Reports every id as accepted and stores nothing, since this binding has no variable fields.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Once cleared, hasPendingBindings returns false until invalidateAll sets the bit again.
      mDirtyFlags = 0;
    }
  }

  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/
}
