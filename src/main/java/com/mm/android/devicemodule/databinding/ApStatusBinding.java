/*
 * Binds the status line by hand: it holds one view model and writes its status into the
 * device_status view whenever the model is set or the binding is invalidated. Bindings run at
 * once, so none are ever pending.
 */
package com.mm.android.devicemodule.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_setting.item.ApStatusInfoViewModel;

/**
 * The binding of layout/include_device_status_info (the state line of a settings page).
 */
public class ApStatusBinding extends ViewDataBinding {
    private ApStatusInfoViewModel viewModel;

    public ApStatusBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        setRootTag(root);
    }

    public void setViewModel(ApStatusInfoViewModel viewModel) {
        this.viewModel = viewModel;
        executeBindings();
    }

    /**
     * Despite its name, it returns the view model given to setViewModel.
     */
    public ApStatusInfoViewModel getPresenter() {
        return viewModel;
    }

    @Override
    protected void executeBindings() {
        // With no model, the text keeps whatever it showed before.
        if (viewModel != null) {
            ((TextView) getRoot().findViewById(R.id.device_status)).setText(viewModel.getStatus());
        }
    }

    @Override
    public void unbind() {
        viewModel = null;
        super.unbind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Generic variable setting is unsupported, so the model can be set only through
        // setViewModel.
        return false;
    }

    @Override
    public void invalidateAll() {
        executeBindings();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
