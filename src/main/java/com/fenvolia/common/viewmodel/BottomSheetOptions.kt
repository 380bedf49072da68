package com.fenvolia.common.viewmodel

/**
 * The actions offered in an item's bottom sheet.
 */
class BottomSheetOptions<TItem>(options: Collection<ItemOption<TItem>>) : ArrayList<ItemOption<TItem>>(options)
