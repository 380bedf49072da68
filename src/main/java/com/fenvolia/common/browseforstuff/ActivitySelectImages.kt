/*
 * Lets the user build and edit a list of image paths in a recycler view, then hands that list back
 * as the activity result. Callers go through the companion, which launches the screen and blocks
 * until the reply arrives. Clicking an item comes back through the model's item subject, which
 * picks a replacement file. The model's list subject ends the flow by returning the final list.
 * The column count follows the model's pinch scale.
 */
package com.fenvolia.common.browseforstuff

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.fenvolia.common.R
import com.fenvolia.common.Util
import com.fenvolia.common.activity.BrowseForFiles
import com.fenvolia.common.databinding.ActivitySelectImagesBinding
import com.fenvolia.common.databinding.ControlSelectedImageBinding
import com.fenvolia.common.CommonKt.intentFor
import com.fenvolia.common.CommonKt.startActivityForResult2
import com.fenvolia.common.viewmodel.RecyclerViewModelActivity
import com.fenvolia.reactive.rx.util.DialogRx
import com.fenvolia.reactive.rx.util.blockingGet
import com.fenvolia.reactive.rx.util.subscribeLogging
import io.reactivex.Single
import java.util.Random
import java.util.UUID

class ActivitySelectImages: RecyclerViewModelActivity<ActivitySelectImagesBinding, ControlSelectedImageBinding, ModelSelectImages, SelectedImageList, SelectedImage, SelectedImageControl>() {

    companion object {
        fun fromCollection(existingPaths: Collection<String>): SelectedImageList? = fromPaths(*existingPaths.toTypedArray())

        // Opens this screen with the given paths and waits for the list it returns
        fun fromPaths(vararg existingPaths: String): SelectedImageList? = blockingGet(startActivityForResult2(intentFor(SelectedImageList().apply {
            // Each path is paired with a fresh random UUID string. The request code is random in
            // 0..254, and a null result intent makes the call return null.
            addAll(existingPaths.map { SelectedImage(it, UUID.randomUUID().toString()) })
        }, ActivitySelectImages::class.java), Random().nextInt(255)) { intent -> intent?.let { Util.toObject(it, SelectedImageList::class.java) } })

    }
    override val viewModelClass = ModelSelectImages::class.java

    override fun createAdapter(activity: RecyclerViewModelActivity<ActivitySelectImagesBinding, ControlSelectedImageBinding, ModelSelectImages, SelectedImageList, SelectedImage, SelectedImageControl>, items: SelectedImageList, recyclerView: RecyclerView, actionOnClick: (SelectedImage) -> Unit): SelectedImageControl {
        return SelectedImageControl(activity, model, items, recyclerView, actionOnClick)
    }

    /**
     * Counts the columns that fit across the screen width, truncated toward zero: a 1080 px
     * display with 180 px images gives 6, and with 200 px images gives 5 (5.4 cut down).
     */
    fun calculateSpanCount(imageSize: Float): Int = (context.resources.displayMetrics.widthPixels / imageSize).toInt()

    override val recyclerViewId = R.id.recyclerView

    /**
     * Recomputed on every read from the current pinch scale, so a base size of 120 px at scale 1.5
     * is treated as 180 px per image.
     */
    override val spanCount: Int
        get() {
            val originalSize = resources.getDimension(R.dimen.selected_image_size)
            return calculateSpanCount(model.pinchScale * originalSize)
        }

    override val layoutResId = R.layout.activity_select_images

    /**
     * Opens the picker for image files, for one file or several, and wraps whatever it returns in
     * a SelectedImageList.
     */
    override fun fetchItems(multiple: Boolean): Single<SelectedImageList> = BrowseForFiles.companion.loadFiles(context, "image/*", multiple).map {
        SelectedImageList(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding.buttonDone.setOnClickListener {
            model.loadImages()
        }
        // Shown on every create. Subscribing is what makes the dialog run, and the subscriber's
        // body is empty.
        DialogRx.showCustomDialog(DialogRx.DialogParams(this, "instructionsmulitpleimages", "Here you can manage multiple images for the field.\n\nTouch any existing image to edit or delete it."))
            .subscribeLogging {}
    }

    override fun initViewModel(model: ModelSelectImages) {
        super.initViewModel(model)
        model.apply {
            // When the model emits an item to edit, a single file is picked. An empty pick leaves
            // the item unchanged; otherwise the first result's path replaces the item's old one.
            itemSubject.subscribeObservable { imageToEdit ->
                fetchItems(false).subscribeLogging {
                    if (it.size > 0) {
                        model.renamePath(imageToEdit, it[0].path)
                    }
                }
            }

            // The model's final list becomes this activity's result, which fromPaths turns back
            // into a SelectedImageList.
            listSubject.subscribeSingle {
                Util.returnResult(context, it)
            }
        }
    }
}
