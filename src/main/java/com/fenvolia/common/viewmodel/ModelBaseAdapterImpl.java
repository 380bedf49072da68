/*
 * Base view model for list screens, connecting a repository to the UI through RxJava subjects and
 * menu callbacks. Observers read pause, add, list-mode and item-state streams through the observe
 * methods. Menu actions and zoom gestures push into those subjects or into preference-backed
 * state. Item edits such as delete, setItems and refresh go to the lazily created repository.
 * Saved position, list mode and pinch scale are read and written through preference delegates
 * keyed by the propertyDelegates array. On clearing, the view model's own disposables are released
 * first and then the repository's.
 */
package com.fenvolia.common.viewmodel;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.fenvolia.common.CommonKt;
import com.fenvolia.common.FloatPreferenceDelegate;
import com.fenvolia.common.PreferenceDelegate;
import com.fenvolia.common.R;
import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.common8.activity.MenuOption;
import com.fenvolia.reactive.rx.util.RxExtensionsKt;

import java.util.ArrayList;
import java.util.Collection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KProperty;

public abstract class ModelBaseAdapterImpl<TDataSourceCache extends ItemsMutator<TItem, TItems>, TDataSourceRefresher extends ItemsMutator<TItem, TItems>, TRepository extends RepositoryBaseList<? extends TDataSourceCache, ? extends TDataSourceRefresher, TItem, TItems>, TItems extends ModelList<TItem>, TItem> extends ModelBaseImpl<TRepository> implements ListViewModel<TItems, TItem> {
    /**
     * Index 0 is savedPosition, 1 is listMode and 2 is currentScale. The accessors below pass
     * these entries to the delegates by fixed index, so reordering this array would swap which
     * property each delegate is given.
     */
    static final KProperty[] propertyDelegates = {(KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ModelBaseAdapterImpl.class), "savedPosition", "getSavedPosition()Lcom/fenvolia/common/viewmodel/SavedPosition;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ModelBaseAdapterImpl.class), "listMode", "getListMode()Lcom/fenvolia/common/viewmodel/ListMode;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ModelBaseAdapterImpl.class), "currentScale", "getCurrentScale()F"))};
    private boolean ready;
    private boolean helpEnabled;
    private final PreferenceDelegate savedPositionState;
    /**
     * Static so the local ErrorHandlerReference class can reach the private handleError, which
     * hands the throwable to the repository.
     */
    public static final void forwardError(ModelBaseAdapterImpl impl, Throwable throwable) {
        impl.handleError(throwable);
    }

    @Override
    public io.reactivex.Observable observePauses() {
        return getPausedSubject();
    }

    @Override
    public io.reactivex.Observable observeItemsState() {
        // ReplaySubject replays earlier LoadState emissions to late subscribers, so a view that
        // subscribes after a load still receives it.
        return getRepositoryObservable();
    }

    @Override
    public io.reactivex.Observable observeAddRequests() {
        return getAddSubject();
    }

    @Override
    public io.reactivex.Observable observeListMode() {
        return getListModeSubject();
    }

    @Override
    public void onPause() {
        // A pause only hands the paused subject to emitPaused and leaves the repository
        // alone; only onResume and refresh touch it.
        publishPaused();
    }

    @Override
    public void onResume() {
        // Only the repository is resumed here; the empty lifecycle hook in ModelBaseImpl is not
        // called.
        getRepository().resume();
    }

    @Override
    public ItemCollection<TItem> getSelection() {
        return ListViewModel.ListViewModelHelper.createSelection(this);
    }

    private final io.reactivex.subjects.PublishSubject<Boolean> pausedSubject;
    private final io.reactivex.subjects.PublishSubject<ListMode> listModeSubject;
    public io.reactivex.subjects.ReplaySubject<LoadState<TItems>> getRepositoryObservable() {
        return getRepository().getObservable();
    }

    @Override
    public boolean isSelectionMode() {
        return getRepository().isSelectionMode();
    }

    private boolean filtered;
    private final boolean deleteEnabled;
    private final int menuRes;

    @Override
    public boolean isReady() {
        return this.ready;
    }

    public boolean isHelpEnabled() {
        return this.helpEnabled;
    }

    @Override
    public boolean isFiltered() {
        return this.filtered;
    }

    public boolean isDeleteEnabled() {
        return this.deleteEnabled;
    }

    public boolean isAddEnabled() {
        return this.addEnabled;
    }

    public int getAddIconRes() {
        return this.addIconRes;
    }

    @Override
    public int getMenuRes() {
        return this.menuRes;
    }

    private final PreferenceDelegate listModeState;
    public io.reactivex.subjects.PublishSubject<ListMode> getListModeSubject() {
        return this.listModeSubject;
    }

    public ModelBaseAdapterImpl(Application app) {
        super(app);
        // The delegate is given the runtime subclass name rather than this class's name, so saved
        // position and list mode belong to each concrete view model; the default SavedPosition is
        // used until a value is stored.
        this.savedPositionState = new PreferenceDelegate<>(SavedPosition.class, new SavedPosition(0, 0, 3, null), true, getClass().getName());
        // The paused, help and add subjects come from the ActivityHost factory, while the
        // list-mode subject is a plain PublishSubject.
        this.pausedSubject = ActivityHost.Companion.createSubject();
        this.listModeSubject = io.reactivex.subjects.PublishSubject.create();
        this.deleteEnabled = true;
        this.addEnabled = true;
        this.listModeState = new PreferenceDelegate<>(ListMode.class, ListMode.Grid, true, getClass().getName());
        this.addIconRes = R.drawable.content_new_dark;
        this.menuRes = R.menu.activity_adapter;
        this.helpSubject = ActivityHost.Companion.createSubject();
        this.refreshable = true;
        this.addSubject = ActivityHost.Companion.createSubject();
        // Unlike the two per-class delegates, pinch scale uses one fixed name for every subclass
        // and defaults to 1.0.
        this.pinchScale = new FloatPreferenceDelegate(1.0F, "modelPinchToZoomScale");
    }

    @Override
    protected void onCleared() {
        // super disposes the view model's composite before the repository's own disposables are
        // released.
        super.onCleared();
        getRepository().disposeAll();
    }

    private final void handleError(Throwable throwable) {
        getRepository().handleError(throwable);
    }

    /**
     * The source is subscribed on a background scheduler, with success values going to observer
     * and errors going through handleError to the repository. The resulting subscription is added
     * to the shared composite, which is returned. A null source yields a null subscription for
     * addDisposable.
     */
    protected final <T> CompositeDisposable subscribeWith(io.reactivex.Single<T> source, Function1<? super T, Unit> observer) {
        CompositeDisposable disposables = getDisposables();
        io.reactivex.Single backgroundSource;
        Disposable subscription;
        if (source != null && (backgroundSource = RxExtensionsKt.subscribeOnBackground(source)) != null) {
            Consumer onNext = new ItemConsumer(observer);
            // Routes errors to this view model's onError handler
            final class ErrorHandlerReference extends FunctionReference implements Function1 {
                @Override
                public Object invoke(Object o) {
                    invoke((Throwable) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(Throwable p1) {
                    // receiver is the view model passed to super(1, impl), so errors end in that
                    // instance's repository handleError. The name and signature below are only
                    // reference metadata and are not used by invoke.
                    ModelBaseAdapterImpl.forwardError((ModelBaseAdapterImpl) receiver, p1);
                }

                ErrorHandlerReference(ModelBaseAdapterImpl impl) {
                    super(1, impl);
                }

                @Override
                public final KDeclarationContainer getOwner() {
                    return Reflection.getOrCreateKotlinClass(ModelBaseAdapterImpl.class);
                }

                @Override
                public final String getName() {
                    return "onError";
                }

                @Override
                public final String getSignature() {
                    return "onError(Ljava/lang/Throwable;)V";
                }
            }
            Function1 onError = new ErrorHandlerReference(this);
            // Both callbacks are wrapped in ItemConsumer so the Kotlin functions can serve as
            // RxJava Consumers.
            subscription = backgroundSource.subscribe(onNext, new ItemConsumer(onError));
        } else {
            subscription = null;
        }
        return CommonKt.addDisposable(disposables, subscription);
    }

    public io.reactivex.subjects.PublishSubject<Boolean> getPausedSubject() {
        return this.pausedSubject;
    }

    private final void publishPaused() {
        // emitPaused is overridable; the ModelBaseImpl version sends true through
        // ActivityHostDefaults.emitTrue.
        emitPaused(getPausedSubject());
    }

    private final boolean addEnabled;
    private final boolean refreshable;
    @Override
    public boolean isRefreshable() {
        return this.refreshable;
    }

    @Override
    public void refresh() {
        // The pause signal goes out before the repository reloads, so observers see it ahead of
        // any new LoadState.
        publishPaused();
        getRepository().refresh(true);
    }

    @Override
    public void savePosition(SavedPosition savedPosition) {
        setSavedPosition(savedPosition);
    }

    private final int addIconRes;
    public void deleteItem(TItem item) {
        // The true flag is passed through to the repository's delete unchanged, as it is in
        // refresh and addAll.
        getRepository().delete(item, true);
    }

    public void setListMode(ListMode listMode) {
        this.listModeState.setValue(this, propertyDelegates[1], listMode);
    }

    @Override
    public ListMode getListMode() {
        return (ListMode) this.listModeState.getValue(this, propertyDelegates[1]);
    }

    private final io.reactivex.subjects.PublishSubject<Boolean> addSubject;
    public io.reactivex.subjects.PublishSubject<Boolean> getAddSubject() {
        return this.addSubject;
    }

    @Override
    public void loadItems(ArrayList<MenuOption> items) {
        super.loadItems(items);
        // Three MenuOptions are appended after the parent's items, each pairing a click action
        // with an icon-update callback.
        CollectionsKt.addAll(items, new MenuOption[]{new MenuOption(R.id.config_list_mode, new ResultCallback() {
            @Override
            public void run(Object o) {
                cycleListMode((MenuItem) o);
            }

            // Switches to the next list mode and publishes it
            public final void cycleListMode(MenuItem item) {
                io.reactivex.subjects.PublishSubject<ListMode> subject = ModelBaseAdapterImpl.this.getListModeSubject();
                Enum<ListMode> current = ModelBaseAdapterImpl.this.getListMode();
                ListMode[] values = ListMode.values();
                // Modulo wraps the last constant back to the first. With n constants, ordinal n-1
                // gives index n % n = 0, and any other ordinal k gives k+1.
                ModelBaseAdapterImpl.this.setListMode(values[(1 + current.ordinal()) % values.length]);
                // The mode is persisted first and read back, so subscribers receive the stored
                // value.
                subject.onNext(ModelBaseAdapterImpl.this.getListMode());
            }
        }, new ResultCallback() {
            @Override
            public void run(Object o) {
                updateListModeIcon((MenuItem) o);
            }

            public final void updateListModeIcon(MenuItem item) {
                if (item != null) {
                    ListMode mode = ModelBaseAdapterImpl.this.getListMode();
                    Drawable drawable;
                    // Grid shows the view_list_white drawable and List shows view_grid; any other
                    // constant throws.
                    switch (mode) {
                        case Grid:
                            drawable = CommonKt.getDrawableCompat(R.drawable.view_list_white, null);
                            break;
                        case List:
                            drawable = CommonKt.getDrawableCompat(R.drawable.view_grid, null);
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                    item.setIcon(drawable);
                }
            }
        }), new MenuOption(R.id.config_add, new ResultCallback() {
            @Override
            public void run(Object o) {
                onAdd((MenuItem) o);
            }

            public final void onAdd(MenuItem item) {
                // A click only emits true on the add subject; observers of observeAddRequests act
                // on it.
                ModelBaseAdapterImpl.this.requestAdd();
            }
        }, new ResultCallback() {
            @Override
            public void run(Object o) {
                updateAddIcon((MenuItem) o);
            }

            public final void updateAddIcon(MenuItem item) {
                if (item != null) {
                    // When add is disabled, the item is hidden rather than greyed out. Inside this
                    // branch setEnabled always receives true.
                    if (ModelBaseAdapterImpl.this.isAddEnabled()) {
                        item.setIcon(ModelBaseAdapterImpl.this.getAddIconRes());
                        item.setEnabled(ModelBaseAdapterImpl.this.isAddEnabled());
                    } else {
                        item.setVisible(false);
                    }
                }
            }
        }), new MenuOption(R.id.config_help, new ResultCallback() {
            @Override
            public void run(Object o) {
                onHelp((MenuItem) o);
            }

            public final void onHelp(MenuItem item) {
                // Help clicks emit false, while add requests emit true.
                ModelBaseAdapterImpl.this.getHelpSubject().onNext(false);
            }
        }, new ResultCallback() {
            @Override
            public void run(Object o) {
                updateHelpIcon((MenuItem) o);
            }

            public final void updateHelpIcon(MenuItem item) {
                if (item != null) {
                    // helpEnabled is false unless set elsewhere, in which case the help item is
                    // hidden.
                    if (ModelBaseAdapterImpl.this.isHelpEnabled()) {
                        item.setIcon(R.drawable.info);
                        item.setEnabled(true);
                    } else {
                        item.setVisible(false);
                    }
                }
            }
        })});
    }

    @Override
    public void setItems(Collection<? extends TItem> items) {
        // Items are handed to the repository's addAll rather than stored here.
        getRepository().addAll(items, true);
    }

    @Override
    public void setSelection(ItemCollection<TItem> items) {
        // The delete action routes each item through deleteItem, so subclasses overriding
        // deleteItem also change selection deletes.
        final class DeleteAction extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                delete((TItem) o);
                return Unit.INSTANCE;
            }

            public final void delete(TItem item) {
                ModelBaseAdapterImpl.this.deleteItem(item);
            }

            DeleteAction() {
                super(1);
            }
        }
        final class DeleteVisibility extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                return isVisible((TItem) o);
            }

            /**
             * Visibility ignores the item and follows isDeleteEnabled for every entry.
             */
            public final boolean isVisible(TItem item) {
                return ModelBaseAdapterImpl.this.isDeleteEnabled();
            }

            DeleteVisibility() {
                super(1);
            }
        }
        // The option is appended to the caller's collection, so calling setSelection twice adds
        // two delete options.
        items.add(new ItemOption(Integer.valueOf(R.drawable.delete_circle), R.string.delete, new DeleteAction(), new DeleteVisibility()));
    }

    public void requestAdd() {
        getAddSubject().onNext(true);
    }

    public final float getPinchScale() {
        return this.pinchScale.getValue(this, propertyDelegates[2]);
    }

    public final void setSavedPosition(SavedPosition savedPosition) {
        this.savedPositionState.setValue(this, propertyDelegates[0], savedPosition);
    }

    /**
     * Empty hook that setZoom calls with the already clamped scale.
     */
    protected void onScaleChanged(float scale) {
    }

    public final void setPinchScale(float pinchScale) {
        this.pinchScale.setValue(this, propertyDelegates[2], pinchScale);
    }

    @Override
    public void setZoom(float scale) {
        // The product is stored before clamping, then clamped into [0.1, 5.0]. For example, a
        // stored 4.0 times 1.5 writes 6.0, then 5.0, and onScaleChanged receives 5.0. A stored 0.2
        // times 0.25 gives 0.05, which is raised to 0.1.
        setPinchScale(getPinchScale() * scale);
        setPinchScale(Math.max(0.1f, Math.min(getPinchScale(), 5.0f)));
        onScaleChanged(getPinchScale());
    }

    private final io.reactivex.subjects.PublishSubject<Boolean> helpSubject;
    private final FloatPreferenceDelegate pinchScale;

    public io.reactivex.subjects.PublishSubject<Boolean> getHelpSubject() {
        return this.helpSubject;
    }

}
