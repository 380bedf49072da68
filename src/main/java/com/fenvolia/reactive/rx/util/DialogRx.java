/*
 * Presents confirmations, text prompts and list choices and reports their outcome as RxJava
 * Singles. A confirming callback emits a value, while dismissal or an empty selection fails with a
 * CancelledException through cancelEmitter. List choosers map each item to a DialogItem with a
 * ResultRegistry mapper, show a selection dialog, then map the chosen DialogItem back by comparing
 * ids against freshly mapped items. The icon, language, app and channel choosers chain data
 * loading and loading dialogs into those choosers, and the error helpers report failures as toasts
 * while staying silent on cancellation.
 */
package com.fenvolia.reactive.rx.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.fenvolia.common.App;
import com.fenvolia.common.InstalledApp;
import com.fenvolia.common.InstalledApps;
import com.fenvolia.common.TtsHelper;
import com.fenvolia.common.Util;
import com.fenvolia.common.callbacks.ResultCallback;
import com.fenvolia.common.callbacks.ResultRegistry;
import com.fenvolia.common.dialogs.CustomDialog;
import com.fenvolia.common.dialogs.DialogHelper;
import com.fenvolia.common.dialogs.LoadingDialog;
import com.fenvolia.common.dialogs.TextInputDialog;
import com.fenvolia.common.dialogs.YesNoDialog;
import com.fenvolia.common.dialogs.icons.ResourceNames;
import com.fenvolia.common.dialogs.items.DialogItem;
import com.fenvolia.common.dialogs.items.ItemList;
import com.fenvolia.common.dialogs.selection.AppDialogItem;
import com.fenvolia.common.dialogs.selection.PackageIcons;
import com.fenvolia.common.dialogs.selection.SelectionDialog;
import com.fenvolia.common.dialogs.selection.SelectionDialogWithOptions;
import com.fenvolia.common.iconpack.IconPack;
import com.fenvolia.common.iconpack.IconPackManager;
import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.reactive.rx.exceptions.CancelledException;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Wraps callback dialogs as Single streams. Each dialog is shown inside subscribe, and the stream goes
 * through subscribeOn with the main scheduler.
 */
public class DialogRx {
    /**
     * Emits true on the first callback and a CancelledException on the second; it never emits
     * false, so a refusal must be handled in onError.
     */
    public static Single<Boolean> showDialogYesNo(final Context context, final String title, final String message) {
        // Single.create is cold: nothing shows until subscription, and each subscription shows its
        // own dialog.
        Single<Boolean> observable = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> booleanStream) throws Exception {
                YesNoDialog.show(context, title, message, new Runnable() {
                    @Override
                    public void run() {
                        booleanStream.onSuccess(true);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        cancelEmitter(booleanStream);
                    }
                });
            }
        });
        // subscribeOn makes the subscription, and so the dialog call, run on the main scheduler
        // whichever thread subscribes.
        return observable.subscribeOn(BackgroundThreads.mainScheduler());
    }


    /**
     * Same shape as showDialogYesNo through DialogHelper: true on the first callback, cancellation
     * on the second.
     */
    public static Single<Boolean> showDialogOk(final Context context, final String title, final String message) {
        Single<Boolean> observable = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> booleanStream) throws Exception {
                DialogHelper.show(context, title, message, new Runnable() {
                    @Override
                    public void run() {
                        booleanStream.onSuccess(true);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        cancelEmitter(booleanStream);
                    }
                });
            }
        });
        return observable.subscribeOn(BackgroundThreads.mainScheduler());
    }


    /**
     * A new exception per call, so callers never share one instance.
     */
    public static <T> Single<T> cancelledResult() {
        return Single.error(newCancelledException());
    }

    /**
     * The CancelledException is handed to the emitter only while emitter.isDisposed() returns false.
     */
    public static void cancelEmitter(SingleEmitter<?> emitter) {
        if (!emitter.isDisposed()) {
            // Erroring a disposed emitter would pass the error to RxJava's global error handler;
            // e.g. after the dialog already emitted true, a later cancel callback does nothing.
            emitter.onError(newCancelledException());
        }
    }

    /**
     * All cancellations in this class come from here, and showErrorToast recognises them by the
     * CancelledException type.
     */
    public static CancelledException newCancelledException() {
        return new CancelledException();
    }

    /**
     * Emits the text the dialog returns, cast to String, or a CancelledException on the second
     * callback; defaultValue goes to the dialog as given.
     */
    public static Single<String> promptText(final Context context, final String title, final String message, final String defaultValue) {
        Single<String> observable = Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> stringStream) throws Exception {
                TextInputDialog.show(context, title, message, defaultValue, new ResultCallback() {
                    @Override
                    public void run(final Object s) {
                        publish((String) s);
                    }

                    public void publish(String s) {
                        stringStream.onSuccess(s);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        cancelEmitter(stringStream);
                    }
                });
            }
        });
        return observable.subscribeOn(BackgroundThreads.mainScheduler());
    }


    /**
     * Items are mapped when this method is called, not on subscription, so a mapper failure
     * returns an error Single and no dialog is shown.
     */
    public static <T> Single<T> chooseFromList(final Activity activity, ChoiceRequest<T> choiceRequest) {
        ItemList list = new ItemList();
        final ResultRegistry<T, DialogItem> mapper = choiceRequest.getMapper();
        final String title = choiceRequest.getTitle();
        final Collection<T> items = choiceRequest.getItems();
        for (T item : items) {
            DialogItem dialogItem = null;
            try {
                dialogItem = mapper.call(item);
            } catch (Exception e) {
                return Single.error(e);
            }
            // Only items whose id passes Util.isNotEmpty reach the dialog; the others cannot be
            // chosen.
            if (Util.isNotEmpty(dialogItem.getId()))
                list.add(dialogItem);
        }
        list.setAutoSelect(choiceRequest.isAutoSelect());
        // Maps the choice back by re-running the mapper over all items and comparing ids; the
        // first match wins. E.g. items A (id "a") and B (id "b") with "b" picked: A does not
        // match, B does, so B is emitted.
        return showSelection(activity, title, list).flatMap(new Function<DialogItem, SingleSource<? extends T>>() {
            @Override
            public SingleSource<? extends T> apply(final DialogItem dialogItem) throws Exception {
                for (T item : items) {
                    final DialogItem currentItem = mapper.call(item);
                    if (Util.isNotEmpty(currentItem.getId()) && currentItem.getId().equals(dialogItem.getId()))
                        return Single.just(item);
                }
                // Reached when no mapped item carries the picked id, for instance if the mapper
                // returns different ids on the second pass.
                return cancelledResult();
            }
        });
    }

    /**
     * Null or empty items give a cancel, as nothing can be chosen. A single item is returned
     * without a dialog. Unlike chooseFromList, items with empty ids are not filtered out.
     */
    public static <T> Single<T> chooseWithMapper(Activity activity, String title, boolean autoSelect, final Collection<T> items, final ResultRegistry<T, DialogItem> mapper) {
        if (items == null || items.size() == 0)
            return cancelledResult();
        if (items.size() == 1)
            return Single.just(items.iterator().next());
        ItemList list = new ItemList();
        for (T item : items) {
            try {
                // A mapper failure on any item returns an error Single before any dialog appears.
                list.add(mapper.call(item));
            } catch (Exception e) {
                return Single.error(e);
            }
        }
        // Matching works as in chooseFromList but without the empty-id check, so the picked id is
        // compared against every item's id and no match cancels.
        return showSelectionWithOptions(activity, title, autoSelect, list).flatMap(new Function<DialogItem, SingleSource<? extends T>>() {
            @Override
            public SingleSource<? extends T> apply(final DialogItem dialogItem) throws Exception {
                for (T item : items) {
                    final DialogItem currentItem = mapper.call(item);
                    if (currentItem.getId().equals(dialogItem.getId()))
                        return Single.just(item);
                }
                return cancelledResult();
            }
        });
    }

    /**
     * Only one callback is passed, so both a choice and a dismissal come through it; a null item
     * counts as a cancellation.
     */
    public static Single<DialogItem> showSelection(final Activity activity, final String title, final ItemList items) {
        Single<DialogItem> observable = Single.create(new SingleOnSubscribe<DialogItem>() {
            @Override
            public void subscribe(final SingleEmitter<DialogItem> dialogItemStream) throws Exception {
                SelectionDialog.show(activity, title, items, new ResultCallback() {
                    @Override
                    public void run(final Object dialogItem) {
                        publish((DialogItem) dialogItem);
                    }

                    public void publish(DialogItem s) {
                        if (s != null)
                            dialogItemStream.onSuccess(s);
                        else {
                            cancelEmitter(dialogItemStream);
                        }
                    }
                });
            }
        });
        return observable.subscribeOn(BackgroundThreads.mainScheduler());
    }

    /**
     * Like showSelection, but through SelectionDialogWithOptions with a fixed true flag; a null
     * item again means cancellation.
     */
    public static Single<DialogItem> showSelectionWithOptions(final Activity activity, final String title, final boolean multiSelect, final ItemList items) {
        Single<DialogItem> observable = Single.create(new SingleOnSubscribe<DialogItem>() {
            @Override
            public void subscribe(final SingleEmitter<DialogItem> dialogItemStream) throws Exception {
                SelectionDialogWithOptions.show(activity, title, items, new ResultCallback() {
                    @Override
                    public void run(final Object dialogItem) {
                        publish((DialogItem) dialogItem);
                    }

                    public void publish(DialogItem s) {
                        if (s != null)
                            dialogItemStream.onSuccess(s);
                        else {
                            cancelEmitter(dialogItemStream);
                        }
                    }
                }, true);
            }
        });
        return observable.subscribeOn(BackgroundThreads.mainScheduler());
    }

    /**
     * For subscribe(BiConsumer): the success call brings a null throwable and does nothing, while
     * an error goes to showErrorToast.
     */
    public static <T> BiConsumer<T, Throwable> errorBiConsumer() {
        return new BiConsumer<T, Throwable>() {
            @Override
            public void accept(T value, Throwable throwable) throws Exception {
                if (throwable == null)
                    return;
                showErrorToast(throwable);
            }
        };
    }

    /**
     * Suited to the onError slot of subscribe; every throwable goes to showErrorToast, which skips
     * cancellations.
     */
    public static Consumer<Throwable> errorConsumer() {
        return new Consumer<Throwable>() {
            @Override
            public void accept(final Throwable throwable) throws Exception {
                handleError(throwable);
            }

            public void handleError(Throwable throwable) throws Exception {
                showErrorToast(throwable);
            }
        };
    }

    /**
     * Returns true when nothing is shown and false after a toast. E.g. null or a
     * CancelledException gives true with no toast; an exception with message "Disk full" shows
     * that text and returns false. The toast uses the application instance, so no activity is
     * needed.
     */
    public static boolean showErrorToast(Throwable throwable) {
        boolean result = true;
        if (throwable != null && !(throwable instanceof CancelledException)) {
            final String message = throwable.getMessage();
            Util.showToast(App.getInstance(), message);
            result = false;
        }
        return result;
    }

    public static Single<IconPack.IconEntry> chooseIcon(final Activity activity) {
        // The loading dialog appears at call time. It is dismissed only inside the doFinally callback.
        final LoadingDialog dialog = LoadingDialog.show(activity, "Loading available icon packs...");
        // doFinally sits on the pack Single, before flatMap, so this dialog goes once the pack is
        // chosen, fails or is disposed, and does not wait for the icon choice.
        return chooseIconPack(activity).doFinally(new Action() {
                @Override
                public void run() throws Exception {
                dialog.dismiss();
            }
        }).flatMap(new Function<IconPack, SingleSource<? extends IconPack.IconEntry>>() {
                @Override
                public SingleSource<? extends IconPack.IconEntry> apply(final IconPack iconPack) throws Exception {
                    return chooseIconFromPack(activity, iconPack);
                }
            });
    }

    public static Single<IconPack> chooseIconPack(final Activity activity) {
        // The packs are gathered with toList() before the choice is made. A single pack is returned
        // without a dialog.
        return IconPackManager.getInstance().observePacks(false).toList().flatMap(new Function<List<IconPack>, SingleSource<? extends IconPack>>() {
            @Override
            public SingleSource<? extends IconPack> apply(List<IconPack> iconPacks) throws Exception {
                // With no packs the list is empty and chooseWithMapper yields a cancellation.
                if (iconPacks.size() == 1)
                    return Single.just(iconPacks.get(0));
                else
                    return chooseWithMapper(activity, "Choose Icon Pack", false, iconPacks, new ResultRegistry() {
                        public DialogItem toDialogItem(final IconPack iconPack) throws Exception {
                            // The package name serves as the id, so the chosen item maps back to
                            // the pack with that package.
                            return new DialogItem(iconPack.packageName, iconPack.label, PackageIcons.getIconUri(iconPack.packageName).toString());
                        }

                        @Override
                        public Object call(Object o) throws Exception {
                            return toDialogItem((IconPack) o);
                        }
                    });
            }
        });
    }

    @TargetApi(21)
    public static Single<Locale> chooseTtsLanguage(final Activity activity) {
        // The locales the engine offers are gathered into a new mutable list and handed to
        // chooseLocale, which sorts it in place.
        return TtsHelper.getTextToSpeech(activity).flatMap(new Function<TextToSpeech, SingleSource<? extends Locale>>() {
            @Override
            public SingleSource<? extends Locale> apply(TextToSpeech textToSpeech) throws Exception {
                List<Locale> availableLocales = new ArrayList<>();
                // Before Lollipop, locales are kept when the engine supports them at language,
                // country or variant level.
                if (AndroidVersion.isBefore(Build.VERSION_CODES.LOLLIPOP)) {
                    for (Locale locale : Locale.getAvailableLocales()) {
                        // isLanguageAvailable returns negative codes for missing data or
                        // unsupported languages, so >= LANG_AVAILABLE keeps only the supported
                        // levels.
                        if (textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE)
                            availableLocales.add(locale);
                    }
                } else {
                    // getAvailableLanguages exists from API 21, which the TargetApi annotation
                    // covers; copying its set into the list gives chooseLocale a sortable List.
                    availableLocales.addAll(textToSpeech.getAvailableLanguages());
                }
                return chooseLocale(activity, availableLocales);
            }
        });
    }

    /**
     * Sorts the caller's list in place by display name in the default locale, then offers it
     * through chooseWithMapper.
     */
    public static Single<Locale> chooseLocale(final Activity activity, List<Locale> locales) {
        Collections.sort(locales, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareLocales((Locale) o1, (Locale) o2);
            }

            public int compareLocales(Locale lhs, Locale rhs) {
                // String.compareTo is case-sensitive and not locale-aware, so the order follows
                // character codes.
                return lhs.getDisplayName().compareTo(rhs.getDisplayName());
            }
        });

        return chooseWithMapper(activity, "Choose Language", false, locales, new ResultRegistry() {
            public DialogItem toDialogItem(final Locale locale) throws Exception {
                // The id is locale.toString(), e.g. "en_US", so the choice maps back to the locale
                // with that string; no icon is given.
                return new DialogItem(locale.toString(), locale.getDisplayName(), null);
            }

            @Override
            public Object call(Object o) throws Exception {
                return toDialogItem((Locale) o);
            }
        });
    }

    public static Single<NotificationChannel> chooseNotificationChannel(final Activity activity) {
        // The channel list is read, and any toast shown, when this method is called rather than on
        // subscription.
        final List<NotificationChannel> notificationChannels = NotificationInfo.getNotificationChannels();
        if (notificationChannels == null || notificationChannels.size() == 0) {
            Util.showToast(activity, "No notification channels exist yet. A new one will be created for you.");
            // With no channels the toast is shown and a new low-importance channel is emitted
            // without a dialog; nothing here registers it with NotificationManager.
            return Single.just(new NotificationChannel("Default Notifications", "Something", NotificationManager.IMPORTANCE_LOW));
        } else {
            return chooseWithMapper(activity, "Notification Channel", false, notificationChannels, new ResultRegistry() {
                public DialogItem toDialogItem(final NotificationChannel channel) throws Exception {
                    // Channel ids are the DialogItem ids, so the choice maps back by id; the
                    // channel name becomes the label.
                    return new DialogItem(channel.getId(), channel.getName().toString(), null);
                }

                @Override
                public Object call(Object o) throws Exception {
                    return toDialogItem((NotificationChannel) o);
                }
            });
        }
    }

    private static Single<IconPack.IconEntry> chooseIconFromPack(final Activity activity, final IconPack iconPack) {
        // This dialog is dismissed only inside the doFinally callback, separately from the icon-pack
        // loading dialog.
        final LoadingDialog dialog = LoadingDialog.show(activity, "Loading icons in " + iconPack.label + "...");
        // doFinally comes before toList, so this dialog is dismissed as soon as the entry stream
        // completes or fails, before the list dialog appears.
        return iconPack.getEntries().doFinally(new Action() {
            @Override
            public void run() throws Exception {
                dialog.dismiss();
            }
        }).toList().flatMap(new Function<List<IconPack.IconEntry>, SingleSource<? extends IconPack.IconEntry>>() {
            @Override
            public SingleSource<? extends IconPack.IconEntry> apply(List<IconPack.IconEntry> iconEntries) throws Exception {
                // The drawable name is both id and label, so entries sharing a drawable name all
                // resolve to the first one; autoSelect is turned on for this list.
                final ChoiceRequest<IconPack.IconEntry> choice = new ChoiceRequest<>("Icon", iconEntries, new ResultRegistry() {
                    public DialogItem toDialogItem(IconPack.IconEntry o) throws Exception {
                        final String drawableName = o.getDrawableName();
                        return new DialogItem(drawableName, drawableName, ResourceNames.getIconUri(iconPack.packageName, drawableName).toString());
                    }

                    @Override
                    public Object call(Object o) throws Exception {
                        return toDialogItem((IconPack.IconEntry) o);
                    }
                }).setAutoSelect(true);
                return DialogRx.chooseFromList(activity, choice);
            }
        });
    }

    public static Single<InstalledApp> chooseInstalledApp(final Activity activity, final BooleanOptions options) {
        // The loading dialog is dismissed once the apps are loaded and before the selection
        // appears. The doFinally callback dismisses it as well.
        final LoadingDialog dialog = LoadingDialog.show(activity, "Getting installed apps...");
        // Installed apps are read inside flatMap, after BackgroundThreads.observeBackground()
        // emits, so the loading dialog stays up until the list is in hand.
        return BackgroundThreads.observeBackground().doFinally(new Action() {
            @Override
            public void run() throws Exception {
                dialog.dismiss();
            }
        }).flatMap(new Function<Object, SingleSource<? extends InstalledApp>>() {
            @Override
            public SingleSource<InstalledApp> apply(Object unknownBecauseRXIsDuh) throws Exception {
                // Util.getInstalledApps takes the system-apps flag first and the not-launchable
                // flag second, the reverse of the BooleanOptions constructor order.
                final InstalledApps apps = Util.getInstalledApps(activity, options.getIncludeSystemApps(), options.getIncludeNotLaunchable());
                dialog.dismiss();
                // Package names are the ids, so the chosen app maps back by package name;
                // autoSelect is set on the request.
                return DialogRx.chooseFromList(activity, new ChoiceRequest("Select App", apps, new ResultRegistry() {
                    public AppDialogItem toDialogItem(InstalledApp o) throws Exception {
                        return new AppDialogItem(o.getPackageName(), o.getAppName());
                    }

                    @Override
                    public Object call(Object o) throws Exception {
                        return toDialogItem((InstalledApp) o);
                    }
                }).setAutoSelect(true));
            }
        });
    }

    /**
     * Constructor order is (includeNotLaunchable, includeSystemApps); mixing them up swaps the
     * filters.
     */
    public static class BooleanOptions {
        private boolean includeNotLaunchable;
        private boolean includeSystemApps;

        public BooleanOptions(boolean includeNotLaunchable, boolean includeSystemApps) {
            this.includeNotLaunchable = includeNotLaunchable;
            this.includeSystemApps = includeSystemApps;
        }

        public boolean getIncludeNotLaunchable() {
            return includeNotLaunchable;
        }

        public boolean getIncludeSystemApps() {
            return includeSystemApps;
        }
    }

    /**
     * Describes a chooseFromList call. autoSelect starts false and setAutoSelect returns this for
     * chaining. The item collection is kept by reference and walked twice, once to build the
     * dialog and once to match the choice, so it must not change in between.
     */
    public static class ChoiceRequest<T> {
        private String title;
        private Collection<T> items;
        private ResultRegistry<T, DialogItem> mapper;
        private boolean autoSelect;

        public ChoiceRequest(String title, Collection<T> items, ResultRegistry<T, DialogItem> mapper) {
            this.title = title;
            this.items = items;
            this.mapper = mapper;
        }

        public String getTitle() {
            return title;
        }

        public Collection<T> getItems() {
            return items;
        }

        public ResultRegistry<T, DialogItem> getMapper() {
            return mapper;
        }

        public boolean isAutoSelect() {
            return autoSelect;
        }

        public ChoiceRequest<T> setAutoSelect(boolean autoSelect) {
            this.autoSelect = autoSelect;
            return this;
        }
    }

    public enum ThreeChoices {one, two, three}

    /**
     * Results of showCustomDialog; a cancellation arrives as a CancelledException, not a button.
     */
    public enum DialogButton {
        Ok, Close
    }

    /**
     * The constructor sets only activity, title and body; message stays null and both flags stay
     * false.
     */
    public static class DialogParams {
        private Activity activity;
        private String title;
        private String message;
        private String body;
        private boolean cancelable;
        private boolean closable;

        public DialogParams(Activity activity, String title, String body) {
            this.activity = activity;
            this.title = title;
            this.body = body;
        }

        public Activity getActivity() {
            return activity;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getBody() {
            return body;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public boolean isClosable() {
            return closable;
        }
    }

    /**
     * The first callback emits Close and the second Ok; the third emits Close when closable is set
     * and otherwise cancels, which with the constructor's defaults means a cancellation.
     */
    public static Single<DialogButton> showCustomDialog(final DialogParams params) {
        final Single<DialogButton> observable = Single.create(new SingleOnSubscribe<DialogButton>() {
            @Override
            public void subscribe(final SingleEmitter<DialogButton> emitter) throws Exception {
                new CustomDialog(params.getActivity(), params.getTitle(), params.getMessage(), params.getBody(), params.isCancelable(), new Runnable() {
                    @Override
                    public void run() {
                        emitter.onSuccess(DialogButton.Close);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        emitter.onSuccess(DialogButton.Ok);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (params.isClosable()) {
                            emitter.onSuccess(DialogButton.Close);
                        } else {
                            cancelEmitter(emitter);
                        }
                    }
                }).show();
            }
        });
        return observable.subscribeOn(BackgroundThreads.mainScheduler());
    }

}
