/*
 * Holds typed references to the ten bluetooth_activity views and the bound BlueToothViewModel, and
 * offers the static entry points that produce a binding. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with the bluetooth_activity layout. bind casts the result of
 * binding an existing view. The subclass supplies setViewModel and fills the view fields through
 * the constructor.
 */
package com.brivitro.bluetoothprint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitro.bluetoothprint.R;
import com.brivitro.bluetoothprint.print.viewmodel.BlueToothViewModel;

public abstract class BluetoothActivityBinding extends ViewDataBinding {
  @NonNull
  public final TextView back;

  @NonNull
  public final RecyclerView binded;

  @NonNull
  public final TextView dialogContent;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final LinearLayout llSearch;

  @NonNull
  public final ContentLoadingProgressBar proSearch;

  @NonNull
  public final RelativeLayout toolBar;

  @NonNull
  public final TextView tvPaired;

  @NonNull
  public final TextView tvSearch;

  @NonNull
  public final RecyclerView unbind;

  /**
   * Read by getViewModel and written by setViewModel; null until a model is set.
   */
  @Bindable
  protected BlueToothViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable fields the binding watches. The view arguments
   * must come in the declared order, since each one is assigned to the field in the same position.
   */
  protected BluetoothActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView back, RecyclerView binded, TextView dialogContent, ImageView ivSearch,
      LinearLayout llSearch, ContentLoadingProgressBar proSearch, RelativeLayout toolBar,
      TextView tvPaired, TextView tvSearch, RecyclerView unbind) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.binded = binded;
    this.dialogContent = dialogContent;
    this.ivSearch = ivSearch;
    this.llSearch = llSearch;
    this.proSearch = proSearch;
    this.toolBar = toolBar;
    this.tvPaired = tvPaired;
    this.tvSearch = tvSearch;
    this.unbind = unbind;
  }

  public abstract void setViewModel(@Nullable BlueToothViewModel viewModel);

  @Nullable
  public BlueToothViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static BluetoothActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent; with attachToRoot true, the layout is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BluetoothActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BluetoothActivityBinding>inflateInternal(inflater, R.layout.bluetooth_activity, root, attachToRoot, component);
  }

  @NonNull
  public static BluetoothActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the layout is inflated with a null root and is not attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BluetoothActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BluetoothActivityBinding>inflateInternal(inflater, R.layout.bluetooth_activity, null, false, component);
  }

  /**
   * The view must be the root of a bluetooth_activity layout carrying the expected tag, or the
   * mapper throws.
   */
  public static BluetoothActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BluetoothActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the mapper builds a BluetoothActivityBindingImpl for this layout id.
    return (BluetoothActivityBinding)bind(component, view, R.layout.bluetooth_activity);
  }
}
