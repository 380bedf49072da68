/*
 * Lets a preference fill in one or more file paths from several sources: the system content
 * picker, installed app icons, Ipack icons, icon pack icons or a typed direct URL. The result is
 * stored as one CSV string. The instance side supplies BrowseForRx with its reactive selection.
 * The companion holds the shared steps: buildItems lists the sources, chooseItem asks which one to
 * use, and loadCategory blocks on that source and turns each returned URI into a local, normalized
 * path. Picker results come back as intents, which the two extractor singletons turn into strings,
 * throwing the cancelled exception when nothing usable comes back.
 */
package com.fenvolia.common.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;

import com.fenvolia.common.App;
import com.fenvolia.common.AppResources;
import com.fenvolia.common.CommonKt;
import com.fenvolia.common.DimensionsKt;
import com.fenvolia.common.FileUtil;
import com.fenvolia.common.Util;
import com.fenvolia.common.browseforstuff.ActivitySelectImages;
import com.fenvolia.common.browseforstuff.SelectedImage;
import com.fenvolia.common.browseforstuff.SelectedImageList;
import com.fenvolia.common.dialogs.items.DialogItem;
import com.fenvolia.common.dialogs.items.ItemList;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.reactive.rx.exceptions.CancelledException;
import com.fenvolia.reactive.rx.util.DialogRx;
import com.fenvolia.reactive.rx.util.RxExtensionsKt;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

/**
 * Selects a list of path strings; formatItem joins that list into the preference text.
 */
public final class BrowseForFiles extends BrowseForRx<List<String>> {
    public static final Companion companion = new Companion(null);
    private final boolean includeIpackIcons;
    private final String type;
    /**
     * Optional override for isEnabled; when null, or when it returns null, the base class decides.
     */
    private final Function0<Boolean> enabledProvider;
    private final boolean multiple;
    private final boolean includeUrl;
    private final boolean includeAppIcons;
    private final boolean includeAll;
    /**
     * Completed or failed by handlePermissionResult once a matching permission result arrives, so
     * it must be assigned before that result comes in.
     */
    public io.reactivex.subjects.CompletableSubject subject;

    public final boolean getMultiple() {
        return this.multiple;
    }

    public final String getType() {
        return this.type;
    }

    public final boolean getIncludeIpackIcons() {
        return this.includeIpackIcons;
    }

    public final boolean getIncludeUrl() {
        return this.includeUrl;
    }

    /**
     * Returns false and leaves subject alone for any other request code. For a matching code, the
     * outcome of Util.checkPermissionsResult both drives the subject and is returned, so a denial
     * reaches subscribers as a SecurityException.
     */
    public final boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted;
        if (requestCode != this.requestCode) {
            granted = false;
        } else {
            granted = Util.checkPermissionsResult(this.activity, requestCode, this.requestCode, permissions, grantResults, true);
            if (granted) {
                this.subject.onComplete();
            } else {
                this.subject.onError(new SecurityException("File Access is needed."));
            }
        }

        return granted;
    }

    @Override
    protected boolean isEnabled() {
        // A non-null value from the provider wins outright, even false, so the provider can
        // disable the browser regardless of the base rule.
        Boolean enabled = this.enabledProvider != null ? this.enabledProvider.invoke() : null;
        boolean result;
        if (enabled != null) {
            result = enabled;
        } else {
            result = super.isEnabled();
        }

        return result;
    }

    @Override
    public Single<List<String>> selectItems() {
        // The blocking work of asking for a source and waiting on it is wrapped in
        // SelectedFilesLoader and handed to flatMapBackground, which yields the Single.
        return RxExtensionsKt.flatMapBackground(new SelectedFilesLoader());
    }

    @Override
    public String formatItem(List<String> paths) {
        // Joins with the default separator and options of getCsvFromList, through the companion so
        // pickFile and pickFiles produce the same format.
        return companion.joinPaths(paths);
    }

    @Override
    public String getTitle() {
        return "Find files";
    }

    @Override
    public String getHelpText() {
        return "Need help selecting a file?";
    }

    // Bits of mask mark the arguments that take their default values.
    public BrowseForFiles(PreferenceActivitySingle context, int requestCode, EditTextPreference preference, boolean multiple, String type, boolean includeIpackIcons, Function0<Boolean> enabledProvider, boolean includeUrl, boolean includeAppIcons, boolean includeAll, int mask, DefaultConstructorMarker marker) {
        // When bit 128 or 512 is set, the default for includeUrl or includeAll is the effective
        // includeIpackIcons, which is false if bit 32 also defaulted it. For example, mask 512
        // with includeIpackIcons true gives includeAll true, while mask 544 (512 plus 32) gives
        // false.
        this(context, requestCode, preference,
                (mask & 8) != 0 ? false : multiple,
                (mask & 16) != 0 ? "*/*" : type,
                (mask & 32) != 0 ? false : includeIpackIcons,
                (mask & 64) != 0 ? null : enabledProvider,
                (mask & 128) != 0 ? (mask & 32) == 0 && includeIpackIcons : includeUrl,
                (mask & 256) != 0 ? false : includeAppIcons,
                (mask & 512) != 0 ? (mask & 32) == 0 && includeIpackIcons : includeAll);
    }

    /**
     * Stores the options as given, with no defaulting; the mask constructor above applies the
     * defaults before calling this one.
     */
    public BrowseForFiles(PreferenceActivitySingle<?> context, int requestCode, EditTextPreference preference, boolean multiple, String type, boolean includeIpackIcons, Function0<Boolean> enabledProvider, boolean includeUrl, boolean includeAppIcons, boolean includeAll) {
        super(context, requestCode, preference);
        this.multiple = multiple;
        this.type = type;
        this.includeIpackIcons = includeIpackIcons;
        this.enabledProvider = enabledProvider;
        this.includeUrl = includeUrl;
        this.includeAppIcons = includeAppIcons;
        this.includeAll = includeAll;
    }

    public BrowseForFiles(PreferenceActivitySingle<?> context, int requestCode, EditTextPreference preference, boolean multiple, String type, boolean includeIpackIcons, Function0<Boolean> enabledProvider, boolean includeUrl) {
        // Mask 512 sets only the includeAll default, so includeAll ends up equal to
        // includeIpackIcons, and includeAppIcons is false.
        this(context, requestCode, preference, multiple, type, includeIpackIcons, enabledProvider, includeUrl, false, false, 512, null);
    }

    public static final class Companion {
        public final CancelledException cancelled() {
            return DialogRx.newCancelledException();
        }

        public final boolean hasStoragePermission() {
            // Checks only the read-external-storage permission against the application instance,
            // not the calling activity.
            return Util.hasPermissions(App.getInstance(), new String[]{this.getStoragePermission()});
        }

        private final String joinPaths(List<String> paths) {
            return CommonKt.getCsvFromList$default(paths, null, null, 3, null);
        }

        private final String getStoragePermission() {
            return "android.permission.READ_EXTERNAL_STORAGE";
        }

        public final String pickFile(Activity context, String type, boolean multiple) {
            String paths = null;

            try {
                // Blocks until the picker returns, using fixed request code 23123. Any throwable,
                // including a cancel, is caught, so the method returns null rather than throwing.
                paths = this.joinPaths(RxExtensionsKt.blockingGet(this.requestFiles(23123, type, multiple)));
            } catch (Throwable e) {
            }

            return paths;
        }

        public final String pickFile(Activity context, boolean multiple, String type) {
            // Same as the other overload with the last two parameters swapped; it only reorders
            // the arguments.
            return this.pickFile(context, type, multiple);
        }

        @TargetApi(16)
        public final Single<List<String>> requestFiles(int requestCode, String type, boolean multiple) {
            // Without permission, the cancelled exception is thrown at call time instead of being
            // returned as a failed Single, so callers see it before subscribing.
            if (!this.hasStoragePermission()) {
                throw sneakyThrow(this.cancelled());
            } else {
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                if (AndroidVersion.isAtLeast(18)) {
                    // ALLOW_MULTIPLE is only added from API 18 on; older versions get a
                    // single-choice picker whatever multiple says.
                    intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", multiple);
                }

                intent.setType(type);
                // The returned intent is converted by IntentUriListExtractor, which accepts either
                // a single data URI or a ClipData list.
                return CommonKt.startActivityForResult2(intent, requestCode, IntentUriListExtractor.INSTANCE);
            }
        }

        private final ArrayList<String> getAppIconPaths(Activity activity) {
            // Blocks on the installed-app chooser and wraps the chosen app's icon URI in a
            // one-element list.
            return CollectionsKt.arrayListOf(new String[]{RxExtensionsKt.blockingGet(DialogRx.chooseInstalledApp(activity, new DialogRx.BooleanOptions(false, false))).getIconUri()});
        }

        private final ArrayList<String> getIconPackPaths(Activity activity) {
            // Shows a system chooser over apps that answer the icon-select action, then blocks for
            // the result; the data string of the reply becomes the only path.
            return CollectionsKt.arrayListOf(new String[]{(String) RxExtensionsKt.blockingGet(CommonKt.startActivityForResult2$default(Intent.createChooser(new Intent("net.dinglisch.android.ipack.actions.ICON_SELECT"), "Choose An Ipack"), 0, IntentDataStringExtractor.INSTANCE, 1, null))});
        }

        private final ArrayList<String> getIconPackIconPaths(Activity activity) {
            // Blocks on the icon dialog and returns the chosen icon's URI as the only entry.
            return CollectionsKt.arrayListOf(new String[]{RxExtensionsKt.blockingGet(DialogRx.chooseIcon(activity)).getUri()});
        }

        private final ArrayList<String> getUrlPaths(Activity activity) {
            // Blocks on a text prompt; whatever the user types is taken as the single path without
            // further checks here.
            return CollectionsKt.arrayListOf(new String[]{RxExtensionsKt.blockingGet(DialogRx.promptText(activity, App.getInstance().getString(AppResources.StringIds.direct_url), "Insert a direct URL for the file", null))});
        }

        private final Single<DialogItem> chooseItem(Activity activity, ItemList items) {
            Single<DialogItem> result;
            // With exactly one source, no dialog is shown and that item is used directly;
            // buildItems always adds "files", so the list is never empty.
            if (items.size() == 1) {
                result = Single.just(items.get(0));
            } else {
                result = DialogRx.showSelectionWithOptions(activity, "Browsing for files...", false, items);
            }

            return result;
        }

        /**
         * Items are added in a fixed order: app icons, the two icon-pack entries, files, then URL.
         * For example, all flags false gives only "files", which chooseItem then picks without
         * asking.
         */
        private final ItemList buildItems(boolean includeIconPacks, boolean includeAppIcons, boolean includeUrl) {
            ItemList items = new ItemList();
            Integer iconSize = DimensionsKt.toPx(32);
            if (includeAppIcons) {
                items.add(new DialogItem("appicons", "App Icons", AppResources.Drawables.browse_files_apps, iconSize));
            }

            if (includeIconPacks) {
                items.add(new DialogItem("ipackicons", "Ipack Icons", AppResources.Drawables.browse_files_ipack, iconSize));
                items.add(new DialogItem("iconpackicons", "Icon Pack Icons", AppResources.Drawables.browse_files_icon_pack, iconSize));
            }

            items.add(new DialogItem("files", "Files", AppResources.Drawables.browse_files_file, iconSize));
            if (includeUrl) {
                items.add(new DialogItem("url", App.getInstance().getString(AppResources.StringIds.direct_url), AppResources.Drawables.browse_files_url, iconSize));
            }

            return items;
        }

        static ItemList buildItems$default(Companion instance, boolean includeIconPacks, boolean includeAppIcons, boolean includeUrl, int mask, Object marker) {
            // Bit 4 makes the URL option follow includeIconPacks, so both callers that pass 4 get
            // a URL entry exactly when icon packs are offered.
            if ((mask & 4) != 0) {
                includeUrl = includeIconPacks;
            }

            return instance.buildItems(includeIconPacks, includeAppIcons, includeUrl);
        }

        static final class ChosenFileLoader extends Lambda implements Function0 {
            final String type;
            final boolean multiple;
            final Activity activity;

            public final Single<List<String>> load() {
                // buildItems$default with icon packs on, app icons on and mask 4 turns URL on too,
                // so the user chooses from five sources.
                DialogItem typeOfFile = RxExtensionsKt.blockingGet(BrowseForFiles.companion.chooseItem(this.activity, buildItems$default(BrowseForFiles.companion, true, true, false, 4, null)));
                // Paths are not converted with resolvePath here, and the file request is only made
                // if the user picked "files".
                return Single.just(BrowseForFiles.companion.loadCategory(this.activity, typeOfFile.getId(), false, new FileTypeLoader(this.type, this.multiple)));
            }

            @Override
            public Object invoke() {
                return this.load();
            }

            ChosenFileLoader(Activity activity, String type, boolean multiple) {
                super(0);
                this.activity = activity;
                this.type = type;
                this.multiple = multiple;
            }
        }

        public static Single loadFiles$default(Companion instance, Activity context, String type, boolean multiple, int mask, Object marker) {
            if ((mask & 2) != 0) {
                type = "image/*";
            }

            if ((mask & 4) != 0) {
                multiple = true;
            }

            return instance.loadFiles(context, type, multiple);
        }

        public final Single<List<String>> loadFiles(Activity context, String type, boolean multiple) {
            // The loader blocks on dialogs; flatMapBackground runs it and flattens the Single it
            // returns.
            return RxExtensionsKt.flatMapBackground(new ChosenFileLoader(context, type, multiple));
        }

        private final List<String> loadCategory(Activity activity, String typeOfFile, boolean convertPaths, Function0<? extends Single<List<String>>> fileRequest) {
            List<String> selected;
            // The id from the chosen DialogItem selects the source. An unknown id, such as one
            // from a dialog item not built here, throws the cancelled exception.
            switch (typeOfFile) {
                case "ipackicons":
                    selected = this.getIconPackPaths(activity);
                    break;
                case "iconpackicons":
                    selected = this.getIconPackIconPaths(activity);
                    break;
                case "url":
                    selected = this.getUrlPaths(activity);
                    break;
                case "files":
                    // Only this branch invokes fileRequest, so the content picker and its
                    // permission check are skipped for every other source.
                    selected = RxExtensionsKt.blockingGet(fileRequest.invoke());
                    break;
                case "appicons":
                    selected = this.getAppIconPaths(activity);
                    break;
                default:
                    throw sneakyThrow(this.cancelled());
            }

            ArrayList<String> paths = new ArrayList<>();
            paths.addAll(selected);
            Collection<String> localPaths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(paths, 10));
            for (String path : paths) {
                // Content URIs that FileUtil can map to a file path are replaced by that path;
                // unmapped ones are kept as they are.
                String localPath = FileUtil.getLocalPath(activity, path);
                localPaths.add(localPath != null ? localPath : path);
            }

            Collection<String> normalizedPaths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(localPaths, 10));
            for (String path : localPaths) {
                // Normalizes every path, whether it was mapped or kept as given.
                normalizedPaths.add(FileUtil.normalizePath(path));
            }

            Collection<String> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(normalizedPaths, 10));
            for (String path : normalizedPaths) {
                String finalPath = path;
                // Both callers in this class pass false, so in those flows each path passes
                // through this step unchanged.
                if (convertPaths) {
                    String converted = Util.resolvePath(path);
                    // A null from resolvePath keeps the normalized path rather than dropping the
                    // entry, so the output has as many entries as the source returned.
                    if (converted != null) {
                        finalPath = converted;
                    }
                }

                result.add(finalPath);
            }

            return (List<String>) result;
        }

        public final String pickFiles(Activity context, String type, boolean multiple, boolean includeIconPacks, boolean includeAppIcons) {
            String paths;

            try {
                // With mask 4 the URL option follows includeIconPacks. Any failure, including a
                // cancelled dialog, is shown as an error toast and yields null.
                String typeOfFile = RxExtensionsKt.blockingGet(this.chooseItem(context, buildItems$default(this, includeIconPacks, includeAppIcons, false, 4, null))).getId();
                List<String> list = this.loadCategory(context, typeOfFile, false, new FileTypeLoader(type, multiple));
                paths = this.joinPaths(list);
            } catch (Throwable e) {
                DialogRx.showErrorToast(e);
                paths = null;
            }

            return paths;
        }

        // Throws the given throwable without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // Declared to return RuntimeException so callers can write throw sneakyThrow(...) and
            // the compiler treats the branch as ending, but the cast and throw mean it never
            // returns.
            throw (T) thrown;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            // Public entry for the static companion field, which passes null for the marker.
            this();
        }

        static final class FileTypeLoader extends Lambda implements Function0 {
            final String type;
            final boolean multiple;

            public final Single<List<String>> load() {
                // Deferred so the picker, with fixed request code 4422, only starts when
                // loadCategory invokes it for the "files" source.
                return BrowseForFiles.companion.requestFiles(4422, this.type, this.multiple);
            }

            @Override
            public Object invoke() {
                return this.load();
            }

            FileTypeLoader(String type, boolean multiple) {
                super(0);
                this.type = type;
                this.multiple = multiple;
            }
        }

        static final class IntentDataStringExtractor extends Lambda<String> implements Function1<Intent, String> {
            public static final IntentDataStringExtractor INSTANCE;

            @Override
            public final String invoke(Intent intent) {
                // A null intent or a missing data string both count as a cancel, so callers never
                // receive a null path.
                String dataString = intent != null ? intent.getDataString() : null;
                if (dataString == null) {
                    throw sneakyThrow(BrowseForFiles.companion.cancelled());
                } else {
                    return dataString;
                }
            }

            static {
                INSTANCE = new IntentDataStringExtractor();
            }

            IntentDataStringExtractor() {
                super(1);
            }
        }

        static final class IntentUriListExtractor extends Lambda<ArrayList<String>> implements Function1<Intent, ArrayList<String>> {
            public static final IntentUriListExtractor INSTANCE;

            @Override
            public final ArrayList<String> invoke(Intent intent) {
                // No result intent means the picker was dismissed, which is reported as a cancel.
                if (intent == null) {
                    throw sneakyThrow(BrowseForFiles.companion.cancelled());
                }

                ArrayList<String> uris;
                // A single data URI takes priority over ClipData, so a one-file pick yields a
                // one-element list.
                if (intent.getDataString() != null) {
                    uris = CollectionsKt.arrayListOf(new String[]{intent.getDataString()});
                } else {
                    // Below API 18 there is no ClipData path, so a result without a data string is
                    // treated as cancelled.
                    if (AndroidVersion.isBefore(18)) {
                        throw sneakyThrow(BrowseForFiles.companion.cancelled());
                    }

                    if (intent.getClipData() == null) {
                        throw sneakyThrow(BrowseForFiles.companion.cancelled());
                    }

                    uris = new ArrayList<>();
                    int itemCount = intent.getClipData().getItemCount();

                    // ClipData items without a URI are skipped, so the list can be shorter than
                    // the item count and can even be empty.
                    for (int i = 0; i < itemCount; ++i) {
                        Uri uri = intent.getClipData().getItemAt(i).getUri();
                        if (uri != null) {
                            String uriString = uri.toString();
                            if (uriString != null) {
                                uris.add(uriString);
                            }
                        }
                    }
                }

                return uris;
            }

            static {
                INSTANCE = new IntentUriListExtractor();
            }

            IntentUriListExtractor() {
                super(1);
            }
        }
    }

    final class SelectedFilesLoader extends Lambda implements Function0 {

        public final Single<List<String>> load() {
            ArrayList<String> paths = new ArrayList<>();
            // In multiple mode, no dialog is shown. The paths come from parsing the preference's
            // current CSV text into a SelectedImageList, and a null list contributes nothing.
            if (BrowseForFiles.this.getMultiple()) {
                SelectedImageList selectedImages = ActivitySelectImages.Companion.fromCollection(CommonKt.getArrayListFromCsv$default(BrowseForFiles.this.getPreference().getText(), null, false, 3, null));
                if (selectedImages != null) {
                    Collection<String> imagePaths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selectedImages, 10));
                    for (SelectedImage image : selectedImages) {
                        imagePaths.add(image.getPath());
                    }

                    paths.addAll(imagePaths);
                }
            } else {
                // In single mode, the companion flow returns one joined string, or null on failure
                // or cancel, and that string becomes the single list entry.
                String picked = BrowseForFiles.companion.pickFiles(BrowseForFiles.this.activity, BrowseForFiles.this.getType(), BrowseForFiles.this.getMultiple(), BrowseForFiles.this.getIncludeIpackIcons(), BrowseForFiles.this.includeAppIcons);
                if (picked != null) {
                    paths.add(picked);
                }
            }

            // An empty result, from a null pick or no parsed images, is reported as a cancel
            // instead of an empty list.
            if (paths.size() == 0) {
                throw Companion.sneakyThrow(BrowseForFiles.companion.cancelled());
            }

            return Single.just(CollectionsKt.toList(paths));
        }

        @Override
        public Object invoke() {
            return this.load();
        }

        SelectedFilesLoader() {
            super(0);
        }
    }
}
