/*
 * Binds the settings-page header layout to a DeviceInfoViewModel by hand. setViewModel stores the
 * model and writes its name and model into the two text views at once, and a click anywhere on the
 * root is passed to the model's onClick. Nothing in the model is observed, so text changes show
 * only after setViewModel or invalidateAll runs again.
 */
package com.mm.android.devicemodule.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_setting.item.DeviceInfoViewModel;

/**
 * The binding of layout/include_device_info (the head of a settings page): name and model of its
 * view model; a tap goes to the view model.
 */
public class DeviceInfoBinding extends ViewDataBinding {
    /**
     * Null until setViewModel is called and cleared again by unbind; while null, root clicks are
     * ignored and nothing is drawn.
     */
    private DeviceInfoViewModel viewModel;

    public DeviceInfoBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        setRootTag(root);
        // The listener reads the field at click time, so a model set later gets taps without
        // registering a new listener.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.onClick(v);
                }
            }
        });
    }

    public void setViewModel(DeviceInfoViewModel viewModel) {
        this.viewModel = viewModel;
        executeBindings();
    }

    public DeviceInfoViewModel getPresenter() {
        return viewModel;
    }

    @Override
    protected void executeBindings() {
        // With no model the two views keep whatever text they last showed.
        if (viewModel != null) {
            ((TextView) getRoot().findViewById(R.id.device_name)).setText(viewModel.getName());
            ((TextView) getRoot().findViewById(R.id.device_model)).setText(viewModel.getModel());
        }
    }

    @Override
    public void unbind() {
        viewModel = null;
        super.unbind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a change to handle here.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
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
