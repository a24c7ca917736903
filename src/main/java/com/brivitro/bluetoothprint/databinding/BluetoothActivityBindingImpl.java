package com.brivitro.bluetoothprint.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitro.bluetoothprint.BR;
import com.brivitro.bluetoothprint.R;
import com.brivitro.bluetoothprint.print.viewmodel.BlueToothViewModel;

/**
 * Concrete binding for bluetooth_activity that maps the layout's views into numbered slots, passes
 * them to the base class and tracks dirty state for rebinding. The binding holds no expressions:
 * executeBindings only clears the flags, setViewModel only stores the model, and no observed
 * fields exist. mDirtyFlags starts with all bits set. invalidateAll narrows it to the viewModel
 * bit 0x2 and requests a rebind, and the next executeBindings resets it to 0.
 */
public class BluetoothActivityBindingImpl extends BluetoothActivityBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Each view id gets a slot in the bindings array. Slot 0 is the root LinearLayout, so the
    // array needs 11 entries.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tool_bar, 1);
    sViewsWithIds.put(R.id.back, 2);
    sViewsWithIds.put(R.id.dialogContent, 3);
    sViewsWithIds.put(R.id.tv_paired, 4);
    sViewsWithIds.put(R.id.binded, 5);
    sViewsWithIds.put(R.id.unbind, 6);
    sViewsWithIds.put(R.id.ll_search, 7);
    sViewsWithIds.put(R.id.pro_search, 8);
    sViewsWithIds.put(R.id.iv_search, 9);
    sViewsWithIds.put(R.id.tv_search, 10);
  }
  // views
  @NonNull
  private final LinearLayout mboundView0;

  public BluetoothActivityBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private BluetoothActivityBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots are passed by number; for example, slot 2 from R.id.back goes to the back parameter.
    // The 0 means there are no observed fields.
    super(bindingComponent, root, 0
        , (TextView) bindings[2]
        , (RecyclerView) bindings[5]
        , (TextView) bindings[3]
        , (ImageView) bindings[9]
        , (LinearLayout) bindings[7]
        , (ContentLoadingProgressBar) bindings[8]
        , (RelativeLayout) bindings[1]
        , (TextView) bindings[4]
        , (TextView) bindings[10]
        , (RecyclerView) bindings[6]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the layout tag that DataBinderMapperImpl checked; setRootTag then ties the root view
    // to this binding.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only BR.viewModel (1) is accepted and any other id returns false; an object of the wrong
    // type throws ClassCastException.
    if (BR.viewModel == variableId) {
      setViewModel((BlueToothViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * Stores the model without setting a dirty flag or requesting a rebind.
   */
  public void setViewModel(@Nullable BlueToothViewModel ViewModel) {
    this.mViewModel = ViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
        flag 0 (0x1L): null
    flag 1 (0x2L): viewModel
    flag mapping end*/
}
