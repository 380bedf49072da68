package com.fenvolia.common.viewmodel;

import java.util.Collection;

/**
 * The type parameters come in the order TItems, TItem, which is the reverse of ItemsMutator.
 */
public interface ListViewModel<TItems extends ModelList<TItem>, TItem> extends ActivityHost {
    ListMode getListMode2();

    ItemCollection<TItem> getSelection();

    boolean isEmpty();

    boolean isFiltered();

    boolean isReady();

    boolean isSelectionMode();

    String labelOf(TItem tItem);

    io.reactivex.i<Boolean> observeEmpty();

    io.reactivex.i<ListMode> observeListMode();

    io.reactivex.i<Boolean> observeLoading();

    io.reactivex.i<LoadState<TItems>> observeItemsState();

    void refresh();

    void setItems(Collection<? extends TItem> collection);

    void setSavedPosition2(SavedPosition savedPosition);

    void setSelection(ItemCollection<TItem> itemCollection);

    void setZoom(float f);

    public final class ListViewModelHelper {
        /**
         * Replaces any current selection with a new, empty one and returns that instance.
         */
        public static <TItems extends ModelList<TItem>, TItem> ItemCollection<TItem> createSelection(ListViewModel<TItems, TItem> $this) {
            ItemCollection<TItem> itemCollection = new ItemCollection<>();
            $this.setSelection(itemCollection);
            return itemCollection;
        }
    }
}
