/*
 * Base activity that inflates a data-binding layout, attaches a view model found from the
 * subclass's generic type arguments, and then runs the subclass setup hooks. In onCreate the
 * binding is created from getViewId, set as window content, given the view model and lifecycle
 * owner, and only then are initView, dataBindView and setListener called in that order, so hooks
 * can rely on both fields being set. Two cached toasts, one per duration, are reused for short and
 * long messages.
 */
package com.brivitro.bluetoothprint.print.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.brivitro.bluetoothprint.BR;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BluetoothBaseActivity<DB extends ViewDataBinding, VM extends ViewModel> extends AppCompatActivity {

    public DB mDataBinding;
    public VM mViewModel;

    private Toast mToastShort;
    private Toast mToastLong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is inflated without a parent and set on the window directly, so getViewId
        // must name a layout wrapped in a data-binding layout tag.
        mDataBinding = DataBindingUtil.inflate(getLayoutInflater(), getViewId(), null, false);
        getWindow().setContentView(mDataBinding.getRoot());

        // When no view model class is found, mViewModel stays null and the binding's viewModel
        // variable is set to null.
        Class cl = getViewModel(this);
        if (cl != null) {
            // The provider is scoped to this activity, so the same view model instance is returned
            // across configuration changes.
            mViewModel = (VM) ViewModelProviders.of(this).get(cl);
        }

        // Needed so LiveData used in binding expressions is observed and refreshes the views while
        // the activity is active.
        mDataBinding.setLifecycleOwner(this);

        mDataBinding.setVariable(BR.viewModel, mViewModel);
        initView();
        dataBindView();
        setListener();
    }

    /**
     * 获取ViewModel
     */
    public static <T> Class<T> getViewModel(Object o) {
        // A plain AndroidViewModel argument is rejected and yields null.
        Class<T> entityClass = getGenericClass(o.getClass(), ViewModel.class);
        if (entityClass != null && entityClass != AndroidViewModel.class) {
            return entityClass;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> getGenericClass(Class<?> clazz, Class<?> baseClass) {
        // Only the direct generic superclass is read, so a subclass that extends another subclass
        // without its own type arguments gets null.
        Type type = clazz.getGenericSuperclass();
        if (type != null && type instanceof ParameterizedType) {
            Type[] actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments();
            for (Type t : actualTypeArguments) {
                Class<T> entityClass = (Class<T>) t;
                // Type arguments are checked in declaration order, so the first one assignable to
                // baseClass wins; for this class the binding type comes first but fails the check,
                // leaving VM.
                if (baseClass.isAssignableFrom(entityClass)) {
                    return entityClass;
                }
            }
        }
        return null;
    }

    protected abstract int getViewId();

    protected abstract void initView();

    protected abstract void dataBindView();

    protected abstract void setListener();


    public void toastShort(String msg) {

        Toast toast = getToast(true);
        toast.setText(msg);
        toast.show();
    }

    public void toastLong(String msg) {
        Toast toast = getToast(false);
        toast.setText(msg);
        toast.show();
    }

    /**
     * Each toast is created lazily on first use and kept, so later calls change the text of the
     * same instance.
     */
    private Toast getToast(boolean isShort) {
        if (isShort) {
            if (mToastShort == null) {
                mToastShort = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            return mToastShort;
        }
        if (mToastLong == null) {
            mToastLong = Toast.makeText(this, "", Toast.LENGTH_LONG);
        }
        return mToastLong;
    }

}
