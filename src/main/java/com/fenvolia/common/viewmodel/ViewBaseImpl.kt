/*
 * A base activity that pairs a data-bound layout with a lifecycle-aware view model. onCreate
 * inflates the layout, lets the subclass wire the model, then passes the launching intent to it.
 * The options menu comes from a helper built from the model's menu resource and items, and it is
 * rebuilt after invalidation. Rx subscriptions made through the helpers run on the main thread and
 * are disposed with the activity.
 */
package com.fenvolia.common.viewmodel

import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import com.fenvolia.common.InvalidableLazy
import com.fenvolia.common.CommonKt.addDisposable
import com.fenvolia.common8.activity.OptionsMenuHelper
import com.fenvolia.reactive.rx.util.observeOnMainThread
import com.fenvolia.reactive.rx.util.subscribeLogging
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

abstract class ViewBaseImpl<TViewModel : ViewModel, TDataBinding : ViewDataBinding> :
    AppCompatActivity(), LifecycleOwner where TViewModel : ActivityHost, TViewModel : LifecycleObserver {

    protected lateinit var dataBinding: TDataBinding
        private set
    protected val context by lazy {
        this
    }
    /**
     * This is cleared in onStop, which keeps it usable for subscriptions made after the next
     * start.
     */
    protected val disposablesStop by lazy { CompositeDisposable() }
    /**
     * This is disposed in onDestroy, after which anything added to it is disposed at once.
     */
    protected val disposablesDestroy by lazy { CompositeDisposable() }

    /**
     * Results are delivered on the main thread and live until onDestroy. subscribeSingle below
     * does the same for a Single.
     */
    protected fun <T : Any> Observable<T>.subscribeObservable(
        observer: (T) -> Unit
    ) =
        addDisposable(disposablesDestroy, observeOnMainThread().subscribeLogging(observer))

    protected fun <T : Any> Single<T>.subscribeSingle(
        observer: (T) -> Unit
    ) =
        addDisposable(disposablesDestroy, observeOnMainThread().subscribeLogging(observer))

    protected abstract fun initViewModel(viewModel: TViewModel)

    protected abstract val viewModelClass: Class<TViewModel>

    protected abstract val layoutResId: Int

    /**
     * The provider keeps the same view model across configuration changes. On first access, each
     * new activity instance registers it as an observer of its own lifecycle.
     */
    open val model by lazy {
        ViewModelProviders.of(this)[viewModelClass].apply {
            lifecycle.addObserver(this)
        }
    }

    // rebuilt from the model after the menu is invalidated
    private val optionsMenuHelper = InvalidableLazy { createOptionsMenuHelper() }

    /**
     * The helper reads the model's menuRes and items, so the model must be ready before any menu
     * callback.
     */
    protected fun createOptionsMenuHelper() =
        OptionsMenuHelper(model.menuRes).apply { setItems(*model.items.toTypedArray()) }

    override fun invalidateOptionsMenu() {
        // Marking the helper invalid makes the next access to value build a fresh one from the
        // model's current items.
        optionsMenuHelper.isValid = false
        super.invalidateOptionsMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The helper sees the item first; super's result is still what gets returned.
        optionsMenuHelper.value.onOptionsItemSelected(item)
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(optionsMenuHelper.value.menuResId, menu)
        optionsMenuHelper.value.addItemsToMenu(menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Each item updates its own state on every prepare.
        optionsMenuHelper.value.items.forEach {
            it.onPrepareMenu(menu)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is assigned before initViewModel, so subclasses can use dataBinding while
        // wiring the model.
        dataBinding = DataBindingUtil.setContentView(this, layoutResId)
        initViewModel(model)
        // The intent is handled only after initViewModel, so the model is wired when it reacts.
        model.handleIntent(intent)
    }

    override fun onStop() {
        disposablesStop.clear()
        super.onStop()
    }

    override fun onDestroy() {
        disposablesDestroy.dispose()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
    }
}
