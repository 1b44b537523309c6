/*
 * Maps layout resource ids and root-view tags to binding objects for the data-binding runtime.
 * getLayoutId turns a root tag such as "layout/device_setting_row_0" into its layout id, and
 * getDataBinder builds the binding for that id from a single root view. Both give their "unknown"
 * answer, 0 or null, for any layout outside the five listed, while the multi-view and BR-name
 * lookups always answer null.
 */
package androidx.databinding;

import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.databinding.BindingHolder;

/**
 * The app's binding table (what the data-binding compiler generates): a bound layout's root
 * carries the tag "layout/<name>_0", and each such layout has its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Both setting row layouts share the one BindingHolder class, so any change to either
        // layout has to keep the views that class binds.
        if (layoutId == R.layout.device_setting_row || layoutId == R.layout.device_setting_switch_row) {
            return new BindingHolder(component, view);
        }
        if (layoutId == R.layout.include_device_info) {
            return new com.mm.android.devicemodule.databinding.DeviceInfoBinding(component, view);
        }
        if (layoutId == R.layout.include_device_status_info) {
            return new com.mm.android.devicemodule.databinding.ApStatusBinding(component, view);
        }
        if (layoutId == R.layout.device_switch_item) {
            return new com.mm.android.devicemodule.databinding.DeviceSwitchItemBinding(component, view);
        }
        // Null means this mapper has no binding class for the layout id.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/device_setting_row_0".equals(tag)) {
            return R.layout.device_setting_row;
        }
        if ("layout/device_setting_switch_row_0".equals(tag)) {
            return R.layout.device_setting_switch_row;
        }
        if ("layout/include_device_info_0".equals(tag)) {
            return R.layout.include_device_info;
        }
        if ("layout/include_device_status_info_0".equals(tag)) {
            return R.layout.include_device_status_info;
        }
        if ("layout/device_switch_item_0".equals(tag)) {
            return R.layout.device_switch_item;
        }
        // 0 is never a valid resource id, so it marks an unknown tag; for example
        // "layout/device_setting_row_1" returns 0, because only the "_0" tags are matched.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
