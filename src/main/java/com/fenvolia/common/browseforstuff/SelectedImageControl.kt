/*
 * Binds each selected image to its row. The preview is loaded from the item's path and forced to a
 * square whose side is the base dimension times the model's pinch scale. The path text is shown
 * only in list mode.
 */
package com.fenvolia.common.browseforstuff

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.fenvolia.common.App
import com.fenvolia.common.R
import com.fenvolia.common.databinding.ControlSelectedImageBinding
import com.fenvolia.common.viewmodel.BindingRecyclerAdapter
import com.fenvolia.common.viewmodel.ListMode
import com.fenvolia.common.web.loadImage

class SelectedImageControl(context: Activity, model: ModelSelectImages, selectedImages: SelectedImageList, recyclerView: RecyclerView, actionOnClick: (SelectedImage) -> Unit): BindingRecyclerAdapter<ControlSelectedImageBinding, ModelSelectImages, SelectedImageList, SelectedImage>(context, model, selectedImages, recyclerView, actionOnClick){
    /**
     * Read from app resources on first use and then kept, so later pinch changes only alter the
     * scale factor.
     */
    val originalImageSize by lazy { App.getInstance().resources.getDimension(R.dimen.selected_image_size) }
    override val layoutResId = R.layout.control_selected_image

    override fun bindItemToBinding(binding: ControlSelectedImageBinding, item: SelectedImage) {
        item.path.loadImage(view = binding.imageViewPreview)
        // Truncated to whole pixels: a 100 px base at scale 0.75 gives 75, and at 1.5 gives 150.
        val sizePx = (model.pinchScale * originalImageSize).toInt()
        binding.imageViewPreview.apply {
            layoutParams.width = sizePx
            layoutParams.height = sizePx
            // The minimum sizes are set to the same value as the layout size.
            minimumWidth= sizePx
            minimumHeight = sizePx
        }
        binding.textViewPath.text = item.path
        binding.textViewPath.visibility = when(model.listMode) {
            ListMode.List -> View.VISIBLE
            ListMode.Grid -> View.GONE
        }
    }
}
