/*
 * Binds one settings row to a BasePresenter. executeBindings copies the presenter's ItemInfo into
 * the row's views, and a property-change callback on that ItemInfo runs it again on every change.
 * Taps on the row and on its optional switch reach the presenter only while a presenter is set and
 * its item is enabled. setPresenter moves the callback from the old item to the new one, and
 * unbind clears it, so a detached presenter stops redrawing this row.
 */
package com.mm.android.devicemodule.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.BasePresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.ItemInfo;

/**
 * The binding of the settings rows, layout/device_setting_row and device_setting_switch_row (what
 * the data-binding compiler makes of their presenter variable): the row shows its presenter's
 * ItemInfo and hands its taps to the presenter (the row to onItemClick, the switch to
 * onSwitchClick).
 */
public class BindingHolder extends ViewDataBinding {
    private BasePresenter presenter;
    /**
     * Redraws the whole row on any change and ignores the property id.
     */
    private final Observable.OnPropertyChangedCallback redraw = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            executeBindings();
        }
    };

    public BindingHolder(DataBindingComponent component, View root) {
        super(component, root, 0);
        setRootTag(root);
        // Listeners are set once and read the presenter field at tap time, so they follow later
        // setPresenter calls.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null && presenter.getItemInfo().isEnabled()) {
                    presenter.onItemClick(v);
                }
            }
        });
        // The plain row layout has no switch, so the switch is wired only when the view is found.
        final View switchView = root.findViewById(R.id.setting_item_switch);
        if (switchView != null) {
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null && presenter.getItemInfo().isEnabled()) {
                        presenter.onSwitchClick(v);
                    }
                }
            });
        }
    }

    public BasePresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(BasePresenter presenter) {
        if (this.presenter != null) {
            // Removed before the swap, since otherwise changes to a presenter no longer shown here
            // would still redraw this row.
            this.presenter.getItemInfo().removeOnPropertyChangedCallback(redraw);
        }
        this.presenter = presenter;
        if (presenter != null) {
            presenter.getItemInfo().addOnPropertyChangedCallback(redraw);
        }
        executeBindings();
    }

    @Override
    protected void executeBindings() {
        // With no presenter, the views keep their last values.
        if (presenter == null) {
            return;
        }
        ItemInfo item = presenter.getItemInfo();
        View root = getRoot();
        root.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
        root.setEnabled(item.isEnabled());
        text(R.id.setting_item_name, item.getName());
        text(R.id.setting_item_content, item.getContent());
        text(R.id.setting_item_description, item.getDescription());
        View switchView = root.findViewById(R.id.setting_item_switch);
        if (switchView != null) {
            // The switch is hidden while the item is loading, and the loading view shows instead.
            switchView.setVisibility(item.isSwitchVisible() && !item.isLoading() ? View.VISIBLE : View.GONE);
            switchView.setSelected(item.isChecked());
            switchView.setEnabled(item.isEnabled());
        }
        ImageView icon = (ImageView) root.findViewById(R.id.setting_item_icon);
        // An icon resource of 0 means no icon, and the view is hidden.
        icon.setVisibility(item.getIcon() == 0 ? View.GONE : View.VISIBLE);
        if (item.getIcon() != 0) {
            icon.setImageResource(item.getIcon());
        }
        View arrow = root.findViewById(R.id.setting_item_arrow);
        if (arrow != null) {
            arrow.setVisibility(item.isArrowVisible() ? View.VISIBLE : View.GONE);
        }
        // The icon and loading views are looked up without a null check, so both row layouts must
        // contain them.
        root.findViewById(R.id.setting_item_loading).setVisibility(item.isLoading() ? View.VISIBLE : View.GONE);
    }

    private void text(int id, String text) {
        TextView view = (TextView) getRoot().findViewById(id);
        view.setText(text);
        // Null or empty text hides its view, so rows without content or a description take no
        // space.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void unbind() {
        setPresenter(null);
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
