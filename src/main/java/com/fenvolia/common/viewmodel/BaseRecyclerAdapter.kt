/*
 * Base RecyclerView adapter over a fixed list. Subclasses give the layout and how to build and
 * fill a holder. onCreateViewHolder goes through inflateView and then createViewHolder.
 * onBindViewHolder reads the item by position, binds it, then wires the click.
 */
package com.fenvolia.common.viewmodel

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Shows the items in a RecyclerView, one inflated view each; a click on a view hands its item to
 * onItemClick.
 */
abstract class BaseRecyclerAdapter<TItems : List<TItem>, TItem>(
    val context: Activity,
    val items: TItems,
    val recyclerView: RecyclerView,
    private val onItemClick: (TItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract val layoutResId: Int

    abstract fun createViewHolder(rootView: View): RecyclerView.ViewHolder?

    abstract fun bindViewHolder(holder: RecyclerView.ViewHolder, item: TItem)

    open fun inflateView(inflater: LayoutInflater): View = inflater.inflate(layoutResId, recyclerView, false)

    /**
     * createViewHolder may return null by its signature, but RecyclerView needs a holder, so a
     * null is rejected here with an exception.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        createViewHolder(inflateView(context.layoutInflater))!!

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        bindViewHolder(holder, item)
        // The listener is set again on every bind, so a recycled view reports the item it shows
        // now and not an earlier one.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    override fun getItemCount() = items.size
}
