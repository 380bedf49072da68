/*
 * Keeps one list in a cache source, optionally refilled from a refresher, and publishes each load
 * or change on a subject that replays the latest state. resume starts the first load. refresh
 * emits Loading, then Loaded or Failed. addAll, delete and update change the cache and can publish
 * again. Every subscription is added to getDisposablesDestroy from RepositoryBase.
 */
package com.fenvolia.common.viewmodel;

import java.util.Collection;
import java.util.Collections;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.subjects.ReplaySubject;

/**
 * Repository of one list. The items are kept in the cache source; a refresher source, when there
 * is one, supplies fresh items. Every change can be published on the observable as a LoadState.
 */
public abstract class RepositoryBaseList<TDataSourceCache extends ItemsMutator<TItem, TItems>, TDataSourceRefresher extends ItemsMutator<TItem, TItems>, TItem, TItems extends ModelList<TItem>> extends RepositoryBase {
    // Replays only the latest state to a new subscriber, e.g. a recreated activity.
    private final ReplaySubject<LoadState<TItems>> observable = ReplaySubject.createWithSize(1);

    public abstract TDataSourceCache getCache();

    /**
     * Null when the cache is the only source.
     */
    public abstract TDataSourceRefresher getRefresher();

    public ReplaySubject<LoadState<TItems>> getObservable() {
        return this.observable;
    }

    /**
     * Only a list with a refresher can be refreshed, so only then is the list in selection mode.
     */
    public boolean isSelectionMode() {
        return getRefresher() != null;
    }

    /**
     * The first resume loads the list; later ones keep what was published.
     */
    public void resume() {
        // hasValue is true once any state, Loading included, has been published, so a resume while
        // a load is running does not start a second one.
        if (!this.observable.hasValue()) {
            refresh(true);
        }
    }

    /**
     * Publishes Loading, then the list: fetched from the refresher into the cache when asked and
     * there is a refresher, otherwise the cache's list as it is.
     */
    public void refresh(boolean fromRefresher) {
        this.observable.onNext(new LoadState.Loading<TItems>());
        // An error from either source reaches handleError and becomes a Failed state instead of
        // ending the subject.
        getDisposablesDestroy().add(getList(fromRefresher).subscribe(this::publish, this::handleError));
    }

    public Single<TItems> getList(boolean fromRefresher) {
        final TDataSourceRefresher refresher = getRefresher();
        if (fromRefresher && refresher != null) {
            // Order matters here. The fresh items replace the cache's items, and only after that
            // Completable finishes is the cache read back. The list published is therefore the
            // cache's view after the replace, not the refresher's raw list.
            return refresher.observeItems().flatMap(items -> getCache().replaceItems(items).andThen(getCache().observeItems()));
        }
        return getCache().observeItems();
    }

    public void handleError(Throwable throwable) {
        // A throwable without a message falls back to its toString, so a Failed state from here
        // always has text.
        this.observable.onNext(new LoadState.Failed<TItems>(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString()));
    }

    public void addAll(Collection<? extends TItem> items, boolean publish) {
        change(getCache().addItems(items), publish);
    }

    public void delete(TItem item, boolean publish) {
        change(getCache().removeItems(Collections.singletonList(item)), publish);
    }

    /**
     * The item was changed in place, so the list only needs publishing again.
     */
    public void update(TItem item, boolean publish) {
        change(Completable.complete(), publish);
    }

    private void change(Completable change, final boolean publish) {
        // The cache is read after the change completes whether or not publish is set. A failing
        // change therefore still reaches handleError and publishes Failed, even when publish is
        // false.
        getDisposablesDestroy().add(change.andThen(getCache().observeItems()).subscribe(items -> {
            if (publish) {
                publish(items);
            }
        }, this::handleError));
    }

    private void publish(TItems items) {
        this.observable.onNext(new LoadState.Loaded<TItems>(items));
    }
}
