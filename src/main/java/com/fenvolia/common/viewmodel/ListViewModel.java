/*
 * Contract for a list screen's view model, built on ActivityHost. It covers list mode, selection,
 * refresh, readiness and filter flags, zoom and saved position, plus streams of add requests, mode
 * changes, pauses and load states. ListViewModelHelper.createSelection creates an empty
 * ItemCollection, stores it with setSelection and returns that same instance, so the caller and
 * the view model share one selection.
 */
package com.fenvolia.common.viewmodel;

import java.util.Collection;

public interface ListViewModel<TItems extends ModelList<TItem>, TItem> extends ActivityHost {
    ListMode getListMode();

    ItemCollection<TItem> getSelection();

    boolean isRefreshable();

    boolean isFiltered();

    boolean isReady();

    boolean isSelectionMode();

    String itemName(TItem item);

    io.reactivex.Observable<Boolean> observeAddRequests();

    io.reactivex.Observable<ListMode> observeListMode();

    io.reactivex.Observable<Boolean> observePauses();

    io.reactivex.Observable<LoadState<TItems>> observeItemsState();

    void refresh();

    void setItems(Collection<? extends TItem> items);

    void savePosition(SavedPosition savedPosition);

    void setSelection(ItemCollection<TItem> selection);

    void setZoom(float scale);

    public final class ListViewModelHelper {
        public static <TItems extends ModelList<TItem>, TItem> ItemCollection<TItem> createSelection(ListViewModel<TItems, TItem> $this) {
            ItemCollection<TItem> itemCollection = new ItemCollection<>();
            $this.setSelection(itemCollection);
            return itemCollection;
        }
    }
}
