/*
 * A recycler adapter that drives each row through a data binding. inflateView inflates the binding
 * and stores it in the root view's tag. createViewHolder wraps that view in a BindingViewHolder,
 * which reads the binding back from the tag and calls onBindingCreated. bindViewHolder then hands
 * the binding and item to the subclass's bindItemToBinding, so holders must be built on views
 * produced by inflateView.
 */
package com.fenvolia.common.viewmodel

import android.app.Activity
import android.arch.lifecycle.ViewModel
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

abstract class BindingRecyclerAdapter<TDataBinding : ViewDataBinding, TModel : ViewModel, TItems : ModelList<TItem>, TItem : Any>(
    context: Activity,
    val model: TModel,
    items: TItems,
    recyclerView: RecyclerView,
    onItemClick: (TItem) -> Unit
) : BaseRecyclerAdapter<TItems, TItem>(context, items, recyclerView, onItemClick) {

    override fun createViewHolder(rootView: View): RecyclerView.ViewHolder? {
        return createBindingHolder(rootView)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: TItem) {
        // The cast holds because createViewHolder only returns what createBindingHolder builds,
        // and that is typed as BindingViewHolder.
        this.bindHolder(holder as BindingRecyclerAdapter<TDataBinding, TModel, TItems, TItem>.BindingViewHolder, item)
    }

    protected open fun createBindingHolder(rootView: View): BindingViewHolder {
        return BindingViewHolder(rootView)
    }

    protected open fun bindHolder(holder: BindingViewHolder, item: TItem) {
        bindItemToBinding(holder.binding, item)
    }

    override fun inflateView(inflater: LayoutInflater): View {
        // The RecyclerView is passed only as the parent for layout params; with attachToRoot
        // false, the RecyclerView adds the view itself.
        val binding = DataBindingUtil.inflate<TDataBinding>(inflater, layoutResId, recyclerView, false)
        val rootView = binding.root
        // the holder reads the binding back from the root view's tag
        rootView.tag = binding
        return rootView
    }

    /**
     * This hook runs once per holder, from the holder's initializer, and has an empty body.
     */
    protected fun onBindingCreated(binding: TDataBinding) {

    }

    protected abstract fun bindItemToBinding(binding: TDataBinding, item: TItem)

    inner class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // If the view did not come from inflateView, this tag cast fails.
        val binding: TDataBinding = itemView.tag as TDataBinding

        init {
            onBindingCreated(binding)
        }
    }
}
