/*
 * Binds one switch row to a SwitchViewModel's SwitchItemInfo and keeps it in sync. setViewModel
 * moves a single property-change callback from the old info to the new one, and every change of
 * the info redraws the whole row through executeBindings. The row is hidden unless the item is
 * supported. A non-empty status text replaces the switch with an error line, and loading replaces
 * it with the loading view. Taps on the switch reach onSwitchClick only while the item is neither
 * disabled nor loading.
 */
package com.mm.android.devicemodule.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_setting.entity.SwitchItemInfo;
import com.mm.android.devicemodule.devicemanager.p_setting.viewmodel.SwitchViewModel;

/**
 * The binding of layout/device_switch_item: a switch row drawn from its view model's
 * SwitchItemInfo (hidden when not supported); a tap on the switch of an enabled row goes to the
 * view model.
 */
public class DeviceSwitchItemBinding extends ViewDataBinding {
    private SwitchViewModel viewModel;
    /**
     * A single callback instance, so removeOnPropertyChangedCallback in setViewModel finds the
     * same object that was added.
     */
    private final Observable.OnPropertyChangedCallback redraw = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            executeBindings();
        }
    };

    public DeviceSwitchItemBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        setRootTag(root);
        // Checks disabled and loading again at tap time, on top of setEnabled, so a tap that
        // arrives in either state is dropped.
        root.findViewById(R.id.switch_item_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null && !viewModel.getItemInfo().isDisabled() && !viewModel.getItemInfo().isLoading()) {
                    viewModel.onSwitchClick(v);
                }
            }
        });
    }

    public void setViewModel(SwitchViewModel viewModel) {
        // Detach from the previous info first; otherwise its changes would keep redrawing this row
        // from the new model's data, and the old info would keep a reference to this binding.
        if (this.viewModel != null) {
            this.viewModel.getItemInfo().removeOnPropertyChangedCallback(redraw);
        }
        this.viewModel = viewModel;
        if (viewModel != null) {
            viewModel.getItemInfo().addOnPropertyChangedCallback(redraw);
        }
        executeBindings();
    }

    @Override
    protected void executeBindings() {
        if (viewModel == null) {
            return;
        }
        SwitchItemInfo info = viewModel.getItemInfo();
        View root = getRoot();
        root.setVisibility(info.isSupported() ? View.VISIBLE : View.GONE);
        ((TextView) root.findViewById(R.id.switch_item_title)).setText(info.getTitle());
        ((TextView) root.findViewById(R.id.switch_item_tip)).setText(info.getTip());
        TextView status = (TextView) root.findViewById(R.id.switch_item_status);
        status.setText(info.getStatusText());
        // Status text counts as a failure only when it is non-null and non-empty; for example, ""
        // hides the status line and leaves the switch showing.
        boolean failed = info.getStatusText() != null && !info.getStatusText().isEmpty();
        status.setVisibility(failed ? View.VISIBLE : View.GONE);
        View switchView = root.findViewById(R.id.switch_item_switch);
        // The switch is hidden both when the row failed and when it is loading; for example,
        // failed=false and loading=true leaves only the loading view visible.
        switchView.setVisibility(failed || info.isLoading() ? View.GONE : View.VISIBLE);
        switchView.setSelected(info.isChecked());
        switchView.setEnabled(!info.isDisabled());
        root.findViewById(R.id.switch_item_loading).setVisibility(info.isLoading() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void unbind() {
        // Going through setViewModel(null) removes the callback from the info; executeBindings
        // then returns at once because the model is null.
        setViewModel(null);
        super.unbind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
