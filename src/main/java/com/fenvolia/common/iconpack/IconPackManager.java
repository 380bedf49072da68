/*
 * Finds installed icon packs by querying activities that answer two launcher theme intent actions,
 * and keeps them in a map keyed by package name. The map lives inside a lazily created singleton
 * bound to the application context. loadPacks builds the map once and rebuilds it on request.
 * getPack, observePacks and the static bitmap helpers all read through it, so the first use of any
 * of them triggers the package query.
 */
package com.fenvolia.common.iconpack;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvolia.common.App;

import com.fenvolia.reactive.rx.util.BackgroundThreads;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class IconPackManager {
    private static IconPackManager instance;
    private Context context;
    private HashMap<String, IconPack> packs = null;

    private IconPackManager(Context context) {
        this.context = context;
    }

    public static IconPackManager getInstance() {
        if (instance == null) {
            instance = new IconPackManager(App.getInstance());
        }
        return instance;
    }

    /**
     * The label stays null when the package can't be found; the pack is returned either way.
     */
    private static IconPack createPack(Context context, String packageName, IconPackManager provider) {
        IconPack pack = new IconPack(provider);
        pack.packageName = packageName;

        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(pack.packageName, PackageManager.GET_META_DATA);
            pack.label = context.getPackageManager().getApplicationLabel(app).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pack;
    }

    public Context getContext() {
        return context;
    }

    public static Bitmap loadBitmap(String fullResourceName) {
        Uri uri = Uri.parse(fullResourceName);
        return loadBitmapFromUri(uri);
    }

    // The uri's authority is the icon pack's package name, its path the drawable name
    public static Bitmap loadBitmapFromUri(Uri uri) {
        String packName = uri.getAuthority();
        // A URI with authority pkg and path /ic_name resolves to pack pkg and drawable ic_name.
        String resourceName = uri.getPath().substring(1);

        IconPack pack = IconPackManager.getInstance().getPack(packName);
        // A package that the theme-intent query didn't find gives null here.
        if (pack == null) return null;

        return pack.loadBitmap(resourceName);
    }

    /**
     * Runs the package query on a background thread and emits each pack, or a single NoIconPacks
     * when none are found, so subscribers always receive at least one item.
     */
    public Observable<IconPack> observePacks(final boolean reload){
        return BackgroundThreads.observeObservableBackground().flatMap(new Function<Object, Observable<IconPack>>() {
            @Override
            public Observable<IconPack> apply(Object o) throws Exception {
                Collection<IconPack> iconPacks = loadPacks(reload).values();
                if(iconPacks.size() > 0) {
                    return Observable.fromIterable(iconPacks);
                }
                else{
                    return Observable.just(new NoIconPacks());
                }
            }
        });
    }

    /**
     * Synchronized, so concurrent first calls build the map only once; reload true discards the
     * old map along with its parsed packs. A package answering both actions appears once, because
     * the map is keyed by package name.
     */
    public synchronized HashMap<String, IconPack> loadPacks(boolean reload) {
        if (packs == null || reload) {
            packs = new HashMap();
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
            List<ResolveInfo> list2 = pm.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), PackageManager.GET_META_DATA);

            List<ResolveInfo> mergedList = new ArrayList<ResolveInfo>(list);
            mergedList.addAll(list2);

            for (ResolveInfo ri : mergedList) {
                IconPack pack = loadPack(ri.activityInfo.packageName);
                if (pack == null) continue;
                packs.put(pack.packageName, pack);
            }
        }
        return packs;
    }

    /**
     * Triggers the package query on first use and returns null for a package not in the map.
     */
    public IconPack getPack(String packageName) {
        return loadPacks(false).get(packageName);
    }

    private IconPack loadPack(String packageName) {
        return createPack(context, packageName, this);
    }

}
