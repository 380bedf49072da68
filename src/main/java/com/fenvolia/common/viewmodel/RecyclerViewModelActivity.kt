/*
 * Shows a view model's items in a RecyclerView, as a list or a grid, and keeps it in step with the
 * model. initViewModel subscribes to the model's item state, pauses, add requests and list-mode
 * changes. Each new item set gets a fresh adapter from the subclass and a rebuilt layout manager.
 * On pause the scroll position goes into the model, and it is restored from savedPosition when
 * items arrive again. Tapping an item opens a bottom sheet of the options whose condition accepts
 * it, and a two-finger pinch sends scale factors to model.setZoom.
 */
package com.fenvolia.common.viewmodel

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.TextView
import com.fenvolia.common.InvalidableLazy
import com.fenvolia.common.R
import com.fenvolia.common.Util
import com.fenvolia.common.dialogs.AboutDialog
import com.fenvolia.common.dialogs.DialogHelper
import com.fenvolia.common.CommonKt.runWithControlPref
import com.fenvolia.reactive.rx.util.DialogRx
import com.fenvolia.reactive.rx.util.runOnMainThread
import com.fenvolia.reactive.rx.util.subscribeLogging
import io.reactivex.disposables.Disposable

/**
 * Subclasses supply fetchItems and createAdapter. showInfo is fixed at construction and only sets
 * the smooth-scrollbar flag on each layout manager built.
 */
abstract class RecyclerViewModelActivity<TDataBindingActivity : ViewDataBinding,TDataBindingItems : ViewDataBinding, TViewModel, TItems: ModelList<TItem>,TItem : Any, TAdapter : BindingRecyclerAdapter<TDataBindingItems, out TViewModel, TItems, TItem>>(val showInfo : Boolean = true) :
        ViewBaseImpl<TViewModel, TDataBindingActivity>()
        where TViewModel: android.arch.lifecycle.ViewModel, TViewModel: ListViewModel<TItems, TItem>, TViewModel: android.arch.lifecycle.LifecycleObserver {

    override val layoutResId = R.layout.activity_adapter_binding

    /**
     * Read only once, when recyclerView is first accessed, so an override must not depend on state
     * that changes later.
     */
    open val  recyclerViewId = R.id.listViewFences

    /**
     * Used only in grid mode, and read again each time a layout manager is rebuilt.
     */
    open val spanCount = 5
    private val bottomSheet: View by lazy { findViewById<View>(R.id.bottom_sheet)!! }
    private val bottomSheetBehavior: BottomSheetBehavior<View> by lazy { BottomSheetBehavior.from(bottomSheet) }
    private val layoutManagerForRecyclerView = InvalidableLazy {
        createLayoutManager().apply {
            // Smooth scrollbars follow showInfo; the list keeps its order.
            isSmoothScrollbarEnabled = showInfo
        }
    }
    /**
     * The first access attaches the current layout manager and the touch listener, so the list is
     * wired the first time any member touches it.
     */
    private val recyclerView : RecyclerView by lazy {
        findViewById<RecyclerView>(recyclerViewId)!!.apply {
            layoutManager = layoutManagerForRecyclerView.value
            // multi-touch gestures go to the zoom detector, single touches are left to the list
            setOnTouchListener { view, motionEvent ->
                when {
                    // Returning false leaves one-finger touches to the list's own scrolling. With
                    // two or more pointers the detector's result decides whether the event is
                    // consumed.
                    motionEvent.pointerCount < 2 -> false
                    else -> scaleGestureDetector.onTouchEvent(motionEvent)
                }
            }
        }
    }
    /**
     * May be null when the layout has no refresh view, and then the refresh and loading calls do
     * nothing.
     */
    private val refreshLayout: SwipeRefreshLayout? by lazy { findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout) }
    /**
     * Set only by loadItems, so reading it before the first item set arrives throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter : TAdapter
    /**
     * GridLayoutManager extends LinearLayoutManager, so callers can use orientation and
     * findFirstVisibleItemPosition in either mode.
     */
    protected open fun createLayoutManager() : LinearLayoutManager{
        return when(model.listMode){
            ListMode.List-> {
                LinearLayoutManager(context)
            }
            ListMode.Grid->{
                GridLayoutManager(this,spanCount)
            }
        }
    }

    abstract fun fetchItems(multiple : Boolean): io.reactivex.Single<TItems>
    protected abstract fun createAdapter(host: RecyclerViewModelActivity<TDataBindingActivity, TDataBindingItems, TViewModel, TItems, TItem, TAdapter>,items: TItems,recyclerView: RecyclerView, onItemSelected: (TItem)->Unit): TAdapter
    open val host :Any get() = this

    /**
     * The class name is part of the key, so each subclass has its own first-start flag.
     */
    private val infoKey get() = "showinfoonstartr${javaClass.name}"

    override fun initViewModel(model: TViewModel) {
        model.apply {
            observeItemsState().subscribeObservable {
               // Items are handed to the list before savedPosition is applied, so the saved index
               // refers to the new items.
               it.data?.apply {
                   loadItems(this)
                   restoreScrollPosition(savedPosition)
               }
                it.message?.apply {
                    DialogRx.showDialogOk(context,"Message",this)
                }
                when(it){
                    is LoadState.Loading ->{
                        showLoading(true)
                    }

                    is LoadState.Loaded,
                    is LoadState.Failed ->{
                        showLoading(false)
                    }
                }
            }
            // Pairs with the restore above, so the list reopens where it was left.
            observePauses().subscribeObservable {
                model.savePosition(scrollPosition)
            }
            observeAddRequests().subscribeObservable {
               // Tells fetchItems whether the model is refreshable; the picked items are added to the list.
               fetchItems(model.isRefreshable).subscribeLogging {
                   model.setItems(it)
               }
            }
            // Rebuilds the manager so the list switches between list and grid; the options menu is
            // invalidated too.
            observeListMode().subscribeObservable {
                invalidateOptionsMenu()
                refreshLayoutManager()
            }
        }
    }

    private fun refreshLayoutManager() {
        // Marks the cached manager stale before reading it again, so the list picks up the current
        // listMode.
        layoutManagerForRecyclerView.isValid = false
        recyclerView.layoutManager = layoutManagerForRecyclerView.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pull-to-refresh is enabled only in selection mode, where a pull calls model.refresh.
        refreshLayout?.apply {
            if (model.isSelectionMode) {
                isEnabled = true
                setOnRefreshListener {
                    model.refresh()
                }
            } else
                isEnabled = false
        }
        if(model.isReady) {
            runWithControlPref(infoKey) {
                showAboutDialog(true)
            }
        }
        // The divider follows the orientation of the manager built at this point. It is added only
        // once, and mode switches later do not add it again.
        if (model.isFiltered){
            val dividerItemDecoration = DividerItemDecoration(recyclerView.context,
                    layoutManagerForRecyclerView.value.orientation)
            recyclerView.addItemDecoration(dividerItemDecoration)
        }
    }

    // first visible item and its offset from the top of the list
    private val scrollPosition: SavedPosition
        get() {
            // On an empty list this is RecyclerView.NO_POSITION.
            val index = layoutManagerForRecyclerView.value.findFirstVisibleItemPosition()
            // Example: first child top 40 with padding 16 gives offset 24, so SavedPosition(index,
            // 24). With no child the offset is 0.
            val top = recyclerView.getChildAt(0)?.let { it.top - recyclerView.paddingTop } ?: 0
            return SavedPosition(index,top)
        }
    private fun restoreScrollPosition(position: SavedPosition){
        // Puts the saved item at the saved distance below the top padding, which undoes what
        // scrollPosition recorded.
        layoutManagerForRecyclerView.value.scrollToPositionWithOffset(position.index,position.top)
    }

    protected fun loadItems(allItems : TItems) {
        // Runs on the main thread because the item stream may emit elsewhere. A new adapter is
        // built for each set, and the layout manager is rebuilt after it.
        runOnMainThread {
            adapter = createAdapter(this@RecyclerViewModelActivity, allItems, recyclerView) {
                showItemActions(it, "Actions for ${model.itemName(it)}...")
            }
            recyclerView.adapter = adapter
            refreshLayoutManager()
        }

    }

    /**
     * With the flag set, closing the dialog shows the reminder at most once, through Util.runOnce
     * and its fixed key.
     */
    private fun showAboutDialog(showInfoProperly: Boolean) {
        AboutDialog(this, "About this Screen", null, host).run {
            if (showInfoProperly)
                setOnDismissListener(DialogInterface.OnDismissListener {
                    Util.runOnce(context, "reminduserthathecancheckdialoginfoadatotedr") {
                        DialogHelper.showDialogOk(
                                context,
                                "Info Always Available",
                                "You can always click the (i) icon on the top right over there to find out more about this screen.\n\nJust FYI ;)"
                        )
                    }
                })
            show()
        }
    }

    /**
     * The returned Disposable is ignored by the calls in this class.
     */
    protected fun showLoading(doShow: Boolean): Disposable {
        return runOnMainThread {
            refreshLayout?.isRefreshing = doShow
        }
    }

    val scaleGestureDetector: ScaleGestureDetector by lazy { ScaleGestureDetector(context,ScaleListener()) }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        /**
         * scaleFactor is the change since the previous event, for example 1.1 for a 10% spread.
         * Returning true makes the detector measure the next factor from here, so setZoom gets
         * step ratios, not a running total.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            model.setZoom(detector.scaleFactor)
            return true
        }
    }

    /**
     * Read once on first use, so later changes to model.selection are not seen here.
     */
    private val bottomSheetOptions by lazy { model.selection }

    /**
     * Builds a new sheet on each call. Choosing an option runs its action on the item and then
     * closes the sheet.
     */
    fun showItemActions(item: TItem,title: String){
        val dialog = BottomSheetDialog(this)
        // Inflated with no parent because the dialog supplies the container through
        // setContentView.
        @SuppressLint("InflateParams") val view = layoutInflater.inflate(R.layout.bottom_sheet_activity_adapter_options, null)
        view.findViewById<TextView>(R.id.dialog_header)!!.text = title
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)

        view.findViewById<RecyclerView>(R.id.device_menu)!!.apply {
            layoutManager = LinearLayoutManager(context)
            // The view was inflated from this activity's inflater, so its context is expected to
            // be the activity; the cast throws otherwise.
            val activity = context as Activity
            val selectHandler: (ItemOption<TItem>) -> Unit = { option ->
                option.action(item)
                dialog.dismiss()
            }
            // only the options that apply to this item are offered
            this.adapter = OptionsAdapter(activity, BottomSheetOptions(bottomSheetOptions.filter {
                it.condition(item)

            }), this, selectHandler)
        }
        dialog.show()
    }
}
