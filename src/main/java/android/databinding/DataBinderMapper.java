/*
 * Turns a layout's root tag into its layout id and a layout id into its binding, for five layouts.
 * getLayoutId maps a tag such as "layout/activity_list_0" to R.layout.activity_list, and
 * getDataBinder then builds ActivityListBinding for that id. An unknown tag gives 0 and an unknown
 * id gives null, so a caller gets no binding rather than a wrong one.
 */
package android.databinding;

import android.view.View;

import com.fenvolia.common.R;
import com.fenvolia.common.databinding.ActivityAdapterBindingBinding;
import com.fenvolia.common.databinding.ActivitySelectImagesBinding;
import com.fenvolia.common.databinding.ControlBottomSheetOptionWithBindingBinding;
import com.fenvolia.common.databinding.ControlSelectedImageBinding;
import com.fenvolia.reactive.databinding.ActivityListBinding;

/**
 * What the data-binding compiler would generate from the layouts: maps each layout id, and the
 * root tag "layout/NAME_0", to its binding class. None of the layouts declares variables.
 */
class DataBinderMapper {
    // The app's minSdkVersion; ViewDataBinding reads it.
    final static int TARGET_MIN_SDK = 21;

    public DataBinderMapper() {
    }

    /**
     * Compares the id with each known layout in turn; the first match binds the single root view
     * with the component passed through unchanged.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_adapter_binding) {
            return ActivityAdapterBindingBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_select_images) {
            return ActivitySelectImagesBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.control_bottom_sheet_option_with_binding) {
            return ControlBottomSheetOptionWithBindingBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.control_selected_image) {
            return ControlSelectedImageBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_list) {
            return ActivityListBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Only layouts with a <merge> root bind several views; none of these does.
        return null;
    }

    /**
     * A null tag and an unknown tag both give 0, which is never a valid resource id.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Each tag is the layout's name between "layout/" and "_0"; adding a layout needs both a
        // case here and a branch in getDataBinder.
        switch (tag) {
            case "layout/activity_adapter_binding_0":
                return R.layout.activity_adapter_binding;
            case "layout/activity_select_images_0":
                return R.layout.activity_select_images;
            case "layout/control_bottom_sheet_option_with_binding_0":
                return R.layout.control_bottom_sheet_option_with_binding;
            case "layout/control_selected_image_0":
                return R.layout.control_selected_image;
            case "layout/activity_list_0":
                return R.layout.activity_list;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // BR holds only _all (0): no layout declares a variable.
        return id == 0 ? "_all" : null;
    }
}
