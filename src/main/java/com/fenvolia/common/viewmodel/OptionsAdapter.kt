/*
 * Binds each ItemOption of a BottomSheetOptions list to a data-bound row. A click passes the whole
 * option, not just its action, to onSelected.
 */
package com.fenvolia.common.viewmodel

import android.app.Activity
import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.fenvolia.common.R
import com.fenvolia.common.databinding.ControlBottomSheetOptionWithBindingBinding

/**
 * Lists the actions of a bottom sheet, each with its icon and name.
 */
class OptionsAdapter<TItem>(context: Activity, options: BottomSheetOptions<TItem>, recyclerView: RecyclerView, onSelected: (ItemOption<TItem>) -> Unit) :
    BaseRecyclerAdapter<BottomSheetOptions<TItem>, ItemOption<TItem>>(context, options, recyclerView, onSelected) {

    override val layoutResId = R.layout.control_bottom_sheet_option_with_binding

    /**
     * Inflating through DataBindingUtil attaches a binding to the root view. bindViewHolder
     * fetches that binding with getBinding. The base class's plain inflate would attach none, so
     * that lookup would come back null and its !! would throw.
     */
    override fun inflateView(inflater: LayoutInflater): View =
        DataBindingUtil.inflate<ControlBottomSheetOptionWithBindingBinding>(inflater, layoutResId, recyclerView, false).root

    override fun createViewHolder(rootView: View): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(rootView) {}

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: ItemOption<TItem>) {
        val binding = DataBindingUtil.getBinding<ControlBottomSheetOptionWithBindingBinding>(holder.itemView)!!
        item.icon?.let { binding.imageViewIcon.setImageResource(it) }
        // Name is a string resource id, so setText(int) looks the text up in resources.
        binding.textViewName.setText(item.name)
    }
}
